package com.lorvinor.olamoneyrest.core.endpoints;

import android.text.TextUtils;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaHttpCallback;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.core.endpoints.exceptions.OlaJsonParseException;
import com.lorvinor.olamoneyrest.models.VolleyTag;
import com.lorvinor.olamoneyrest.models.request.BillForRepaymentRequest;
import com.lorvinor.olamoneyrest.models.responses.ErrorResponse;
import com.lorvinor.olamoneyrest.models.responses.GetBillResponse;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.utils.OlaLog;

import java.io.IOException;
import java.io.Reader;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * Builds and sends the PayU bill requests. Every outcome reaches the caller through OlaClient's
 * main-thread post methods. Each method tags all of its responses with its own fixed second code:
 * 115, 116 or 691.
 */
class BillEndpoint extends Endpoint {
    private static final String TAG = BillEndpoint.class.getSimpleName();
    private static final String PAYU_BILL_ENDPOINT = "/payuint/generateBill";
    private static final String PAYU_BILL_WITHOUT_PAYMENT_ENDPOINT = "/payuint/generateBillWithoutPaymentHash";
    private static final String PAYU_BILL_FOR_TYPE = "/payuint/generateBillForType";
    private static final String CARD_BIN_PARAM = "cardBin";
    private static final String AMOUNT_QUERY_PARAM = "amount";
    private static final String PROMO_CODE_PARAM = "promoCode";
    private static final String PROD_INFO_PARAM = "prodInfo";
    private static final String BILL_UDF_PARAM = "udf";
    private OlaClient mOlaClient;

    /**
     * Constructor for the endpoint that can perform request and fetch information
     * regarding payUMoney bills.
     * @param olaClient The OlaClient instance.
     */
    BillEndpoint(OlaClient olaClient) throws IllegalArgumentException {
        // A null client is rejected here, so the methods below can use mOlaClient without a check.
        if (olaClient == null) {
            throw new IllegalArgumentException("One or more fields that you passed while "
                    + "constructing this endpoint was null or invalid. Please correct "
                    + "and try again.");
        }
        mOlaClient = olaClient;
    }

