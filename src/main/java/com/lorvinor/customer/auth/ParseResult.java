/*
 * Outcome of classifying a network response: a success flag plus one of the four result codes
 * listed in the Result annotation.
 */
package com.lorvinor.customer.auth;

import androidx.annotation.IntDef;

public class ParseResult {
    public static final int UNKNOWN = 0;
    public static final int IGNORE = 1;
    public static final int REFRESH = 2;
    public static final int FORCE_LOGOUT = 3;

    private boolean mSuccess;
    private int mResult;

    public ParseResult(boolean success, @Result int result) {
        mResult = result;
        mSuccess = success;
    }

    /**
     * Also clears the success flag, and setForceLogout does the same, so a result switched either
     * way reads as not successful.
     */
    public void setRefresh() {
        mResult = REFRESH;
        mSuccess = false;
    }

    public void setForceLogout() {
        mResult = FORCE_LOGOUT;
        mSuccess = false;
    }

    public boolean isSuccess() {
        return mSuccess;
    }

    public int getResult() {
        return mResult;
    }

    @Override
    public String toString() {
        return String.format("mSuccess = %s, mResult = %s", mSuccess, mResult);
    }

    /**
     * Restricts int arguments such as the constructor's only for lint; at runtime any int gets
     * through.
     */
    @IntDef(value = {UNKNOWN, IGNORE, REFRESH, FORCE_LOGOUT})
    public @interface Result {
    }
}
