/*
 * Result of a credit transfer: status, amount, transaction id, a message nested in message.body,
 * plus next action, interruptions and cross-sell data.
 */
package com.lorvinor.olamoneyrest.models.responses;

import com.lorvinor.olamoneyrest.models.Interruption;
import com.lorvinor.olamoneyrest.models.NetworkAction;

public class CreditTransferResponse {

    public String status;

    public Message message;

    public double amount;

    public String transactionId;

    public NetworkAction nextAction;

    public Interruption[] interruptions;

    public CrossSellProduct crossSellProduct;

    public static class Message {
        public String body;
    }
}
