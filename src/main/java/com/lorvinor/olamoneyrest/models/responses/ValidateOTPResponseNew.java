/*
 * Result of an OTP check: the status, request id and next flow, with input fields to ask for, an
 * action URL and a session.
 */
package com.lorvinor.olamoneyrest.models.responses;

import com.lorvinor.olamoneyrest.models.OlaSession;

import java.util.List;

public class ValidateOTPResponseNew {

    public String status;

    public String requestId;

    /**
     * "login", "ivr", "signup" or "sim_binding".
     */
    public String flow;

    public List<InputField> inputFields;

    public String actionUrl;

    public OlaSession session;
}
