package com.lorvinor.olamoneyrest.models.responses;

/**
 * Kept in the session and persisted as JSON while the SIM binding step is due.
 */
public class SimBindingData {

    public String requestId;

    public String flow;

    public String actionUrl;

    public SimBindingData(String requestId, String flow, String actionUrl) {
        this.requestId = requestId;
        this.flow = flow;
        this.actionUrl = actionUrl;
    }
}
