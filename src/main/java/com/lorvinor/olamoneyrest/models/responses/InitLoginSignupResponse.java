package com.lorvinor.olamoneyrest.models.responses;

public class InitLoginSignupResponse {

    /**
     * Sent back with every later call of the login flow.
     */
    public String requestId;
}
