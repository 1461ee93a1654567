/*
 * One transfer between an initiator and an acceptor, each given by type and id, with its amount,
 * type, status, message, validity and timestamps.
 */
package com.lorvinor.olamoneyrest.models.responses;

public class TransferResponse {

    public int id;

    public int amount;

    public String initiatorType;

    public long initiatorOriginalId;

    public String acceptorType;

    public long acceptorOriginalId;

    public String type;

    /**
     * "error" and "failed" are failures; "pending" waits for the transfer.
     */
    public String status;

    public String message;

    public long validUpto;

    public long createdAt;

    public long updatedAt;

    public int transactionLinkId;
}
