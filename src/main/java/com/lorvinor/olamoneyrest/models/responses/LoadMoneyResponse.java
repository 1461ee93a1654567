package com.lorvinor.olamoneyrest.models.responses;

/**
 * Result JSON handed back by the PayU screen.
 */
public class LoadMoneyResponse {

    public String transactioStatus;

    public String transactionId;

    public String transactionAmount;

    public String siStatus;
}
