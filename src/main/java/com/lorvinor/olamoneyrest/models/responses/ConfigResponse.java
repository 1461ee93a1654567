package com.lorvinor.olamoneyrest.models.responses;

/**
 * App-wide config; the session keeps it and persists it as JSON.
 */
public class ConfigResponse {

    public String payZappStatus;

    public String bbpsImagePath;

    public String bbpsComplaintListVersion;

    public int millisForComplaintRegistration;
}
