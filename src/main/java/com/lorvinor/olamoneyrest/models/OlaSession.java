package com.lorvinor.olamoneyrest.models;

/**
 * Session the login calls return: both tokens, the expiry relative to now and absolute, and the
 * encrypted user id.
 */
public class OlaSession {
    public String accessToken;
    public String refreshToken;
    public long expiryFromNow;
    public long expiryTime;
    public String encryptedUserId;
    public String secondaryEncUserId;
}
