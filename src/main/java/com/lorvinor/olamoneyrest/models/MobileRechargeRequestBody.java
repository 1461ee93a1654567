package com.lorvinor.olamoneyrest.models;

import com.lorvinor.olamoneyrest.models.responses.TargetUserDetails;

/**
 * Body of a mobile recharge or postpaid bill payment. amount is in whole rupees;
 * targetUserDetails names the person recharged for, when known.
 */
public class MobileRechargeRequestBody {
    public String deviceType;
    public String deviceNumber;
    public int amount;
    public String currency;
    public String couponCode;
    public String billerId;
    public boolean isBBPSTransaction;
    public TargetUserDetails targetUserDetails;
}
