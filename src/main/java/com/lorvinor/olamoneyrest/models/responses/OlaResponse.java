package com.lorvinor.olamoneyrest.models.responses;

/**
 * What every OlaMoneyCallback gets: a status code (777 success, 6xx failures), a message, the
 * code of the call it answers (which) and the parsed body, if any.
 */
public class OlaResponse {
    public int status;
    public String message;
    public int which;
    public Object data;

    public OlaResponse(int status, String message, int which, Object data) {
        this.status = status;
        this.message = message;
        this.which = which;
        this.data = data;
    }
}
