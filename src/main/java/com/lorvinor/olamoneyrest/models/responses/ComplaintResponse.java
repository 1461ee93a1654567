package com.lorvinor.olamoneyrest.models.responses;

/**
 * Answer to a registered complaint; the OTP screen shows its id.
 */
public class ComplaintResponse {

    public String complaintId;
}
