/*
 * Sends one subscription request: a balance type and an action are serialized with Gson and POSTed
 * with the session's Bearer token to the balance subscribe path on SERVER_URL. Results come back
 * through an OlaHttpCallback and are posted on the main thread with code 165, with the action
 * string echoed as the message. A 4xx reply is parsed into a SubscribeError so validation details
 * reach the caller, while every other failure gets a generic 605.
 */
package com.lorvinor.olamoneyrest.core.endpoints;

import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaHttpCallback;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.core.endpoints.exceptions.OlaJsonParseException;
import com.lorvinor.olamoneyrest.models.OlaSelectSubscriptionBody;
import com.lorvinor.olamoneyrest.models.VolleyTag;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.SubscribeError;
import com.lorvinor.olamoneyrest.models.responses.SubscribeResponse;
import com.lorvinor.olamoneyrest.utils.OlaLog;

import java.io.IOException;
import java.io.Reader;
import java.lang.ref.WeakReference;

/**
 * Endpoint responsible for the following REST requests
 * <p>
 * 1. Ola Select
 */
class SelectEndPoint extends Endpoint {

    /**
     * Client supplying the token, transport and main-thread posting; the constructor guarantees it
     * is non-null.
     */
    private OlaClient mOlaClient;

    private static final String TAG = SelectEndPoint.class.getSimpleName();
    private static final String SUBSCRIBE_ENDPOINT = "/account/balance/subscribe";


    /**
     * Single constructor.
     *
     * @param olaClient : OlaClient to be used for the API call
     * @throws IllegalArgumentException If {@link OlaClient} passed is null
     */
    SelectEndPoint(OlaClient olaClient) throws IllegalArgumentException {

        if (olaClient == null) {
            throw new IllegalArgumentException("One or more fields that you passed while constructing this endpoint was null or invalid. Please correct and try again.");
        }
        this.mOlaClient = olaClient;

    }

    /**
     * The action is final because both callback branches echo it as the response message; a
     * non-null tag is attached to the request.
     */
    void requestSubscribe(String balanceType, final String action, final WeakReference<OlaMoneyCallback> callback, VolleyTag tag) {

        // A null reference means no one to notify, so no request is made.
        if (callback == null) {
            return;
        }

        // The request carries only the access token, so without one it is rejected here.
        if (TextUtils.isEmpty(mOlaClient.getSessionInfo().getAccessToken())) {
            mOlaClient.postFailureOnMainThread(callback.get(), new OlaResponse(630,
                    "The user is either not logged in or the access token is corrupted. Log the user in again.", 165, null));
            return;
        }

        // Gson builds the body from the object's fields, so the JSON keys follow
        // OlaSelectSubscriptionBody.
        OlaSelectSubscriptionBody selectSubscriptionBody = new OlaSelectSubscriptionBody(balanceType, action);
        Gson gson = new Gson();
        String jsonBody = gson.toJson(selectSubscriptionBody, OlaSelectSubscriptionBody.class);

        final OlaMoneyRequest request = new OlaMoneyRequest.Builder()
                .setUrl(SERVER_URL + "/v1" + SUBSCRIBE_ENDPOINT)
                .setMethod(Request.Method.POST)
                .addHeader("Authorization", "Bearer " + mOlaClient.getSessionInfo().getAccessToken())
                .addPostBody(jsonBody)
                .build();
        if (tag != null) {
            request.setTag(tag);
        }
        mOlaClient.makeAsyncServerCall(request, new OlaHttpCallback() {
            @Override
            public void onFailure(Reader errorResponseReader, Throwable error) throws IOException {

                // Every failure is logged before it is classified.
                OlaLog.e(TAG, "", error);

                //Handling backend validation
                if (error instanceof VolleyError
                        && ((VolleyError) error).networkResponse != null
                        && ((VolleyError) error).networkResponse.statusCode >= 400
                        && ((VolleyError) error).networkResponse.statusCode < 500) {

                    try {
                        // If parsing throws or yields null, control leaves the try and the generic
                        // failure below is posted.
                        SubscribeError responseError = parseResults(errorResponseReader, SubscribeError.class);
                        if (responseError != null) {

                            mOlaClient.postFailureOnMainThread(callback.get(), new OlaResponse(605,
                                    action, 165, responseError));
                            // Returning here skips the generic post, so the caller receives one
                            // failure, not two.
                            return;

                        }

                    } catch (OlaJsonParseException | IOException e) {
                    }

                }

                //Calling default error Handling
                mOlaClient.postFailureOnMainThread(callback.get(), new OlaResponse(605,
                        action, 165, null));

                //	Safe close the error input stream
                if (errorResponseReader != null) {
                    // An IOException from close propagates, which the onFailure signature allows.
                    errorResponseReader.close();
                }

            }

            @Override
            public void onResponse(Reader responseReader) throws IOException {

                // A null reader is reported as a 605 failure without any parse attempt.
                if (responseReader == null) {
                    mOlaClient.postFailureOnMainThread(callback.get(), new OlaResponse(605,
                            action, 165, null));
                    return;
                }

                try {

                    SubscribeResponse responseObject = parseResults(responseReader, SubscribeResponse.class);
                    if (responseObject != null) {
                        mOlaClient.postSuccessOnMainThread(callback.get(), new OlaResponse(777,
                                action, 165, responseObject));
                    } else {
                        // A null parse result becomes a 600 failure with no data.
                        mOlaClient.postFailureOnMainThread(callback.get(), new OlaResponse(600,
                                action, 165, null));
                    }

                } catch (OlaJsonParseException | IOException e) {
                    // A parse or read error is reported like a null result, and the reader is
                    // closed on this path.
                    mOlaClient.postFailureOnMainThread(callback.get(), new OlaResponse(600,
                            action, 165, null));
                    responseReader.close();
                }

            }
        });
    }
}
