/*
 * Holds a transaction id and a type; the one-argument constructor leaves type null.
 */
package com.lorvinor.olamoneyrest.core.events;

public class TxnSupportShowEvent {
    public String type;
    public String transactionId;

    public TxnSupportShowEvent(String txnId) {
        transactionId = txnId;
    }

    public TxnSupportShowEvent(String txnId, String type) {
        transactionId = txnId;
        this.type = type;
    }
}
