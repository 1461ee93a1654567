/*
 * Extends the parent response with a transaction id and a type, and passes the four base values
 * straight to the parent constructor.
 */
package com.lorvinor.olamoneyrest.models.responses;

public class TransactionOlaResponse extends OlaResponse {

    /**
     * These fields are package-private, so code outside the package reads them only through the
     * getters.
     */
    long transactionId;
    String transactionType;

    public TransactionOlaResponse(int statusCode, String statusMessage, int responseCode, Object response, long transactionId, String transactionType) {
        super(statusCode, statusMessage, responseCode, response);
        this.transactionId = transactionId;
        this.transactionType = transactionType;
    }

    public long getTransactionId() {
        return transactionId;
    }

    public String getTransactionType() {
        return transactionType;
    }
}
