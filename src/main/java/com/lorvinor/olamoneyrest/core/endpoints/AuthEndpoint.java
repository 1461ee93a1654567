package com.lorvinor.olamoneyrest.core.endpoints;

import android.text.TextUtils;

import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaHttpCallback;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.RefreshResponse;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.Reader;
import java.lang.ref.WeakReference;
import java.util.Calendar;

/**
 * Token refresh (730) and logout (731) on the Volley side. Both go out without the auth
 * interceptor, so a 401 here never starts another refresh.
 */
class AuthEndpoint extends Endpoint {

    private static final String REFRESH_ENDPOINT = "/users/refresh";
    private static final String LOGOUT_ENDPOINT = "/users/logout";
    private static final String REFRESH_TOKEN_PARAM = "refreshToken";

    private OlaClient mOlaClient;

    AuthEndpoint(OlaClient olaClient) throws IllegalArgumentException {
        if (olaClient == null) {
            throw new IllegalArgumentException("One or more fields that you passed while constructing this endpoint was null or invalid." +
                    " Please correct and try again.");
        }
        mOlaClient = olaClient;
    }

    /**
     * Trades the stored refresh token for a new access token, which is stored before success is
     * posted. The receipt time is stored as the login does.
     */
    void refreshAccessToken(final WeakReference<OlaMoneyCallback> wCallback) {
        final OMSessionInfo sessionInfo = mOlaClient.getSessionInfo();
        if (TextUtils.isEmpty(sessionInfo.getRefreshToken())) {
            mOlaClient.postFailureOnMainThread(wCallback.get(), new OlaResponse(630, "The user is either not logged in or the access token is corrupted. Log the user in again.", OlaClient.WHICH_REFRESH, null));
            return;
        }

        JSONObject body = new JSONObject();
        try {
            body.put(REFRESH_TOKEN_PARAM, sessionInfo.getRefreshToken());
        } catch (JSONException e) {
        }

        final OlaMoneyRequest request = new OlaMoneyRequest.Builder()
                .setUrl(SERVER_URL + "/v3" + REFRESH_ENDPOINT)
                .setMethod(OlaMoneyRequest.POST)
                .addPostBody(body.toString())
                .build();

        mOlaClient.makeAsyncServerCallNoInterceptor(request, new OlaHttpCallback() {
            @Override
            public void onFailure(Reader errorResponseReader, Throwable t) {
                parseFailure(errorResponseReader, t, mOlaClient, OlaClient.WHICH_REFRESH, wCallback, request);
            }

            @Override
            public void onResponse(Reader responseReader) {
                RefreshResponse response = parseResults(responseReader, RefreshResponse.class, mOlaClient, OlaClient.WHICH_REFRESH, wCallback);
                if (response != null) {
                    // A body without a new token is a failed refresh.
                    if (response.refreshSessionResponse != null
                            && !TextUtils.isEmpty(response.refreshSessionResponse.accessToken)) {
                        sessionInfo.setAccessToken(response.refreshSessionResponse.accessToken);
                        sessionInfo.setAccessTokenExpiryDate(Calendar.getInstance().getTimeInMillis());
                        mOlaClient.postSuccessOnMainThread(wCallback.get(), new OlaResponse(777, "", OlaClient.WHICH_REFRESH, response));
                    } else {
                        mOlaClient.postFailureOnMainThread(wCallback.get(), new OlaResponse(600, "", OlaClient.WHICH_REFRESH, null));
                    }
                }
            }
        });
    }

    /**
     * Ends the session at the server. The body is not read.
     */
    void logout(final WeakReference<OlaMoneyCallback> wCallback) {
        if (TextUtils.isEmpty(mOlaClient.getSessionInfo().getAccessToken())) {
            mOlaClient.postFailureOnMainThread(wCallback.get(), new OlaResponse(630, "The user is either not logged in or the access token is corrupted. Log the user in again.", OlaClient.WHICH_LOGOUT, null));
            return;
        }

        final OlaMoneyRequest request = new OlaMoneyRequest.Builder()
                .setUrl(SERVER_URL + "/v4" + LOGOUT_ENDPOINT)
                .setMethod(OlaMoneyRequest.POST)
                .addHeader("Authorization", "Bearer " + mOlaClient.getSessionInfo().getAccessToken())
                .build();

        mOlaClient.makeAsyncServerCallNoInterceptor(request, new OlaHttpCallback() {
            @Override
            public void onFailure(Reader errorResponseReader, Throwable t) {
                parseFailure(errorResponseReader, t, mOlaClient, OlaClient.WHICH_LOGOUT, wCallback, request);
            }

            @Override
            public void onResponse(Reader responseReader) throws IOException {
                if (responseReader != null) {
                    responseReader.close();
                }
                mOlaClient.postSuccessOnMainThread(wCallback.get(), new OlaResponse(777, "", OlaClient.WHICH_LOGOUT, null));
            }
        });
    }
}
