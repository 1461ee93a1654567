/*
 * Starts a peer-to-peer money transfer to a user or a merchant, and supplies the device headers
 * that transfer requests share. transferAmount checks the callback and the access token, fills a
 * P2PRequestBody, and builds a POST with commonHeader plus JSON, transaction and authorization
 * headers. It sends the request through the client's makeAsyncServerCall, and its callback turns
 * connection errors, 400 responses and the parsed TransferResponse status into failure or success
 * OlaResponse objects. commonHeader reads all its values from the OMSessionInfo singleton, and
 * P2MEndpoint uses it too.
 */
package com.lorvinor.olamoneyrest.core.endpoints;

import android.text.TextUtils;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaHttpCallback;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.core.endpoints.exceptions.OlaJsonParseException;
import com.lorvinor.olamoneyrest.models.P2PRequestBody;
import com.lorvinor.olamoneyrest.models.VolleyTag;
import com.lorvinor.olamoneyrest.models.responses.ErrorResponse;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.TargetUserDetails;
import com.lorvinor.olamoneyrest.models.responses.TransferResponse;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.olamoneyrest.utils.OlaLog;

import java.io.IOException;
import java.io.Reader;
import java.lang.ref.WeakReference;

public class P2PEndPoint extends Endpoint {
    private static final String TAG = "P2PEndPoint";
    private static final String START_TRANSFER = "/peer/initiate";
    private static final String GET_RECENT_RECEIVER = "/peer/list";
    /**
     * Public entity type strings. transferAmount sends whatever entity it is given as
     * otherEntityType without comparing it to these.
     */
    public static final String ENTITY_MERCHANT = "merchant";
    public static final String ENTITY_USER = "user";
    private OlaClient mOlaClient;

    /**
     * A null client is rejected, so mOlaClient is non-null for the life of the object.
     */
    P2PEndPoint(OlaClient client) throws IllegalArgumentException {
        if (client == null) {
            throw new IllegalArgumentException("One or more fields that you passed while constructing this endpoint was null or invalid. Please correct and try again.");
        }
        mOlaClient = client;
    }