    /**
     * Makes a call to server to generate a PayUMoney checksum.
     * This method assumes that the user is logged in. The checksum generated is
     * valid for a maximum of 20 mins only.
     * @param rechargeAmount The amount that the user wants to recharge.
     * @param promoCode The promo code (if any) that the user wants to apply.
     * @param callback The OlaMoneyCallback instance for getting the response from
     * ola server.
     * @param volleyTag The tag that you can associate with this request for
     * cancelling in future.
     */
    void getSignedBill(final double rechargeAmount, String promoCode,
                       final OlaMoneyCallback callback, VolleyTag volleyTag) {
        // With no callback there is no one to report to, so nothing is validated or sent.
        if (callback == null) {
            return;
        }
        // Check whether the recharge amount is positive
        if (rechargeAmount <= 0) {
            mOlaClient.postFailureOnMainThread(callback, new OlaResponse(625,
                    "", 115, null));
            return;
        }
        // Check whether the user is logged in
        if (TextUtils.isEmpty(mOlaClient.getSessionInfo().getAccessToken())
                && TextUtils.isEmpty(mOlaClient.getEncryptedId())) {
            mOlaClient.postFailureOnMainThread(callback, new OlaResponse(630,
                    "The user is either not logged in or the access token is corrupted. "
                            + "Log the user in again.", 115,
                    null));
            return;
        }
        // Set expiry to 0 so that in-case some error occurs
        // during the server call.
        mOlaClient.setBillExpiryTime(0);
        // Construct the server params
        promoCode = TextUtils.isEmpty(promoCode) ? "" : promoCode;
        // The promo code is sent upper-cased, and an empty or null code is sent as an empty
        // parameter. getBillForRepayment does not upper-case it.
        String upperCasePromoCode = promoCode.toUpperCase();
        // prodInfo depends on which app the session belongs to. The X-Auth-Key header carries the
        // URL-encoded encrypted ID, or an empty value when that ID is null.
        final OlaMoneyRequest.Builder builder = new OlaMoneyRequest.Builder()
            .setUrl(SERVER_URL + "/v2" + PAYU_BILL_ENDPOINT)
            .setMethod(Request.Method.GET)
            .addEncodedQueryParams(AMOUNT_QUERY_PARAM, String.valueOf(rechargeAmount))
            .addEncodedQueryParams(PROMO_CODE_PARAM, upperCasePromoCode)
            .addEncodedQueryParams(PROD_INFO_PARAM,
                    mOlaClient.getSessionInfo().isThisCabsApp()
                            ? "ocandroidapp"
                            : "omandroidapp")
            .addHeader("Authorization", "Bearer "
                    + mOlaClient.getSessionInfo().getAccessToken())
            .addHeader("X-Auth-Key",
                    mOlaClient.getEncryptedId() != null
                            ? URLEncoder.encode(mOlaClient.getEncryptedId())
                            : "");
        // Attach the flow ID, if any
        if (!TextUtils.isEmpty(mOlaClient.getSessionId())) {
            builder.addHeader("X-Flow-Id", mOlaClient.getSessionId());
        }
        final OlaMoneyRequest request = builder.build();
        // Set the Volley Tag to be used with this request for cancelling
        if (volleyTag != null) {
            request.setTag(volleyTag);
        }
        // Perform the network request
        mOlaClient.makeAsyncServerCall(request, new OlaHttpCallback() {
            @Override
            public void onFailure(Reader errorReader, Throwable error) throws IOException {
                ErrorResponse errorResponse = null;
                if (errorReader != null) {
                    try {
                        errorResponse = parseResults(errorReader, ErrorResponse.class);
                    } catch (OlaJsonParseException e) {
                        OlaLog.e(TAG, "", e);
                    }
                    // The error body is closed whether or not it parsed, and errorResponse stays
                    // null when parsing fails.
                    errorReader.close();
                }
                // Inform the caller that the call failed
                int code = 605;
                // A missing connection gets its own code, 637, so callers can tell it apart from
                // other failures (605). getBillWithoutPaymentHash always reports 605.
                if (error instanceof NoConnectionError) {
                    code = 637;
                }

                mOlaClient.postFailureOnMainThread(callback, new OlaResponse(code, "",
                        115, errorResponse));
                OlaLog.e(TAG, "", error);
            }

            @Override
            public void onResponse(Reader response) throws IOException {
                if (response != null) {
                    try {
                        GetBillResponse getBillResponse = parseResults(response, GetBillResponse.class);
                        // A body that parses to null is reported as 600, the same code as a parse
                        // exception.
                        if (getBillResponse != null) {
                            // Set new bill expiry time, 20 minutes from now
                            mOlaClient.setBillExpiryTime(System.currentTimeMillis()
                                    + (20 * 60 * 1000L));
                            // Inform caller
                            mOlaClient.postSuccessOnMainThread(callback,
                                    new OlaResponse(777,
                                            "", 115,
                                            getBillResponse));
                        } else {
                            // Inform caller that call failed
                            mOlaClient.postFailureOnMainThread(callback,
                                    new OlaResponse(600,
                                            "", 115, null));
                        }
                    } catch (OlaJsonParseException | IOException e) {
                        // Inform caller that the call failed
                        mOlaClient.postFailureOnMainThread(callback,
                                new OlaResponse(600,
                                        e.getMessage(), 115, null));
                        // On a parse failure the reader is closed here, after the caller has been
                        // told.
                        response.close();
                        OlaLog.e(TAG, "", e);
                    }
                } else {
                    // Inform caller that the call failed
                    mOlaClient.postFailureOnMainThread(callback,
                            new OlaResponse(605,
                                    "", 115, null));
                }
            }
        });
    }

