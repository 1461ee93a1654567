package com.lorvinor.olamoneyrest.models.responses;

public class UtilityBillPaymentResponse {

    /**
     * "failed" for a rejected request; otherwise the payment state.
     */
    public String status;

    public String transactionId;

    /**
     * Shown when status is "ERROR".
     */
    public String erorrMessage;
}
