package com.lorvinor.olamoneyrest.models.responses;

/**
 * The bill of a debit; PayActivity writes it back to JSON for its caller.
 */
public class ChargeResponse {

    public String transactionId;
}
