/*
 * Bridges the wallet client's session to the shared auth interfaces. Login state and the encrypted
 * user id are read from the client's current session info, and authorize() hands listeners a token
 * built from it. An HTTP 401 on a response or an error starts an access-token refresh through the
 * client. A successful refresh is announced only by posting a RefreshSuccessEvent on the default
 * EventBus. Listeners are held through weak references, so registering does not keep a callback
 * alive.
 */
package com.lorvinor.olamoney.utils;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.lorvinor.customer.auth.AuthCallback;
import com.lorvinor.customer.auth.AuthManager;
import com.lorvinor.customer.auth.AuthToken;
import com.lorvinor.customer.auth.ParseResult;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.core.events.RefreshSuccessEvent;
import com.lorvinor.olamoneyrest.interfaces.OMAuthManager;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OlaMoneyAuthManager implements AuthManager, OMAuthManager {
    private OlaClient mOlaClient;
    /**
     * Synchronized so that add, remove and the copy taken in authorize() each see a consistent
     * list. Entries whose referent was collected are not pruned here; only removeChangeListener
     * takes entries out.
     */
    private List<WeakReference<AuthCallback>> mAuthListeners = Collections.synchronizedList(new ArrayList<WeakReference<AuthCallback>>());
    /**
     * One shared callback serves every refresh started below. A failed refresh is ignored and no
     * event is posted.
     */
    private OlaMoneyCallback mOlaMoneyCallback = new OlaMoneyCallback() {
        @Override
        public void onSuccess(OlaResponse response) {
            EventBus.getDefault().post(new RefreshSuccessEvent());
        }

        @Override
        public void onFailure(OlaResponse response) {

        }
    };

    public OlaMoneyAuthManager(OlaClient client) {
        mOlaClient = client;
    }

    @Override
    public void addChangeListener(WeakReference<AuthCallback> listener) {
        // WeakReference does not override equals, so this check and remove() compare the reference
        // objects by identity. Wrapping the same callback in a new WeakReference adds a second
        // entry, and removal needs the very instance that was added.
        if (!mAuthListeners.contains(listener)) {
            mAuthListeners.add(listener);
        }
    }

    @Override
    public void removeChangeListener(WeakReference<AuthCallback> listener) {
        mAuthListeners.remove(listener);
    }

    @Override
    public void authorize() {
        // Every live listener is notified synchronously with a token built from the current
        // session. Cleared references are skipped but stay in the list. A listener may remove itself
        // while it is told, so the loop runs over a copy.
        OMSessionInfo sessionInfo = mOlaClient.getSessionInfo();
        AuthToken token = AuthToken.newToken(sessionInfo.getAccessToken(), sessionInfo.getRefreshToken(), sessionInfo
                .getAccessTokenExpiryFromNow());
        for (WeakReference<AuthCallback> listener : new ArrayList<>(mAuthListeners)) {
            // the callback may already have been garbage collected
            AuthCallback callback = listener.get();
            if (callback != null) {
                callback.onSuccess(token);
            }
        }
    }

    @Override
    public String getEncUserId() {
        return mOlaClient.getSessionInfo().getEncryptedUserId();
    }


    @Override
    public boolean loggedIn() {
        // Only the presence of a non-empty access token counts; its expiry is not checked.
        return !TextUtils.isEmpty(mOlaClient.getSessionInfo().getAccessToken());
    }

    @Override
    public ParseResult parseNetworkResponse(NetworkResponse response) {
        // Status 401 is the only case acted on, and the parse result is null whatever the status.
        if (response.statusCode == 401) {
            mOlaClient.refreshAccessToken(mOlaMoneyCallback);
        }

        return null;
    }

    @Override
    public ParseResult parseNetworkError(VolleyError volleyError) {
        NetworkResponse response = volleyError.networkResponse;
        // A request that got no response at all has a null networkResponse, so it never triggers a
        // refresh.
        if (response != null) {
            if (response.statusCode == 401) {
                mOlaClient.refreshAccessToken(mOlaMoneyCallback);
            }
        }

        return null;
    }

    @Override
    public void refreshToken() {

    }
}
