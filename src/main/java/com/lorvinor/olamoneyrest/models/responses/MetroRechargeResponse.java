package com.lorvinor.olamoneyrest.models.responses;

public class MetroRechargeResponse {

    /**
     * Only "FAILED" counts as a failure.
     */
    public String status;

    public String message;
}
