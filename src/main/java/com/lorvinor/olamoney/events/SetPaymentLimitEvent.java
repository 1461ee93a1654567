package com.lorvinor.olamoney.events;

/**
 * Bundles the raw input text with the parsed limit and count. The fields are public, so receivers
 * can change them.
 */
public class SetPaymentLimitEvent {

    public String text;
    public int paymentType;
    public long transactionLimit;
    public int transactionCount;

    /**
     * @param text             textinput in edittext
     * @param paymentType      MONTHLY/PER_DAY
     * @param transactionLimit Payment Limit of users
     * @param transactionCount Number of Payments a User can Do
     */
    public SetPaymentLimitEvent(String text, int paymentType, long transactionLimit, int transactionCount) {
        this.text = text;
        this.paymentType = paymentType;
        this.transactionLimit = transactionLimit;
        this.transactionCount = transactionCount;
    }


}
