/*
 * Wraps the server calls for paying merchants and looking them up: by merchant id, by QR code id
 * or by phone number, plus sending an amount to a merchant. Each method first fails fast on an
 * empty argument or a missing access token, then builds an OlaMoneyRequest with a Bearer
 * authorization header and hands it to the client's makeAsyncServerCall. The asynchronous reply is
 * turned into a success or failure OlaResponse for the caller's weakly held callback. The client
 * passed to the constructor is the only shared state, and each method reads the session's access
 * token through it at call time. sendToMerchant borrows its device headers from
 * P2PEndPoint.commonHeader.
 */
package com.lorvinor.olamoneyrest.core.endpoints;

import android.text.TextUtils;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaHttpCallback;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.core.endpoints.exceptions.OlaJsonParseException;
import com.lorvinor.olamoneyrest.models.P2MBody;
import com.lorvinor.olamoneyrest.models.VolleyTag;
import com.lorvinor.olamoneyrest.models.responses.ErrorResponse;
import com.lorvinor.olamoneyrest.models.responses.MerchantNameResponse;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.P2MTransferResponse;
import com.lorvinor.olamoneyrest.models.responses.QRcodeResponse;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.olamoneyrest.utils.OlaLog;

import java.io.IOException;
import java.io.Reader;
import java.lang.ref.WeakReference;

class P2MEndpoint extends Endpoint {
    private static final String TAG = "P2MEndpoint";
    private static final String GET_MERCHANT_NAME_FROM_PHONE_ENDPOINT = "/peer/merchantDetails";
    private static final String GET_MERCHANT_FROM_QR = "/qrcodes/query";
    private static final String P2M_ENDPOINT = "/p2m";
    private static final String GET_MERCHANT_NAME_ENDPOINT = "/merchant";

    /**
     * The client used for session data, sending requests and posting results; set once in the
     * constructor and never null afterwards.
     */
    private OlaClient mOlaClient;

    /**
     * A null client is rejected here, so the methods below can use mOlaClient without checking it.
     */
    P2MEndpoint(OlaClient client) throws IllegalArgumentException {
        if (client == null ) {
            throw new IllegalArgumentException("One or more fields that you passed while constructing this endpoint was null or invalid. Please correct and try again.");
        }
        mOlaClient = client;
    }

