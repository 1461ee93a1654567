/*
 * Sends a given registration id to the orchestration service through two fire-and-forget POST
 * requests built with OlaMoneyRequest. The login call needs a signed-in session and sends its
 * access token as a bearer header. The install call sends no token and instead asks the builder
 * for an encrypted header using the "SHA-2" standard. Both serialize the id with parseObject and
 * pass the request to the client's async call, and their callbacks only log the result.
 */
package com.lorvinor.olamoneyrest.core.endpoints;

import android.text.TextUtils;

import com.android.volley.Request;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaHttpCallback;
import com.lorvinor.olamoneyrest.models.request.GcmRegistrationBody;
import com.lorvinor.olamoneyrest.utils.OlaLog;

import java.io.IOException;
import java.io.Reader;

class GcmEndpoint extends Endpoint {

    private static final String LOGIN_GCM_ENDPOINT = "/cds/login";
    private static final String INSTALL_GCM_ENDPOINT = "/cds/install";
    private static final String TAG = GcmEndpoint.class.getSimpleName();
    private OlaClient mOlaClient;

    /**
     * Rejects a null client up front, because both registration calls send their requests through
     * it.
     */
    GcmEndpoint(OlaClient olaClient) throws IllegalArgumentException {
        if (olaClient == null) {
            throw new IllegalArgumentException("One or more fields that you " +
                    "passed while constructing this endpoint was null or invalid. Please correct" +
                    " and try again.");
        }
        mOlaClient = olaClient;
    }

    /**
     * Returns without sending anything when the access token is null or empty, so a call made
     * before sign-in does nothing and reports nothing.
     */
    void loginGcmRegID(String gcmRegId) {
        if (TextUtils.isEmpty(mOlaClient.getSessionInfo().getAccessToken())) {
            return;
        }
        GcmRegistrationBody gcmRegistrationBody = new GcmRegistrationBody(gcmRegId);
        // The URL becomes ORCHESTRATION_URL + "/v1/cds/login", and the token read here is the one
        // checked just above.
        OlaMoneyRequest request = new OlaMoneyRequest.Builder()
                .setUrl(ORCHESTRATION_URL + "/v1" + LOGIN_GCM_ENDPOINT)
                .setMethod(Request.Method.POST)
                .addPostBody(parseObject(gcmRegistrationBody, GcmRegistrationBody.class))
                .addHeader("Authorization",
                        "Bearer " + mOlaClient.getSessionInfo().getAccessToken())
                .build();
        // The outcome never reaches the caller; the callbacks only write debug logs.
        mOlaClient.makeAsyncServerCall(request, new OlaHttpCallback() {
            @Override
            public void onFailure(Reader errorResponseReader, Throwable t) throws IOException {
                OlaLog.d(TAG, "failed to post gcm id");
                // The error reader may be null, so it is closed only when it is present.
                if (errorResponseReader != null) {
                    errorResponseReader.close();
                }
            }

            @Override
            public void onResponse(Reader responseReader) {
                // A null reader on the success path is logged as a failure as well.
                if (responseReader == null) {
                    OlaLog.d(TAG, "failed to post gcm id");
                } else {
                    OlaLog.d(TAG, "successfully posted gcm id");
                }
            }
        });
    }

    /**
     * Unlike loginGcmRegID, this does not check the session, so it can run before sign-in, and the
     * request carries no Authorization header.
     */
    void installGcmRegID(String gcmRegId){
        GcmRegistrationBody gcmRegistrationBody = new GcmRegistrationBody(gcmRegId);
        OlaMoneyRequest request = new OlaMoneyRequest.Builder()
                .setUrl(ORCHESTRATION_URL + "/v1" + INSTALL_GCM_ENDPOINT)
                .setMethod(Request.Method.POST)
                .addPostBody(parseObject(gcmRegistrationBody,GcmRegistrationBody.class))
                .addEncryptedHeader(true)
                .setEncryptionStandard("SHA-2")
                .build();
        mOlaClient.makeAsyncServerCall(request, new OlaHttpCallback() {
            @Override
            public void onFailure(Reader errorResponseReader, Throwable t) throws IOException {
                OlaLog.d(TAG, "failed to installed gcm id");
                // Closes the error reader only when one was passed.
                if (errorResponseReader != null) {
                    errorResponseReader.close();
                }
            }

            @Override
            public void onResponse(Reader responseReader) {
                // As in the login callback, a null reader is logged as a failure.
                if (responseReader == null) {
                    OlaLog.d(TAG, "failed to installed gcm id");
                } else {
                    OlaLog.d(TAG, "successfully installed gcm id");
                }
            }
        });
    }
}
