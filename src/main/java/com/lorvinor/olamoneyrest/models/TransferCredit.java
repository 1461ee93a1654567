package com.lorvinor.olamoneyrest.models;

/**
 * Body of a transfer from the wallet to the credit balance: the amount and the context it is
 * cleared in (null for a plain clearance).
 */
public class TransferCredit {
    public double amount;
    public String context;

    public TransferCredit(double amount, String context) {
        this.amount = amount;
        this.context = context;
    }
}
