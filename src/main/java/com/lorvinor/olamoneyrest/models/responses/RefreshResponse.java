/*
 * Result of a session refresh; only the access token is carried.
 */
package com.lorvinor.olamoneyrest.models.responses;

public class RefreshResponse {

    public RefreshSessionResponse refreshSessionResponse;

    public static class RefreshSessionResponse {
        public String accessToken;
    }
}
