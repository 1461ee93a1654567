/*
 * Wraps a single registration id as a request body.
 */
package com.lorvinor.olamoneyrest.models.request;

public class GcmRegistrationBody {
    public String registrationId;

    public GcmRegistrationBody(String regId) {
        registrationId = regId;
    }
}
