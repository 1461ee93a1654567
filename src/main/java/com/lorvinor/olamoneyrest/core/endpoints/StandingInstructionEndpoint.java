/*
 * Calls the server's standing-instruction endpoints: one fetches the user's standing-instruction
 * details with a GET, and one submits a subscription with a POST. Each method first checks that
 * the client's session has an access token. It then builds a bearer-authorised OlaMoneyRequest,
 * applies the optional tag and passes the request to the client's asynchronous call. The reply is
 * parsed into a model and wrapped in an OlaResponse, which goes to the callback through the
 * client's main-thread post helpers. The callback is read from its weak reference at each post
 * rather than held strongly.
 */
package com.lorvinor.olamoneyrest.core.endpoints;

import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaHttpCallback;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.core.endpoints.exceptions.OlaJsonParseException;
import com.lorvinor.olamoneyrest.models.SiUserInfoResponse;
import com.lorvinor.olamoneyrest.models.VolleyTag;
import com.lorvinor.olamoneyrest.models.responses.ErrorResponse;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.SiSubscribeResponse;
import com.lorvinor.olamoneyrest.utils.OlaLog;

import java.io.IOException;
import java.io.Reader;
import java.lang.ref.WeakReference;

/**
 * SERVER_URL and parseResults are not declared or imported here, so they come from Endpoint; the
 * two path constants at the bottom are appended after SERVER_URL and "/v1".
 */
class StandingInstructionEndpoint extends Endpoint {
    private static final String TAG = "StandingInstructionEndpoint";

    private OlaClient mOlaClient;

    /**
     * Rejecting a null client here lets every later method use mOlaClient without its own null
     * check.
     */
    StandingInstructionEndpoint(OlaClient client) {
        if (client == null) {
            throw new IllegalArgumentException("One or more fields that you passed " +
                    "while constructing this endpoint was null or invalid. " +
                    "Please correct and try again.");
        }
        mOlaClient = client;
    }

    /**
     * Fetches the user's standing instruction details
     *
     * @param wCallback The callback for success or failure
     */
    void getUserInfo(final WeakReference<OlaMoneyCallback> wCallback, VolleyTag tag) {


        // If the caller's callback has already been collected, no request is built or sent and
        // nothing is reported.
        if (wCallback.get() == null) {
            return;
        }

        OlaMoneyRequest.Builder reqBuilder;
        OlaMoneyRequest mpreFill;

        // An empty or null access token stops the call before any network work; the caller gets
        // code 630 with a re-login message.
        if(TextUtils.isEmpty(mOlaClient.getSessionInfo().getAccessToken())) {
            mOlaClient.postFailureOnMainThread(wCallback.get(),
                    new OlaResponse(630,
                            "The user is either not logged in or the access token is corrupted. " +
                                    "Log the user in again."
                            , 210, null));

            return;
        }

        // For example, the final URL is SERVER_URL followed by "/v1/si/userInfo", with the header
        // "Authorization: Bearer " plus the current token.
        reqBuilder = new OlaMoneyRequest.Builder()
                .setUrl(SERVER_URL + "/v1" + SI_USER_INFO_ENDPOINT)
                .setMethod(Request.Method.GET)
                .addHeader("Authorization",
                        "Bearer " +
                        mOlaClient.getSessionInfo().getAccessToken());

        mpreFill = reqBuilder.build();
        // The tag is optional; when it is null the request simply goes out untagged.
        if (tag != null) {
            mpreFill.setTag(tag);
        }



        mOlaClient.makeAsyncServerCall(mpreFill, new OlaHttpCallback() {
            @Override
            public void onFailure(Reader errorResponseReader, Throwable reason) throws IOException {

                // Every transport failure is reported as 605 with an empty message, whatever the
                // reason; the reason is only logged.
                mOlaClient.postFailureOnMainThread(wCallback.get(),
                        new OlaResponse(605, "", 210,
                                null));

                OlaLog.d(TAG, "", reason);

                // The error reader may be null, so it is closed only when present.
                if(errorResponseReader != null) {
                    errorResponseReader.close();
                }
            }

            @Override
            public void onResponse(Reader responseReader) throws IOException {
                // A successful call with no body is still treated as a failure and reported as
                // 605.
                if (responseReader == null) {
                    mOlaClient.postFailureOnMainThread(wCallback.get(),
                            new OlaResponse(605, ""
                                    , 210, null));
                } else {
                    try {
                        // The body is parsed into SiUserInfoResponse. A null result becomes 600
                        // with an empty message, and a parse or read exception becomes 600
                        // carrying the exception's message.
                        SiUserInfoResponse userInfo = parseResults(responseReader,
                                SiUserInfoResponse.class);
                        if (userInfo != null) {
                            mOlaClient.postSuccessOnMainThread(wCallback.get(),
                                    new OlaResponse(777, "",
                                            210, userInfo));
                        } else {
                            mOlaClient.postFailureOnMainThread(wCallback.get(),
                                    new OlaResponse(600, ""
                                            , 210, null));
                        }
                    } catch (OlaJsonParseException | IOException e) {
                        mOlaClient.postFailureOnMainThread(wCallback.get(),
                                new OlaResponse(600, e.getMessage()
                                        , 210, null));

                        // The response reader is closed here only on the exception path; the
                        // success and null-result branches leave that to the caller of this
                        // callback.
                        responseReader.close();
                        OlaLog.d(TAG, "", e);
                    }
                }
            }
        });
    }

