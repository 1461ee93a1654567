package com.lorvinor.olamoneyrest.models.responses;

/**
 * Error body of the login init call.
 */
public class LoginInitErrorResponse extends ErrorResponse {

    /**
     * Cool-off time of a suspended user; zero or less means banned.
     */
    public long freezeTime;
}
