package com.lorvinor.olamoneyrest.models.responses;

import com.lorvinor.olamoneyrest.models.OlaSession;

public class LoginResponse {

    /**
     * "pending" while a second factor is still due.
     */
    public String status;

    public OlaSession session;
}
