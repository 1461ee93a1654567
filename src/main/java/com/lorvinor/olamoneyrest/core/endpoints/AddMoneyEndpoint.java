/*
 * Builds and sends the wallet top-up requests: starting an add-money, repeating an earlier card or
 * UPI payment, checking a payment's status, and fetching an initialization payload. Each method
 * first checks its inputs and the session credentials in mOlaClient, and when a check fails it
 * posts a failure to the caller and returns. Otherwise it builds an OlaMoneyRequest, sends it with
 * mOlaClient.makeAsyncServerCall, and passes the reply to the inherited parseResults or
 * parseFailure. Every OlaResponse a method builds carries that method's own fixed number (697,
 * 698, 699 or 762), and success responses wrap the parsed body with 777.
 */
package com.lorvinor.olamoneyrest.core.endpoints;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaHttpCallback;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.models.JuspayRecentsRecord;
import com.lorvinor.olamoneyrest.models.PaymentIntentData;
import com.lorvinor.olamoneyrest.models.VolleyTag;
import com.lorvinor.olamoneyrest.models.request.JuspayRepeatRequest;
import com.lorvinor.olamoneyrest.models.responses.HandleAddMoneyResponse;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;

import java.io.Reader;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * AddMoneyEndpoint handles all responsibilities related to adding money to the user's Ola Money account.
 */
class AddMoneyEndpoint extends Endpoint {

    private static final String ADD_MONEY_ENDPOINT = "/account/addMoney";
    private static final String REPEAT_ADD_MONEY_ENDPOINT = "/users/repeatTransaction";
    private static final String GET_ADD_MONEY_STATUS_ENDPOINT = "/account/addMoney/status";
    private static final String AMOUNT_QUERY_PARAM = "amount";
    private static final String PROMO_CODE_PARAM = "promoCode";
    private static final String PROD_INFO_PARAM = "prodInfo";
    private static final String USECASE_PARAM = "usecase";
    private static final String GET_JUSPAY_INIT_PAYLOAD = "/account/juspay/init-payload";


    /**
     * Supplies the session info, the encrypted id, the main-thread posting helpers and the
     * transport. It is set once in the constructor and is never null.
     */
    private OlaClient mOlaClient;

    /**
     * Constructor to create the endpoint object. Throws exception if the client is null
     *
     * @param client an {@link OlaClient} instance to use with this endpoint
     */
    AddMoneyEndpoint(OlaClient client) throws IllegalArgumentException {
        if (null == client) {
            throw new IllegalArgumentException("One or more fields that you passed while constructing this endpoint was null or invalid. Please correct and try again.");
        }
        mOlaClient = client;
    }

