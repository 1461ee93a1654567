/*
 * Generic status, message and verification id that Gson reads from a response.
 */
package com.lorvinor.olamoneyrest.models.responses;

public class BareBoneResponse {

    public String status;

    public String message;

    public String verificationId;
}
