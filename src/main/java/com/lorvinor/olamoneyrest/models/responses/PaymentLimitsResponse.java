/*
 * Two limits, one for peer payments and one for bank payments.
 */
package com.lorvinor.olamoneyrest.models.responses;

public class PaymentLimitsResponse {

    public PaymentLimit peerPaymentLimit;

    public PaymentLimit bankPaymentLimit;

    /**
     * Shared shape of both limits: a transaction count and an amount.
     */
    public static class PaymentLimit {
        public int transactionCount;
        public long transactionAmount;
    }
}