    /**
     * Method to add money to user's Ola Money wallet.
     *
     * @param amount The amount the user wants to add to his wallet
     * @param usecase The use case of this add money request
     * @param promoCode The promo code to use if applicable
     * @param callback  A callback pointer that will get invoked on successful or unsuccessful invocation of the method
     * @param tag       A tag object that helps user identify the method call on the success or error callback(s). Null to ignore this feature
     */
    void handleAddMoney(double amount, final String promoCode, final String usecase, final WeakReference<OlaMoneyCallback> callback, VolleyTag tag) {
        // When the callback is null or already cleared, nothing is sent, because no one would
        // receive the result.
        if (null != callback && null != callback.get()) {
            // Amounts of zero or less fail with 625 before any network call; for example, 0.0
            // posts a failure and sends no request.
            if (amount <= 0) {
                mOlaClient.postFailureOnMainThread(callback.get(), new OlaResponse(625, "", 697, null));
                return;
            }

            // Fails only when both the access token and the encrypted id are empty; either one
            // lets the request go ahead.
            if (TextUtils.isEmpty(mOlaClient.getSessionInfo().getAccessToken()) && TextUtils.isEmpty(mOlaClient.getEncryptedId())) {
                mOlaClient.postFailureOnMainThread(callback.get(), new OlaResponse(630, "The user is either not logged in or the access token is corrupted. Log the user in again.", 697, null));
                return;
            }

            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty(AMOUNT_QUERY_PARAM, amount);
            jsonObject.addProperty(PROMO_CODE_PARAM, promoCode);
            // prodInfo depends only on whether the session reports the cabs app.
            jsonObject.addProperty(PROD_INFO_PARAM, mOlaClient.getSessionInfo().isThisCabsApp() ? "ocandroidapp" : "omandroidapp");
            jsonObject.addProperty(USECASE_PARAM, usecase);

            // Starts from the common headers that P2PEndPoint adds, then adds the JSON body and
            // the two auth headers on top.
            final OlaMoneyRequest request = new P2PEndPoint(mOlaClient).commonHeader(new OlaMoneyRequest.Builder())
                    .setUrl(SERVER_URL + "/v3" + ADD_MONEY_ENDPOINT)
                    .setMethod(1)
                    .addPostBody(jsonObject.toString())
                    .addHeader("Authorization", "Bearer " + mOlaClient.getSessionInfo().getAccessToken())
                    .addHeader("X-Auth-Key", mOlaClient.getEncryptedId() != null ? URLEncoder.encode(mOlaClient.getEncryptedId()) : "")
                    .build();

            if (null != tag) {
                request.setTag(tag);
            }

            mOlaClient.makeAsyncServerCall(request, new OlaHttpCallback() {
                @Override
                public void onFailure(Reader errorResponse, Throwable t) {
                    parseFailure(errorResponse, t, mOlaClient, 697, callback, request);
                }

                @Override
                public void onResponse(Reader response) {
                    // A success is posted only for a non-null parsed result; the callback and the
                    // number 697 are also handed to parseResults.
                    HandleAddMoneyResponse res = parseResults(response, HandleAddMoneyResponse.class, mOlaClient, 697, callback);
                    if (res != null) {
                        // The weak callback is read again at response time, not the instance
                        // checked before the call.
                        mOlaClient.postSuccessOnMainThread(callback.get(), new OlaResponse(777, "", 697, res));
                    }
                }
            });
        }

    }

    /**
     * Repeats an earlier payment described by record; record and record.mode must be non-null,
     * because both are dereferenced without a check.
     */
    void repeatJuspayTransaction(JuspayRecentsRecord record, final String cvv, final String usecase,
                                 final WeakReference<OlaMoneyCallback> callback, VolleyTag tag) {
        if (null != callback && null != callback.get()) {
            if (record.amount <= 0) {
                mOlaClient.postFailureOnMainThread(callback.get(), new OlaResponse(625, "", 698, null));
                return;
            }

            if (TextUtils.isEmpty(mOlaClient.getSessionInfo().getAccessToken()) && TextUtils.isEmpty(mOlaClient.getEncryptedId())) {
                mOlaClient.postFailureOnMainThread(callback.get(), new OlaResponse(630, "The user is either not logged in or the access token is corrupted. Log the user in again.", 698, null));
                return;
            }

            JuspayRepeatRequest jusPayRequest = new JuspayRepeatRequest();
            jusPayRequest.amount = record.amount;
            jusPayRequest.paymentMethod = record.paymentMethod;
            jusPayRequest.paymentMethodType = record.mode;
            jusPayRequest.usecase = usecase;

            // A mode of "upi" in any letter case sends only the vpa; every other mode is treated
            // as a card and sends the card token with the given cvv.
            if (record.mode.equalsIgnoreCase("upi")) {
                jusPayRequest.vpa = record.vpa;
            } else {
                jusPayRequest.cardToken = record.cardToken;
                jusPayRequest.cvv = cvv;
            }

            // Unlike handleAddMoney, this builder does not start from the P2PEndPoint common
            // headers; it adds only the two auth headers.
            final OlaMoneyRequest request = new OlaMoneyRequest.Builder()
                    .setUrl(SERVER_URL + "/v4" + REPEAT_ADD_MONEY_ENDPOINT)
                    .setMethod(1)
                    .addPostBody(parseObject(jusPayRequest, JuspayRepeatRequest.class))
                    .addHeader("Authorization", "Bearer " + mOlaClient.getSessionInfo().getAccessToken())
                    .addHeader("X-Auth-Key", mOlaClient.getEncryptedId() != null ? URLEncoder.encode(mOlaClient.getEncryptedId()) : "")
                    .build();

            if (null != tag) {
                request.setTag(tag);
            }

            mOlaClient.makeAsyncServerCall(request, new OlaHttpCallback() {
                @Override
                public void onFailure(Reader errorResponse, Throwable t) {
                    parseFailure(errorResponse, t, mOlaClient, 698, callback, request);
                }

                @Override
                public void onResponse(Reader response) {
                    HandleAddMoneyResponse res = parseResults(response, HandleAddMoneyResponse.class, mOlaClient, 698, callback);
                    if (res != null) {
                        mOlaClient.postSuccessOnMainThread(callback.get(), new OlaResponse(777, "", 698, res));
                    }
                }
            });
        }
    }

