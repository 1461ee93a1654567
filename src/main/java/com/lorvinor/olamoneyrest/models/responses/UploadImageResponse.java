package com.lorvinor.olamoneyrest.models.responses;

public class UploadImageResponse {

    /**
     * Only "failed" or "error" count as a failure.
     */
    public String status;

    public String header;

    public String message;
}
