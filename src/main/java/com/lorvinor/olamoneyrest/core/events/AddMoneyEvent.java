/*
 * Holds the result of an add-money step: a status, a toast text, a transaction id, an amount and
 * the network action to take next.
 */
package com.lorvinor.olamoneyrest.core.events;

import com.lorvinor.olamoneyrest.models.NetworkAction;

public class AddMoneyEvent {
    public String toastString;
    public NetworkAction nextAction;
    public String status;
    public String transactionId;
    public double amount;

    /**
     * The arguments run status, toast text, transaction id, next action, amount, which is not the
     * order the fields are declared in.
     */
    public AddMoneyEvent(String status, String toastString
            , String transactionId, NetworkAction nextAction, double amount) {
        this.status = status;
        this.toastString = toastString;
        this.transactionId = transactionId;
        this.nextAction = nextAction;
        this.amount = amount;
    }
}
