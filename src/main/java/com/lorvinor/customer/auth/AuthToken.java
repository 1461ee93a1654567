/*
 * Holds an access token, a refresh token and an expiry value, all fixed at creation. Instances
 * come only from newToken, because the constructor is private.
 */
package com.lorvinor.customer.auth;

public class AuthToken {
    private String mAccessToken;
    private String mRefreshToken;
    /**
     * Stored exactly as passed, with no conversion against the clock, so it is not an absolute
     * time.
     */
    private long mExpiryFromNow;

    private AuthToken(String accessToken, String refreshToken, long expiryFromNow) {
        mAccessToken = accessToken;
        mExpiryFromNow = expiryFromNow;
        mRefreshToken = refreshToken;
    }

    public static AuthToken newToken(String accessToken, String refreshToken, long expiryFromNow) {
        return new AuthToken(accessToken, refreshToken, expiryFromNow);
    }

    public long getExpiryFromNow() {
        return mExpiryFromNow;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public String getRefreshToken() {
        return mRefreshToken;
    }

    @Override
    public String toString() {
        return String.format("AuthToken [ mAccessToken = %s, mRefreshToken = %s, mExpiryFromNow = %s ]", mAccessToken, mRefreshToken, mExpiryFromNow);
    }
}
