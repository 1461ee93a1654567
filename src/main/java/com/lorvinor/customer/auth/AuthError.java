/*
 * Holds an integer error code and a message, both set once in the constructor with no setters. The
 * code is meant to be one of the UNKNOWN to FORCE_LOGOUT constants, but any int is accepted
 * unchecked.
 */
package com.lorvinor.customer.auth;

public class AuthError {
    public static final int UNKNOWN = 0;
    public static final int EMPTY_RESPONSE = 1;
    public static final int FAILURE_RESPONSE = 2;
    public static final int AUTH_DISABLED = 3;
    public static final int FORCE_LOGOUT = 4;

    private int mErrorCode;
    private String mErrorMsg;

    public AuthError(int errorCode, String errorMsg) {
        mErrorCode = errorCode;
        mErrorMsg = errorMsg;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMessage() {
        return mErrorMsg;
    }

    @Override
    public String toString() {
        // The code is formatted with %s, so FORCE_LOGOUT prints as "4", not as a constant name.
        return String.format("AuthError [ errorCode %s, mErrorMsg = %s ]", mErrorCode, mErrorMsg);
    }
}