    /**
     * Makes a call to Ola Money's server to get an unsigned bill.
     * @param cardBin The card BIN.
     * @param callback The response callback instance.
     */
    void getBillWithoutPaymentHash(final String cardBin, final OlaMoneyCallback callback) {
        if (callback == null) {
            return;
        }

        // Check whether the user is logged in
        if (TextUtils.isEmpty(mOlaClient.getSessionInfo().getAccessToken())) {
            mOlaClient.postFailureOnMainThread(callback, new OlaResponse(630,
                    "The user is either not logged in or the access token is corrupted. "
                            + "Log the user in again.", 116,
                    null));
            return;
        }

        // Construct the server params
        final OlaMoneyRequest request = new OlaMoneyRequest.Builder()
                .setUrl(SERVER_URL + "/v2" + PAYU_BILL_WITHOUT_PAYMENT_ENDPOINT)
                .setMethod(Request.Method.GET)
                .addHeader("Authorization", "Bearer "
                        + mOlaClient.getSessionInfo().getAccessToken())
                .addEncodedQueryParams(CARD_BIN_PARAM, TextUtils.isEmpty(cardBin) ? "" : cardBin)
                .build();

        // Perform the network request
        mOlaClient.makeAsyncServerCall(request, new OlaHttpCallback() {
            @Override
            public void onFailure(Reader errorReader, Throwable error) throws IOException {
                ErrorResponse errorResponse = null;
                if (errorReader != null) {
                    try {
                        errorResponse = parseResults(errorReader, ErrorResponse.class);
                    } catch (OlaJsonParseException e) {
                    }
                    errorReader.close();
                }
                // Inform the caller that the call failed
                mOlaClient.postFailureOnMainThread(callback, new OlaResponse(605,
                        "", 116, errorResponse));
                OlaLog.e(TAG, "", error);
            }

            @Override
            public void onResponse(Reader response) throws IOException {
                if (response != null) {
                    try {
                        GetBillResponse getBillResponse = parseResults(response, GetBillResponse.class);
                        if (getBillResponse != null) {
                            // Inform caller
                            mOlaClient.postSuccessOnMainThread(callback,
                                    new OlaResponse(777,
                                            "", 116,
                                            getBillResponse));
                        } else {
                            // Inform caller that call failed
                            mOlaClient.postFailureOnMainThread(callback,
                                    new OlaResponse(600,
                                            "", 116, null));
                        }
                    } catch (OlaJsonParseException | IOException e) {
                        // Inform caller that the call failed
                        mOlaClient.postFailureOnMainThread(callback,
                                new OlaResponse(600,
                                        e.getMessage(), 116, null));
                        response.close();
                    }
                } else {
                    // Inform caller that the call failed
                    mOlaClient.postFailureOnMainThread(callback,
                            new OlaResponse(605,
                                    "", 116, null));
                }
            }
        });
    }

