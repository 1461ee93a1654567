/*
 * Sends two payment requests to the server. getSignedBill asks for a signed bill for an amount and
 * an optional coupon, and capturePayment posts a charge request supplied by the caller. Both need
 * a live callback and a session access token, add the client's session id as an X-Flow-Id header
 * when there is one, and send a JSON body asynchronously through the client. Their callbacks parse
 * replies with the single-argument parseResults overload, which can throw. Each callback therefore
 * maps parse errors, null bodies and reader closing to failure codes itself, instead of going
 * through the inherited failure helper.
 */
package com.lorvinor.olamoneyrest.core.endpoints;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaHttpCallback;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.core.endpoints.exceptions.OlaJsonParseException;
import com.lorvinor.olamoneyrest.models.PayZappChargeRequest;
import com.lorvinor.olamoneyrest.models.responses.ErrorResponse;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.PayZappBillResponse;
import com.lorvinor.olamoneyrest.models.responses.PayZappChargeResponse;
import com.lorvinor.olamoneyrest.utils.OlaLog;

import java.io.IOException;
import java.io.Reader;
import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

class PayZappEndpoint extends Endpoint{

    private static final String TAG = "PayZappEndpoint";
    private static final String PAYZAPP_BILL_ENDPOINT = "/payzappint/generatePayZappBill";
    private static final String PAYZAPP_CAPTURE_ENDPOINT = "/payzappint/capture";

    /**
     * These are the keys of the JSON body that getSignedBill builds.
     */
    private static final String AMOUNT_PARAM = "txnAmount";
    private static final String COUPON_CODE_PARAM = "couponCode";
    private static final String MERCHANT_APP_DATA_PARAM = "merAppData";

    /**
     * The client supplies the session token, session id, the async call and main-thread posting
     * for both methods.
     */
    private OlaClient mOlaClient;

    PayZappEndpoint(OlaClient olaClient) throws IllegalArgumentException {
        if (olaClient == null) {
            throw new IllegalArgumentException("One or more fields that you passed while constructing this endpoint was null or invalid. Please correct and try again.");
        }

        this.mOlaClient = olaClient;
    }

    /**
     * Results carry tag 220. A null or cleared callback reference ends the call silently, before
     * any check that would need to report a failure.
     */
    void getSignedBill(final double amount, final String couponCode, final WeakReference<OlaMoneyCallback> wCallback) {
        if(wCallback == null || wCallback.get() == null){
            return;
        }

        // Zero and negative amounts fail with 625 and an empty message, before the token check.
        if(amount <= 0){
            mOlaClient.postFailureOnMainThread(wCallback.get(), new OlaResponse(625, "", 220, null));
            return;
        }

        if(TextUtils.isEmpty(mOlaClient.getSessionInfo().getAccessToken())){
            mOlaClient.postFailureOnMainThread(wCallback.get(), new OlaResponse(630, "The user is either not logged in or the access token is corrupted. Log the user in again.", 220, null));
            return;
        }

        // A null or empty coupon becomes "", so the body always has a couponCode key. The code is
        // then upper-cased, so "save10" is sent as "SAVE10".
        final String code = TextUtils.isEmpty(couponCode)? ""
                : couponCode;

        final JSONObject body = new JSONObject();
        // JSONObject.put with a double throws only for NaN or infinite values. The error is logged
        // and the request still goes out with whatever keys were added before it.
        try {
            body.put(AMOUNT_PARAM, amount);
            body.put(COUPON_CODE_PARAM, code.toUpperCase());
        } catch (JSONException e) {
            OlaLog.e(TAG, e.getMessage(), e);
        }

        OlaMoneyRequest.Builder builder = new OlaMoneyRequest.Builder()
                .setUrl(SERVER_URL + "/v1" + PAYZAPP_BILL_ENDPOINT)
                .setMethod(1)
                .addHeader("Authorization", "Bearer " + mOlaClient
                        .getSessionInfo().getAccessToken())
                .addPostBody(body.toString());

        // The X-Flow-Id header is added only when the client has a non-empty session id.
        if(!TextUtils.isEmpty(mOlaClient.getSessionId())){
            builder.addHeader("X-Flow-Id", mOlaClient.getSessionId());
        }

        final OlaMoneyRequest request = builder.build();

        mOlaClient.makeAsyncServerCall(request, new OlaHttpCallback() {
            @Override
            public void onFailure(Reader errorResponseReader, Throwable t) throws IOException {
                // If parsing the error body throws, the exception is logged and errorResponse
                // stays null. The caller then gets 605 without details, and the reader is still
                // closed afterwards.
                ErrorResponse errorResponse = null;
                if(errorResponseReader != null) {
                    try {
                        errorResponse = parseResults(errorResponseReader, ErrorResponse.class);
                    } catch (OlaJsonParseException e) {
                        OlaLog.e(TAG, "", e);
                    }
                    errorResponseReader.close();
                }
                // The throwable is logged after the failure has been posted, so logging does not
                // delay the callback.
                mOlaClient.postFailureOnMainThread(wCallback.get(), new OlaResponse(605, "", 220, errorResponse));
                OlaLog.e(TAG, "", t);
            }

            @Override
            public void onResponse(Reader responseReader) throws IOException {
                // A missing body fails with 605, which keeps it apart from a body that parses to
                // null, which fails with 600.
                if (responseReader == null) {
                    mOlaClient.postFailureOnMainThread(wCallback.get(), new OlaResponse(605, "", 220, null));
                } else {
                    try {
                        PayZappBillResponse response = parseResults(responseReader, PayZappBillResponse.class);
                        if (response != null) {
                            mOlaClient.postSuccessOnMainThread(wCallback.get(), new OlaResponse(777, "", 220, response));
                        } else {
                            mOlaClient.postFailureOnMainThread(wCallback.get(), new OlaResponse(600, "", 220, null));
                        }
                    } catch (OlaJsonParseException | IOException e) {
                        mOlaClient.postFailureOnMainThread(wCallback.get(), new OlaResponse(600, e.getMessage(), 220, null));
                        responseReader.close();
                        OlaLog.e(TAG, "", e);
                    }
                }
            }
        });
    }