    /**
     * Api to initiate peer to peer transfer.
     *
     * @param number       : number to which amount  to be transfer.
     * @param amount       : amount to be transfer.
     * @param comment      : comment if any.
     * @param name         : Name of user(friend) or merchant(business).
     * @param entity       : entity to send amount
     * @param callback     : callback to notify on success and failure.
     * @param transaction_ref : external transaction reference.
     */
    public void transferAmount(final String number, double amount, String comment, String name, String entity, final WeakReference<OlaMoneyCallback> callback, VolleyTag tag, String transaction_ref) {
        // With no callback holder there is nowhere to report a result, so the method returns
        // without sending anything.
        if (callback == null) {
            return;
        }

        // The token is read here only for the emptiness check; the Authorization header reads it
        // again from the session.
        String token = mOlaClient.getSessionInfo().getAccessToken();
        if (TextUtils.isEmpty(token)) {
            mOlaClient.postFailureOnMainThread(callback.get(),
                    new OlaResponse(630,
                            "The user is either not logged in or the access token is corrupted. Log the user in again.",
                            156, null));
            return;

        }
        P2PRequestBody body = new P2PRequestBody();
        body.otherEntityId = number;
        body.otherEntityType = entity;
        // The amount is cast to int before being turned into text, which drops any fraction; for
        // example, 150.75 is sent as "150".
        body.amount = String.valueOf((int) amount);
        body.type = "send";
        // A null or empty comment is sent as an empty string rather than left unset.
        body.comment = TextUtils.isEmpty(comment) ? "" : comment;
        body.beneficiary_intermediate_ref = transaction_ref;
        // targetUserDetails is filled only when a non-empty name is given; otherwise it keeps its
        // default value.
        if (!TextUtils.isEmpty(name)) {
            TargetUserDetails userDetails = new TargetUserDetails();
            userDetails.name = name;
            body.targetUserDetails = userDetails;
        }

        OlaMoneyRequest.Builder requestBuilder = new OlaMoneyRequest.Builder();
        // commonHeader adds the device headers to the builder first, and parseObject serializes
        // the body to the POST payload.
        OlaMoneyRequest request = commonHeader(requestBuilder)
                .setUrl(SERVER_URL + "/v2" + START_TRANSFER)
                .setMethod(Request.Method.POST)
                .addPostBody(parseObject(body, P2PRequestBody.class))
                .addHeader("Accept", "application/json")
                .addHeader("Content-Type", "application/json")
                .addHeader("X-Mfa-Id", OMSessionInfo.getInstance().getTransactionId())
                .addHeader("Authorization",
                        "Bearer " + mOlaClient.getSessionInfo().getAccessToken()).build();

        if (tag != null) {
            request.setTag(tag);
        }

        mOlaClient.makeAsyncServerCall(request, new OlaHttpCallback() {

            @Override
            public void onFailure(Reader reader, Throwable throwable) throws IOException {
                // A NoConnectionError is reported with its own code, and nothing is logged in that
                // case.
                if (throwable instanceof NoConnectionError) {
                    mOlaClient.postFailureOnMainThread(callback.get(),
                            new OlaResponse(637, "",
                                    156, null));
                    return;
                }
                // Unlike P2MEndpoint.sendToMerchant, only a status of exactly 400 reads the error
                // body; other 4xx statuses go to the generic failure.
                if (throwable != null && throwable instanceof VolleyError &&
                        ((VolleyError) throwable).networkResponse != null &&
                        ((VolleyError) throwable).networkResponse.statusCode == 400) {
                    // Bad request from client, usually 400 response code. Should contain a message
                    // from the server, if we could parse it.
                    if (reader != null) {
                        try {

                            ErrorResponse bodyText = Endpoint.<ErrorResponse>parseResults(reader, ErrorResponse.class);
                            if (bodyText != null) {
                                String message = null;
                                // The server's message is passed on only when both message and
                                // errorCode are non-empty; otherwise the failure carries a null
                                // message.
                                if (!TextUtils.isEmpty(bodyText.message) && !TextUtils.isEmpty(bodyText.errorCode)) {
                                    message = bodyText.message;
                                }
                                mOlaClient.postFailureOnMainThread(callback.get(),
                                        new OlaResponse(605, "",
                                                156, message));
                                reader.close();
                                return;
                            }
                        } catch (OlaJsonParseException e) {
                            // ignore exception
                        }
                    }
                }
                // This is the generic failure for every case not handled above, and the throwable
                // is logged after it is posted.
                mOlaClient.postFailureOnMainThread(callback.get(),
                        new OlaResponse(605, "",
                                156, null));
                OlaLog.e(TAG, "", throwable);
                if (reader != null) {
                    reader.close();
                }
            }

            @Override
            public void onResponse(Reader reader) throws IOException {

                if (reader == null) {
                    mOlaClient.postFailureOnMainThread(callback.get(),
                            new OlaResponse(605, "",
                                    156, null));
                    return;

                }
                try {
                    TransferResponse response = Endpoint.<TransferResponse>parseResults(reader, TransferResponse.class);
                    if (response != null) {
                        // "error" and "failed" are matched case-sensitively, so any other value,
                        // including null or "FAILED", is treated as success and delivers the
                        // parsed response.
                        if ("error".equals(response.status) || "failed".equals(response.status)) {
                            mOlaClient.postFailureOnMainThread(callback.get(),
                                    new OlaResponse(655,
                                            "", 156, null));
                        } else {
                            mOlaClient.postSuccessOnMainThread(callback.get(),
                                    new OlaResponse(777,
                                            "", 156, response));
                        }
                    } else {
                        // A null parse result is a failure with no payload.
                        mOlaClient.postFailureOnMainThread(callback.get(),
                                new OlaResponse(600,
                                        "", 156, null));
                    }
                } catch (OlaJsonParseException | IOException e) {
                    // On a parse or read error, the exception's message becomes the response
                    // message.
                    mOlaClient.postFailureOnMainThread(callback.get(),
                            new OlaResponse(600, e.getMessage(),
                                    156, null));
                    reader.close();
                    reader.close();

                }
            }
        });
    }


    /**
     * Adds the Device-IP, Device-Location, Device-Type and tenant headers, all taken from
     * OMSessionInfo, to the given builder. It returns that same builder so calls can be chained,
     * and it sets no URL, method or authorization.
     */
    public OlaMoneyRequest.Builder commonHeader(OlaMoneyRequest.Builder builder) {
        builder.addHeader("Device-IP", OMSessionInfo.getInstance().getIPAddress())
                .addHeader("Device-Location", OMSessionInfo.getInstance().getLocation())
                .addHeader("Device-Type", OMSessionInfo.getInstance().getDeviceType())
                .addHeader("tenant", OMSessionInfo.getInstance().getAppName());
        return builder;
    }

}
