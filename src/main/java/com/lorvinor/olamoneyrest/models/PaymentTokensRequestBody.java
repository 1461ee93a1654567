package com.lorvinor.olamoneyrest.models;

/**
 * Body of the offline payment token refresh: the tokens the app holds.
 */
public class PaymentTokensRequestBody {
    public PaymentToken[] paymentTokens;

    public PaymentTokensRequestBody(PaymentToken[] paymentTokens) {
        this.paymentTokens = paymentTokens;
    }
}
