package com.lorvinor.olamoneyrest.models.responses;

/**
 * Answer of a remit initiation. It is also the error body of that call, so it extends
 * ErrorResponse; status comes from there and only "INITIATED" means started.
 */
public class RemitInitResponse extends ErrorResponse {

    public String uniqueBillId;

    /**
     * Server text; on an error it is both the toast text and the analytics reason.
     */
    public String response;
}