    /**
     * Requests a bill for repaying an order using PayU.
     * Note: If the debitBill is NULL, the bill type is sent as "outstanding",
     * otherwise as "direct".
     * @param rechargeAmount The amount that needs to be recharged.
     * @param promoCode The promo to apply on the recharge transaction.
     * @param debitBill The bill that needs to be repaid, as JSON. This parameter is marked as <b>optional</b>
     *                  so you can pass NULL.
     * @param signature The value sent in the signature header, if any.
     * @param weakCallback The callback instance encapsulated inside a WeakReference.
     */
    void getBillForRepayment(final double rechargeAmount, String promoCode,
                                    String debitBill, String signature, final WeakReference<OlaMoneyCallback> weakCallback) {
        // The callback is held weakly, and each response handler reads it again, so it may already
        // have been collected when the reply arrives. The early return here only covers the moment
        // of the call.
        if (weakCallback == null || weakCallback.get() == null) {
            return;
        }
        // Check whether the recharge amount is positive
        if (rechargeAmount <= 0) {
            mOlaClient.postFailureOnMainThread(weakCallback.get(), new OlaResponse(625,
                    "", 691, null));
            return;
        }
        // Check whether the user is logged in
        if (TextUtils.isEmpty(mOlaClient.getSessionInfo().getAccessToken())
                && TextUtils.isEmpty(mOlaClient.getEncryptedId())) {
            mOlaClient.postFailureOnMainThread(weakCallback.get(), new OlaResponse(630,
                    "The user is either not logged in or the access token is corrupted. "
                            + "Log the user in again.", 691,
                    null));
            return;
        }
        // Set expiry to 0 so that in-case some error occurs
        // during the server call.
        mOlaClient.setBillExpiryTime(0);
        // Construct the server params
        promoCode = TextUtils.isEmpty(promoCode) ? "" : promoCode;
        final OlaMoneyRequest request;
        Gson gson = new Gson();
        Type type = new TypeToken<HashMap<String, Object>>(){}.getType();
        // Gson returns null for a null debitBill, so the map in the request is then null. A
        // debitBill that is not valid JSON throws out of this method before any request is made or
        // any callback is posted.
        HashMap<String, Object> hashMap = gson.fromJson(debitBill, type);
        // The bill type is "outstanding" only when debitBill is null. An empty string is still
        // sent as "direct".
        BillForRepaymentRequest params = new BillForRepaymentRequest(hashMap,
                rechargeAmount, promoCode,
                mOlaClient.getSessionInfo().isThisCabsApp()
                        ? "ocandroidapp"
                        : "omandroidapp",
                debitBill == null ? "outstanding" : "direct");
        final OlaMoneyRequest.Builder builder = new OlaMoneyRequest.Builder()
                .setUrl(SERVER_URL + "/v1" + PAYU_BILL_FOR_TYPE)
                .setMethod(Request.Method.POST)
                .addPostBody(parseObject(params, BillForRepaymentRequest.class))
                .addHeader("Authorization", "Bearer "
                        + mOlaClient.getSessionInfo().getAccessToken())
                .addHeader("X-Auth-Key",
                        mOlaClient.getEncryptedId() != null
                                ? URLEncoder.encode(mOlaClient.getEncryptedId())
                                : "");

        // Attach the flow ID, if any
        if (!TextUtils.isEmpty(mOlaClient.getSessionId())) {
            builder.addHeader("X-Flow-Id", mOlaClient.getSessionId());
        }
        // The signature header is sent only when a non-empty signature is given.
        if (!TextUtils.isEmpty(signature)) {
            builder.addHeader("signature", signature);
        }
        request = builder.build();
        // Perform the network request
        mOlaClient.makeAsyncServerCall(request, new OlaHttpCallback() {
            @Override
            public void onFailure(Reader errorReader, Throwable error) throws IOException {
                ErrorResponse errorResponse = null;
                if (errorReader != null) {
                    try {
                        errorResponse = parseResults(errorReader, ErrorResponse.class);
                    } catch (OlaJsonParseException e) {
                    }
                    errorReader.close();
                }
                // Inform the caller that the call failed
                int code = 605;
                if (error instanceof NoConnectionError) {
                    code = 637;
                }

                mOlaClient.postFailureOnMainThread(weakCallback.get(), new OlaResponse(code, "",
                        691, errorResponse));
                OlaLog.e(TAG, "", error);
            }

            @Override
            public void onResponse(Reader response) throws IOException {
                if (response != null) {
                    try {
                        GetBillResponse getBillResponse = parseResults(response, GetBillResponse.class);
                        if (getBillResponse != null) {
                            // Set new bill expiry time, 20 minutes from now
                            mOlaClient.setBillExpiryTime(System.currentTimeMillis()
                                    + (20 * 60 * 1000L));
                            // Inform caller
                            mOlaClient.postSuccessOnMainThread(weakCallback.get(),
                                    new OlaResponse(777,
                                            "", 691,
                                            getBillResponse));
                        } else {
                            // Inform caller that call failed
                            mOlaClient.postFailureOnMainThread(weakCallback.get(),
                                    new OlaResponse(600,
                                            "", 691, null));
                        }
                    } catch (OlaJsonParseException | IOException e) {
                        // Inform caller that the call failed
                        mOlaClient.postFailureOnMainThread(weakCallback.get(),
                                new OlaResponse(600,
                                        e.getMessage(), 691, null));
                        response.close();
                        OlaLog.e(TAG, "", e);
                    }
                } else {
                    // Inform caller that the call failed
                    mOlaClient.postFailureOnMainThread(weakCallback.get(),
                            new OlaResponse(605,
                                    "", 691, null));
                }
            }
        });
    }
}
