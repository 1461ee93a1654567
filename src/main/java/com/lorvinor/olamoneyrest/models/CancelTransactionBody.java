package com.lorvinor.olamoneyrest.models;

/**
 * Body of a transaction cancellation.
 */
public class CancelTransactionBody {
    public String transactionId;
}
