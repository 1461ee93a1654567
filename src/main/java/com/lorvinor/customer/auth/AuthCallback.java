/*
 * Callback pair that receives an AuthToken on success or an AuthError on failure.
 */
package com.lorvinor.customer.auth;

public interface AuthCallback {
    void onSuccess(AuthToken authToken);

    void onFailure(AuthError authError);
}
