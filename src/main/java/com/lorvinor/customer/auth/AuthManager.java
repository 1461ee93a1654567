package com.lorvinor.customer.auth;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;

/**
 * Facade interface for any Oauth2.0 based client.
 */
public interface AuthManager {
    /**
     * @return true if user already logged, in false otherwise
     */
    boolean loggedIn();

    /**
     * Initiate Oauth 2.0 authorization flow.In case of any failure throw error using {@link AuthCallback}
     * User is expected to listen for changes.
     *
     * @see AuthCallback#onFailure(AuthError)
     */
    void authorize();


    /**
     * Add given observer to listen for changes like success/failure.
     *
     * @param authCallback
     */
    void addChangeListener(WeakReference<AuthCallback> authCallback);

    /**
     * Remove given observer to listen for changes.
     * @param authCallback
     */
    void removeChangeListener(WeakReference<AuthCallback> authCallback);

    /**
     * Parses the Response/Error to check whether its auth issue in the API call
     *
     * @param networkResponse
     * @return ParseResult
     */
    ParseResult parseNetworkResponse(NetworkResponse networkResponse);

    /**
     * Parses the VolleyError/ResponseError to check whether its auth issue in the API call
     *
     * @param volleyError
     * @return ParseResult
     */
    ParseResult parseNetworkError(VolleyError volleyError);

    /**
     * @return enc_user_id using currently logged in user
     */
    String getEncUserId();
}
