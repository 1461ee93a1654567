/*
 * A password change result: a status string plus reason and text.
 */
package com.lorvinor.olamoneyrest.models.responses;

public class ChangePasswordResponse {

    public String status;

    public String reason;

    public String text;
}