    /**
     * Posts the standing instruction details as a subscription request
     *
     * @param siParams SI details sent by caller
     * @param wCallback  The callback for success or failure
     */
    void subscribe(final SiUserInfoResponse siParams,
                   final WeakReference<OlaMoneyCallback> wCallback, VolleyTag tag) {

        OlaMoneyRequest.Builder reqBuilder;
        OlaMoneyRequest mPostSiInfo;
        String siParamJson;


        // This uses the same token guard as getUserInfo, but every response from this method
        // carries 215 where getUserInfo uses 210.
        if(TextUtils.isEmpty(mOlaClient.getSessionInfo().getAccessToken())) {
            mOlaClient.postFailureOnMainThread(wCallback.get(),
                    new OlaResponse(630,
                            "The user is either not logged in or the access token is corrupted. " +
                                    "Log the user in again."
                            , 215, null));

            return;
        }


        // DTO to json string
        siParamJson = new Gson().toJson(siParams, SiUserInfoResponse.class);

        reqBuilder = new OlaMoneyRequest.Builder()
                .setUrl(SERVER_URL + "/v1" + SI_SUBSCRIBE)
                .setMethod(Request.Method.POST)
                .addHeader("Authorization", "Bearer " +
                        mOlaClient.getSessionInfo().getAccessToken())
                .addPostBody(siParamJson);

        mPostSiInfo = reqBuilder.build();
        if (tag != null) {
            mPostSiInfo.setTag(tag);
        }

        mOlaClient.makeAsyncServerCall(mPostSiInfo, new OlaHttpCallback() {
            @Override
            public void onFailure(Reader errorResponseReader, Throwable reason) throws IOException {

                // Only a VolleyError whose network response has a 4xx status gets its body parsed.
                // For example, a 404 is parsed as an ErrorResponse, while a 500 or a missing
                // network response goes straight to the generic failure below.
                if (reason instanceof VolleyError) {
                    VolleyError ex = (VolleyError)reason;

                    if (ex.networkResponse != null
                            && (ex.networkResponse.statusCode >= 400
                            && ex.networkResponse.statusCode < 500)) {

                        try {
                            ErrorResponse response = parseResults(errorResponseReader,
                                    ErrorResponse.class);

                            // A parsed error is reported as 605, with the status name from
                            // siParams as the message and the ErrorResponse as the payload. This
                            // requires siParams.omSiStatus to be non-null. The early return means
                            // the logging and reader close further down run only on the generic
                            // path.
                            if (response != null) {
                                mOlaClient.postFailureOnMainThread(wCallback.get(),
                                        new OlaResponse(605,
                                                siParams.omSiStatus.name(),
                                                215, response));
                                return;
                            }
                        } catch (OlaJsonParseException | IOException e1) {
                            // We do nothing.
                        }
                    }

                }
                // This is the fallback for non-Volley errors, statuses outside 400–499, and 4xx
                // bodies that are unparseable or empty.
                mOlaClient.postFailureOnMainThread(wCallback.get(),
                        new OlaResponse(605, "",
                                215, null));

                OlaLog.d(TAG, "", reason);

                if(errorResponseReader != null) {
                    errorResponseReader.close();
                }
            }

            @Override
            public void onResponse(Reader responseReader) throws IOException {
                // This mirrors getUserInfo's response handling but parses SiSubscribeResponse and
                // tags every outcome with 215.
                if (responseReader == null) {
                    mOlaClient.postFailureOnMainThread(wCallback.get(),
                            new OlaResponse(605, ""
                                    , 215, null));
                } else {
                    try {
                        SiSubscribeResponse siSubscribeResponse = parseResults(responseReader,
                                SiSubscribeResponse.class);

                        if (siSubscribeResponse != null) {
                            mOlaClient.postSuccessOnMainThread(wCallback.get(),
                                    new OlaResponse(777, "",
                                            215, siSubscribeResponse));
                        } else {
                            mOlaClient.postFailureOnMainThread(wCallback.get(),
                                    new OlaResponse(600, ""
                                            , 215, null));
                        }
                    } catch (OlaJsonParseException | IOException e) {
                        mOlaClient.postFailureOnMainThread(wCallback.get(),
                                new OlaResponse(600, e.getMessage()
                                        , 215, null));

                        // As in getUserInfo, the reader is closed only after a parse or read
                        // exception.
                        responseReader.close();
                        OlaLog.d(TAG, "", e);
                    }
                }
            }
        });
    }


    /**
     * These paths are relative; the methods above prefix them with SERVER_URL and "/v1".
     */
    private static final String SI_SUBSCRIBE = "/si/subscribe";
    private static final String SI_USER_INFO_ENDPOINT = "/si/userInfo";
}
