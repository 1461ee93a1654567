package com.lorvinor.olamoneyrest.models;

/**
 * Credit (postpaid) attributes of the user. creditLimit is in paise; billingCycle is in hours.
 */
public class OMAttributes {
    public String credit;
    public String segmentType;
    public String cardShow;
    public long creditLimit;
    public long outBalance;
    public long billingCycle;
    public long startDate;

    public enum CreditEnum {
        accepted
    }

    public enum CreditSegmentEnum {
        highfreq_cash
    }

    public enum CardShowEnum {
        none
    }
}
