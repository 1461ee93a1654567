package com.lorvinor.olamoneyrest.models.responses;

public class RemitCaptureResponse {

    /**
     * "SUCCESS" or "FAILURE" in any letter case; anything else is pending.
     */
    public String status;

    public String message;

    public String response;

    public String uniqueBillId;
}
