package com.lorvinor.olamoneyrest.models.responses;

public class ValidateOtpResponse {

    public String status;

    /**
     * Authorises the password reset that follows.
     */
    public String token;
}