    /**
     * callback itself must be non-null, since get() is called on it without a check; a cleared
     * reference just returns.
     */
    void getAddMoneyJuspayStatus(String juspayTxnId, final WeakReference<OlaMoneyCallback> callback, VolleyTag tag) {
        if (null == callback.get()) {
            return;
        }

        // The login check runs before the transaction id check, so a logged-out call with a null
        // id reports 630, not 625.
        if (TextUtils.isEmpty(mOlaClient.getSessionInfo().getAccessToken()) && TextUtils.isEmpty(mOlaClient.getEncryptedId())) {
            mOlaClient.postFailureOnMainThread(callback.get(), new OlaResponse(630, "The user is either not logged in or the access token is corrupted. Log the user in again.", 699, null));
            return;
        }

        // Only null is rejected here; an empty id is still sent.
        if (juspayTxnId == null) {
            mOlaClient.postFailureOnMainThread(callback.get(), new OlaResponse(625, "", 699, null));
            return;
        }

        final OlaMoneyRequest request = new OlaMoneyRequest.Builder()
                .setUrl(SERVER_URL + "/v3" + GET_ADD_MONEY_STATUS_ENDPOINT)
                .setMethod(0)
                .addHeader("Authorization", "Bearer " + mOlaClient.getSessionInfo().getAccessToken())
                .addEncodedQueryParams("transaction_id", juspayTxnId)
                .build();

        if (null != tag) {
            request.setTag(tag);
        }

        mOlaClient.makeAsyncServerCall(request, new OlaHttpCallback() {
            @Override
            public void onFailure(Reader errorResponse, Throwable t) {
                parseFailure(errorResponse, t, mOlaClient, 699, callback, request);
            }

            @Override
            public void onResponse(Reader response) {
                // A non-null PaymentIntentData is wrapped into the 699 success response.
                PaymentIntentData res = parseResults(response, PaymentIntentData.class, mOlaClient, 699, callback);
                if (res != null) {
                    mOlaClient.postSuccessOnMainThread(callback.get(), new OlaResponse(777, "", 699,
                            res));
                }
            }
        });
    }

    /**
     * Unlike the other methods, this one accepts a null callback, and it requires the access token
     * alone; an encrypted id does not count. Its URL is built on ORCHESTRATION_URL.
     */
    void getJuspayInitPayload(final WeakReference<OlaMoneyCallback> wCallback, VolleyTag tag) {
        if (TextUtils.isEmpty(mOlaClient.getSessionInfo().getAccessToken())) {
            // With a null or cleared callback, the failure is still posted, with a null target.
            mOlaClient.postFailureOnMainThread((wCallback == null ? null : wCallback.get()), new OlaResponse(630, "The user is either not logged in or the access token is corrupted. Log the user in again.", 762, null));
            return;
        }

        final OlaMoneyRequest request = new OlaMoneyRequest.Builder()
                .setUrl(ORCHESTRATION_URL + "/v1" + GET_JUSPAY_INIT_PAYLOAD)
                .setMethod(0)
                .addHeader("Authorization", "Bearer " + mOlaClient.getSessionInfo().getAccessToken())
                .build();

        if (null != tag) {
            request.setTag(tag);
        }

        mOlaClient.makeAsyncServerCall(request, new OlaHttpCallback() {
            @Override
            public void onFailure(Reader errorResponse, Throwable t) {
                parseFailure(errorResponse, t, mOlaClient, 762, wCallback, request);
            }

            @Override
            public void onResponse(Reader response) {
                // The body is parsed into a raw HashMap and stored as it is.
                HashMap res = parseResults(response, HashMap.class, mOlaClient, 762, wCallback);
                if (res != null) {
                    // The payload is stored in the shared session singleton before the success is
                    // posted, so the callback can already read it from the session.
                    OMSessionInfo.getInstance().setJuspayAuthDetail(res);
                    mOlaClient.postSuccessOnMainThread((wCallback == null ? null : wCallback.get()), new OlaResponse(777, "", 762, res));
                }
            }
        });
    }
}