    /**
     * Fetches a merchant by id from the orchestration host, with the id appended as a path
     * parameter. A success needs both a parsed body and a non-empty name in it.
     */
    void getMerchantName(String id, final WeakReference<OlaMoneyCallback> wCallback, VolleyTag tag) {

        // An empty or null id fails at once, and no request is sent.
        if (TextUtils.isEmpty(id)) {
            mOlaClient.postFailureOnMainThread(wCallback.get(),
                    new OlaResponse(625, "",
                            680, null));
            return;
        }

        //Check if access token exists.
        if (TextUtils.isEmpty(mOlaClient.getSessionInfo().getAccessToken())) {
            mOlaClient.postFailureOnMainThread(wCallback.get(),
                    new OlaResponse(630, "The user is either not logged in or the access token is corrupted. Log the user in again.",
                            680, null));
            return;
        }

        OlaMoneyRequest.Builder requestBuilder = new OlaMoneyRequest.Builder();
        // Unlike the other calls here, this one targets ORCHESTRATION_URL and carries the id in
        // the path rather than the query. It also adds none of the commonHeader device headers.
        OlaMoneyRequest request = requestBuilder
                .setUrl(ORCHESTRATION_URL + "/v1" + GET_MERCHANT_NAME_ENDPOINT)
                .setMethod(Request.Method.GET)
                .addHeader("Authorization",
                        "Bearer " + mOlaClient.getSessionInfo().getAccessToken())
                .addPathParams(id)
                .build();
        // Only a non-null tag is attached; with a null tag the request goes out untagged.
        if (tag != null) {
            request.setTag(tag);
        }
        mOlaClient.makeAsyncServerCall(request, new OlaHttpCallback() {
            @Override
            public void onFailure(Reader reader, Throwable throwable) throws IOException {
                // A 429 status with a readable body gets its own failure code, and the body is
                // closed unread. A 429 without a body falls through to the generic failure below.
                if (throwable instanceof VolleyError &&
                        ((VolleyError) throwable).networkResponse != null &&
                        ((VolleyError) throwable).networkResponse.statusCode == 429) {
                    //TOO MANY REQUESTS
                    if (reader != null) {
                        mOlaClient.postFailureOnMainThread(wCallback.get(), new OlaResponse(636, "",
                                680, ""));
                        reader.close();
                        return;
                    }
                }
                // errorResponse stays null when there is no body or the body does not parse as an
                // ErrorResponse, so the generic failure then carries a null payload.
                ErrorResponse errorResponse = null;
                if (reader != null) {
                    try {
                        errorResponse = Endpoint.<ErrorResponse>parseResults(reader, ErrorResponse.class);
                    } catch (OlaJsonParseException e) {
                        // intentionally empty
                    }
                    reader.close();
                }
                OlaResponse response = new OlaResponse(605, "",
                        680, errorResponse);
                mOlaClient.postFailureOnMainThread(wCallback.get(), response);
                // The throwable is logged only after the failure has been posted.
                OlaLog.e(TAG, "", throwable);
            }

            @Override
            public void onResponse(Reader reader) throws IOException {
                // A successful status with no body is still reported as a failure, with the same
                // generic code used in onFailure.
                if (reader == null) {
                    mOlaClient.postFailureOnMainThread(wCallback.get(),
                            new OlaResponse(605, "",
                                    680, null));
                    return;
                }

                try {
                    MerchantNameResponse merchantNameResponse = Endpoint.<MerchantNameResponse>parseResults(reader, MerchantNameResponse.class);
                    // Parsing alone is not enough: a parsed object whose name is null or empty is
                    // posted as a failure with no payload.
                    if ( merchantNameResponse != null &&  !TextUtils.isEmpty(merchantNameResponse.name)) {
                        mOlaClient.postSuccessOnMainThread(wCallback.get(),
                                new OlaResponse(777, "",
                                        680, merchantNameResponse));
                    } else {
                        mOlaClient.postFailureOnMainThread(wCallback.get(),
                                new OlaResponse(600, "",
                                        680, null));
                    }
                } catch (OlaJsonParseException | IOException e) {
                    // On a parse or read error, the exception's message becomes the response
                    // message, and the error is logged after the reader is closed.
                    mOlaClient.postFailureOnMainThread(wCallback.get(),
                            new OlaResponse(600, e.getMessage(),
                                    680, null));
                    reader.close();
                    OlaLog.e(TAG, "", e);
                }

            }
        });
    }

