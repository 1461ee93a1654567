package com.lorvinor.olamoneyrest.models.responses;

import com.lorvinor.olamoneyrest.models.OlaSession;

public class IvrStatusResponse {

    /**
     * "accepted", or a cancelled, rejected or failed state.
     */
    public String status;

    public ErrorResponse error;

    public String requestId;

    public String flow;

    public String actionUrl;

    public OlaSession session;
}
