/*
 * Holds one transaction's ids, texts, creation time, amount, breakup and split pairs, a flag, an
 * image path and nested details. Only the id and the details have getters; the other fields are
 * read directly.
 */
package com.lorvinor.olamoneyrest.models;

import com.lorvinor.olamoneyrest.models.responses.OMTransactionDetails;

public class OMTransaction {
    public String transactionId, paymentRefNo, action, transactionHeader, transactionDescription, transactionType, transactionSubType, transactionMessage, comments, childTransaction;
    public long createdAt;
    public double amount;
    public KeyValuePair[] paymentBreakUp, split;
    public boolean isBbpsTransaction;
    public String mImagePath;
    private int mImageResourceType;
    public OMTransactionDetails transactionDetails;

    public String getTransactionId() {
        return transactionId;
    }

    public OMTransactionDetails getTransactionDetails() {
        return transactionDetails;
    }
}