    /**
     * Pays amount to the merchant id with a POST to the v2 p2m path. The JSON body is a P2MBody
     * built from id and amount, and the id is also repeated in the merchantId query parameter.
     */
    void sendToMerchant(final String id, int amount, final WeakReference<OlaMoneyCallback> wCallback, VolleyTag tag) {


        // A zero or negative amount is rejected along with an empty id; for example, amount 0
        // fails here and no request is made.
        if (TextUtils.isEmpty(id) || amount <= 0) {
            mOlaClient.postFailureOnMainThread(wCallback.get(),
                    new OlaResponse(625, "",
                            685, null));
            return;
        }

        //Check if access token exists.
        if (TextUtils.isEmpty(mOlaClient.getSessionInfo().getAccessToken())) {
            mOlaClient.postFailureOnMainThread(wCallback.get(),
                    new OlaResponse(630, "The user is either not logged in or the access token is corrupted. Log the user in again.",
                            685, null));
            return;
        }

        OlaMoneyRequest.Builder requestBuilder = new OlaMoneyRequest.Builder();
        // A temporary P2PEndPoint adds the device headers through commonHeader before the URL and
        // the other headers are set. X-Mfa-Id takes the current transaction id from the
        // OMSessionInfo singleton, and Gson serializes the body.
        OlaMoneyRequest request = new P2PEndPoint(mOlaClient).commonHeader(requestBuilder)
                .setUrl(SERVER_URL + "/v2" + P2M_ENDPOINT)
                .setMethod(Request.Method.POST)
                .addHeader("Authorization",
                        "Bearer " + mOlaClient.getSessionInfo().getAccessToken())
                .addHeader("X-Mfa-Id", OMSessionInfo.getInstance().getTransactionId())
                .addPostBody(new Gson().toJson(new P2MBody(id, amount, null, null,"","")))
                .addEncodedQueryParams("merchantId", id)
                .build();

        if (tag != null) {
            request.setTag(tag);
        }
        mOlaClient.makeAsyncServerCall(request, new OlaHttpCallback() {
            @Override
            public void onFailure(Reader reader, Throwable throwable) throws IOException {
                // A NoConnectionError gets its own failure code and is checked before any
                // status-code test.
                if (throwable instanceof NoConnectionError) {
                    mOlaClient.postFailureOnMainThread(wCallback.get(),
                            new OlaResponse(637, "",
                                    685, null));
                    return;
                }
                // Any status from 400 through 499 tries to read the server's ErrorResponse; for
                // example, 404 enters this branch and 500 skips it.
                if (throwable instanceof VolleyError &&
                        ((VolleyError)throwable).networkResponse != null &&
                        ((VolleyError)throwable).networkResponse.statusCode >= 400 &&
                        ((VolleyError)throwable).networkResponse.statusCode < 500) {
                    // Bad request from client, usually 400 response code. Should contain a message
                    // from the server, if we could parse it.
                    if (reader != null) {
                        try {

                            ErrorResponse bodyText = Endpoint.<ErrorResponse>parseResults(reader, ErrorResponse.class);
                            if (bodyText != null) {
                                String message = null;
                                // The server's message is forwarded only when both message and
                                // errorCode are non-empty; otherwise the failure carries a null
                                // message.
                                if (!TextUtils.isEmpty(bodyText.message) && !TextUtils.isEmpty(bodyText.errorCode)) {
                                    message = bodyText.message;
                                }
                                mOlaClient.postFailureOnMainThread(wCallback.get(),
                                        new OlaResponse(605, "",
                                                685, message));
                                reader.close();
                                return;
                            }
                        } catch (OlaJsonParseException e) {
                            // ignore exception
                        }
                    }
                }
                // Reached for 5xx statuses, for other throwables, and for a 4xx whose body is
                // absent, unparseable or parsed as null. The reader is closed after the generic
                // failure is posted.
                mOlaClient.postFailureOnMainThread(wCallback.get(),
                        new OlaResponse(605, "",
                                685, null));
                if (reader != null) {
                    reader.close();
                }
            }

            @Override
            public void onResponse(Reader reader) throws IOException {
                // A successful status with no body is treated as a failure.
                if (reader == null) {
                    mOlaClient.postFailureOnMainThread(wCallback.get(),
                            new OlaResponse(605, "",
                                    685, null));
                    return;
                }
                try {
                    P2MTransferResponse p2MTransferResponse =
                            parseResults(reader, P2MTransferResponse.class);
                    // A null parse result is reported as a failure, and no status check is made.
                    if (p2MTransferResponse == null) {
                        mOlaClient.postFailureOnMainThread(wCallback.get(),
                                new OlaResponse(600, "",
                                        685, null));
                        return;
                    }

                    // Both "success" and "pending", compared case-insensitively, count as success
                    // and deliver the parsed response. Any other status, including null, posts a
                    // failure.
                    if ("success".equalsIgnoreCase(p2MTransferResponse.status)
                            || "pending".equalsIgnoreCase(p2MTransferResponse.status)) {
                        mOlaClient.postSuccessOnMainThread(wCallback.get(),
                                new OlaResponse(777, "",
                                        685, p2MTransferResponse));
                    } else {
                        mOlaClient.postFailureOnMainThread(wCallback.get(),
                                new OlaResponse(655, "",
                                        685, null));
                    }
                } catch (OlaJsonParseException | IOException e) {
                    mOlaClient.postFailureOnMainThread(wCallback.get(),
                            new OlaResponse(600, e.getMessage(),
                                    685, null));
                    reader.close();
                }

            }

        });
    }

