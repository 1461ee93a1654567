package com.lorvinor.olamoneyrest.models.responses;

public class P2MTransferResponse {

    /**
     * "success" or "pending" in any letter case; anything else failed.
     */
    public String status;

    public String transactionId;
}
