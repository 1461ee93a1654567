package com.lorvinor.olamoney.events;

/**
 * Carries a transaction reference id and a message in public, mutable fields.
 */
public class PaymentLimitEvent {

    public long referenceId;
    public String successMessage;

    /**
     * @param referenceId    An id for Transaction which is required for Payment Limit successfully
     * @param successMessage A success Message to be shown up
     */
    public PaymentLimitEvent(long referenceId, String successMessage) {
        this.referenceId = referenceId;
        this.successMessage = successMessage;
    }

}
