/*
 * Holds an error's message, status, code and header as a Serializable object; any field a
 * constructor does not take stays null.
 */
package com.lorvinor.olamoneyrest.models.responses;

import java.io.Serializable;

public class ErrorResponse implements Serializable{

    public String message;

    public String status;

    public String errorCode;

    public String header;

    public ErrorResponse() {
    }

    public ErrorResponse(String message) {
        this.message = message;
    }

    public ErrorResponse(String status, String message, String errorCode) {
        this.status = status;
        this.message = message;
        this.errorCode = errorCode;
    }
}