    /**
     * Results carry tag 221. A null or cleared callback reference, or a null chargeRequest,
     * returns without posting anything; unlike getSignedBill, no amount is checked.
     */
    void capturePayment(PayZappChargeRequest chargeRequest,
                        final WeakReference<OlaMoneyCallback> callback){

        if(callback == null || callback.get() == null
                || chargeRequest == null){
            return;
        }

        if(TextUtils.isEmpty(mOlaClient.getSessionInfo().getAccessToken())){
            mOlaClient.postFailureOnMainThread(callback.get(), new OlaResponse(630,
                    "The user is either not logged in or the access token is corrupted. Log the user in again.",
                    221, null));
            return;
        }

        // Gson serialises the whole PayZappChargeRequest as the body, so its field names decide
        // the JSON keys. A new Gson instance is built on each call.
        OlaMoneyRequest.Builder builder = new OlaMoneyRequest.Builder()
                .setUrl(SERVER_URL + "/v1" + PAYZAPP_CAPTURE_ENDPOINT)
                .setMethod(1)
                .addPostBody(new Gson().toJson(chargeRequest, PayZappChargeRequest.class))
                .addHeader("Authorization", "Bearer " + mOlaClient
                        .getSessionInfo().getAccessToken());

        if(!TextUtils.isEmpty(mOlaClient.getSessionId())){
            builder.addHeader("X-Flow-Id", mOlaClient.getSessionId());
        }

        final OlaMoneyRequest request = builder.build();

        mOlaClient.makeAsyncServerCall(request, new OlaHttpCallback() {
            @Override
            public void onFailure(Reader errorResponseReader, Throwable t) throws IOException {
                // This matches getSignedBill's failure path with tag 221, except that an exception
                // from parsing the error body is not logged here.
                ErrorResponse errorResponse = null;
                if(errorResponseReader != null) {
                    try {
                        errorResponse = parseResults(errorResponseReader, ErrorResponse.class);
                    } catch (OlaJsonParseException e) {
                    }
                    errorResponseReader.close();
                }
                mOlaClient.postFailureOnMainThread(callback.get(), new OlaResponse(605, "", 221, errorResponse));
                OlaLog.e(TAG, "", t);
            }

            @Override
            public void onResponse(Reader responseReader) throws IOException{
                // A null body gives 605 and a null parse result gives 600. A parse or read error
                // gives 600 with the exception's message and closes the reader, without logging.
                if (responseReader == null) {
                    mOlaClient.postFailureOnMainThread(callback.get(), new OlaResponse(605, "", 221, null));
                } else {
                    try {
                        PayZappChargeResponse response = parseResults(responseReader, PayZappChargeResponse.class);
                        if (response != null) {
                            mOlaClient.postSuccessOnMainThread(callback.get(), new OlaResponse(777, "", 221, response));
                        } else {
                            mOlaClient.postFailureOnMainThread(callback.get(), new OlaResponse(600, "", 221, null));
                        }
                    } catch (OlaJsonParseException | IOException e) {
                        mOlaClient.postFailureOnMainThread(callback.get(), new OlaResponse(600, e.getMessage(), 221, null));
                        responseReader.close();
                    }
                }
            }
        });
    }
}