    /**
     * Looks up the merchant behind a QR code id with a GET on the v1 qrcodes query path. Unlike
     * the two methods above, it takes no tag and relies on Endpoint's parseFailure and its
     * five-argument parseResults instead of handling the body itself.
     */
    void getMerchantFromQRCode(String qrCodeId, final WeakReference<OlaMoneyCallback> callback) {
        if(TextUtils.isEmpty(qrCodeId)){
            mOlaClient.postFailureOnMainThread(callback.get(),
                    new OlaResponse(625, "",
                            759, null));
            return;
        }
        //Check if access token exists.
        if (TextUtils.isEmpty(mOlaClient.getSessionInfo().getAccessToken())) {
            mOlaClient.postFailureOnMainThread(callback.get(),
                    new OlaResponse(630, "The user is either not logged in or the access token is corrupted. Log the user in again.",
                            759, null));
            return;
        }
        // Declared final so the anonymous callback can pass it to parseFailure.
        final OlaMoneyRequest request = new OlaMoneyRequest.Builder()
                .setUrl(SERVER_URL+ "/v1"+ GET_MERCHANT_FROM_QR)
                .setMethod(Request.Method.GET)
                .addHeader("Authorization",
                        "Bearer "+mOlaClient.getSessionInfo().getAccessToken())
                .addEncodedQueryParams("qrcodeId", qrCodeId)
                .build();

        mOlaClient.makeAsyncServerCall(request, new OlaHttpCallback() {
            @Override
            public void onFailure(Reader reader, Throwable throwable){
                parseFailure(reader, throwable, mOlaClient,
                        759, callback, request);
            }

            @Override
            public void onResponse(Reader reader) {
                // The client, the numeric request code and the callback are passed along to the
                // shared parseResults.
                QRcodeResponse qRcodeResponse = parseResults(reader, QRcodeResponse.class,
                        mOlaClient, 759, callback);
                // A null result ends the handler, and this method posts nothing further.
                if(qRcodeResponse == null){
                    return;
                }
                // Only a case-insensitive "success" status counts; any other value, including
                // null, gives a failure with no payload.
                if("success".equalsIgnoreCase(qRcodeResponse.status)){
                    mOlaClient.postSuccessOnMainThread(callback.get(),
                            new OlaResponse(777, "",
                                    759, qRcodeResponse));
                } else {
                    mOlaClient.postFailureOnMainThread(callback.get(),
                            new OlaResponse(655, "",
                                    759, null));
                }
            }

        });
    }

    /**
     * Follows the same flow as getMerchantFromQRCode, but queries merchant details by phone number
     * and parses a MerchantNameResponse. Success depends on its status field, not on a non-empty
     * name as in getMerchantName.
     */
    void getMerchantNameFromPhoneNumber(final String phoneNumber, final WeakReference<OlaMoneyCallback> callback) {
        if (TextUtils.isEmpty(phoneNumber)) {
            mOlaClient.postFailureOnMainThread(callback.get(),
                    new OlaResponse(625, "",
                            760, null));
            return;
        }
        //Check if access token exists.
        if (TextUtils.isEmpty(mOlaClient.getSessionInfo().getAccessToken())) {
            mOlaClient.postFailureOnMainThread(callback.get(),
                    new OlaResponse(630, "The user is either not logged in or the access token is corrupted. Log the user in again.",
                            760, null));
            return;
        }
        // The phone number is sent as the phoneNumber query parameter, and no tag is set on this
        // request.
        final OlaMoneyRequest request = new OlaMoneyRequest.Builder()
                .setUrl(SERVER_URL+"/v1"+ GET_MERCHANT_NAME_FROM_PHONE_ENDPOINT)
                .setMethod(Request.Method.GET)
                .addHeader("Authorization",
                        "Bearer "+mOlaClient.getSessionInfo().getAccessToken())
                .addEncodedQueryParams("phoneNumber",phoneNumber)
                .build();

        mOlaClient.makeAsyncServerCall(request, new OlaHttpCallback() {
            @Override
            public void onFailure(Reader reader, Throwable throwable){
                parseFailure(reader, throwable, mOlaClient,
                        760, callback, request);
            }

            @Override
            public void onResponse(Reader reader) {
                MerchantNameResponse merchantNameResponse = parseResults(reader, MerchantNameResponse.class,
                        mOlaClient, 760, callback);
                if(merchantNameResponse == null){
                    return;
                }
                // The status is compared case-insensitively, so "SUCCESS" also succeeds, while a
                // null status falls to the failure branch.
                if("success".equalsIgnoreCase(merchantNameResponse.status)){
                    mOlaClient.postSuccessOnMainThread(callback.get(),
                            new OlaResponse(777, "",
                                    760, merchantNameResponse));
                } else {
                    mOlaClient.postFailureOnMainThread(callback.get(),
                            new OlaResponse(655, "",
                                    760, null));
                }
            }
        });
    }
}
