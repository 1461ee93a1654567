package com.lorvinor.olamoneyrest.models;

/**
 * A row of the transaction list. transactionType: 0 transaction, 1 date header, 2 load-more
 * indicator, 3 end of list, 4 load failed.
 */
public class TransactionWrapper {
    public String sectionHeader;
    public OMTransaction transaction;
    public int transactionType;

    public TransactionWrapper(String sectionHeader, OMTransaction transaction, int transactionType) {
        this.sectionHeader = sectionHeader;
        this.transaction = transaction;
        this.transactionType = transactionType;
    }
}
