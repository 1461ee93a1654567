package com.lorvinor.olamoneyrest.models.responses;

public class RechargeStatusResponse {

    /**
     * e.g. "Completed" or "Failed", compared ignoring case.
     */
    public String status;
}
