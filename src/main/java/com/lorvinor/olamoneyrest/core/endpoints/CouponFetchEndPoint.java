/*
 * Requests coupons from the server for a transaction type, optionally narrowed by service payment
 * type and operator, and reports the outcome to a caller's callback. fetch first checks that the
 * weakly held callback still exists and that the client session has an access token. It then
 * builds a JSON body and a bearer-authorized POST request and hands it to the client's
 * asynchronous call. The anonymous HTTP callback turns transport errors, missing bodies, parse
 * errors and non-success statuses into failure responses. A response whose status is "success"
 * becomes a success response carrying the parsed body, and every outcome is posted through the
 * client onto the main thread.
 */
package com.lorvinor.olamoneyrest.core.endpoints;

import android.text.TextUtils;

import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaHttpCallback;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.core.endpoints.exceptions.OlaJsonParseException;
import com.lorvinor.olamoneyrest.models.VolleyTag;
import com.lorvinor.olamoneyrest.models.responses.CouponFetchResponse;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.utils.OlaLog;

import java.io.IOException;
import java.io.Reader;
import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

class CouponFetchEndPoint extends Endpoint {

    private static final String COUPON_FETCH_ENDPOINT = "/coupon/fetch";
    private static final String TRANSACTION_TYPE_PARAM = "transactionType";
    private static final String SERVICE_PAYMENT_TYPE_PARAM = "servicePaymentType";
    private static final String OPERATOR_TYPE_PARAM = "operator";

    /**
     * Values callers can pass as the transaction type; fetch sends whatever string it receives
     * without checking it against these.
     */
    public static final String TRANSACTION_TYPE_CREDIT = "credit";
    public static final String TRANSACTION_TYPE_DEBIT = "debit";

    private static final String TAG = "GetBalanceEndpoint";

    /**
     * Supplies the session token, request execution and main-thread posting; set once in the
     * constructor and never null afterwards.
     */
    private OlaClient mOlaClient;

    /**
     * Rejects a null client up front so fetch can dereference mOlaClient without further checks.
     */
    CouponFetchEndPoint(OlaClient inOlaClient) throws IllegalArgumentException {
        if (null == inOlaClient) {
            throw new IllegalArgumentException(
                    "One or more fields that you passed while constructing this endpoint was null or invalid. Please correct and try again."
            );
        }
        this.mOlaClient = inOlaClient;
    }

    void fetch(String inTransactionType, String servicePaymentType, String operator, final WeakReference<OlaMoneyCallback> inCallback, VolleyTag inVolleyTag) {

        // If the callback has already been collected there is nobody to notify, so no request is
        // made at all.
        if (inCallback.get() == null) {
            return;
        }

        // Without a token the request could not carry a usable Authorization header, so the caller
        // gets failure code 630 at once, with no network call.
        if (TextUtils.isEmpty(this.mOlaClient.getSessionInfo().getAccessToken())) {
            this.mOlaClient.postFailureOnMainThread(
                    inCallback.get(),
                    new OlaResponse(
                            630,
                            "The user is either not logged in or the access token is corrupted. Log the user in again.",
                            209,
                            null
                    )
            );
            return;
        }

        JSONObject jsonObject = new JSONObject();

        try {
            // transactionType is always put, even when empty; org.json's put with a null value
            // removes the key, so a null type leaves it out of the body.
            jsonObject.put(TRANSACTION_TYPE_PARAM, inTransactionType);
            // Optional fields are sent only when non-empty, so fetch("debit", "", null, ...)
            // yields a body of just {"transactionType":"debit"}.
            if(!TextUtils.isEmpty(servicePaymentType)) {
                jsonObject.put(SERVICE_PAYMENT_TYPE_PARAM, servicePaymentType);
            }
            if(!TextUtils.isEmpty(operator)) {
                jsonObject.put(OPERATOR_TYPE_PARAM, operator);
            }
        } catch (JSONException ignore) {
        }

        // method 1 is POST
        OlaMoneyRequest olaMoneyRequest = new OlaMoneyRequest.Builder()
                .setUrl(Endpoint.SERVER_URL + "/v1" + COUPON_FETCH_ENDPOINT)
                .setMethod(1)
                .addPostBody(jsonObject.toString())
                .addHeader("Authorization", "Bearer " + this.mOlaClient.getSessionInfo().getAccessToken())
                .build();

        // The tag is optional; a null tag leaves the request untagged.
        if (inVolleyTag != null) {
            olaMoneyRequest.setTag(inVolleyTag);
        }

        this.mOlaClient.makeAsyncServerCall(olaMoneyRequest, new OlaHttpCallback() {
            @Override
            public void onFailure(Reader inErrorResponseReader, Throwable inThrowable) throws IOException {

                // Any transport failure maps to the same code 605 response used for a missing
                // body, and the throwable is only logged, not passed to the caller.
                CouponFetchEndPoint.this.mOlaClient.postFailureOnMainThread(
                        inCallback.get(),
                        new OlaResponse(
                                605,
                                "",
                                209,
                                null
                        )
                );
                OlaLog.d(TAG, "", inThrowable);
                // The error body is never read, only closed when present.
                if (inErrorResponseReader != null) {
                    inErrorResponseReader.close();
                }
            }

            @Override
            public void onResponse(Reader inResponseReader) throws IOException {
                // A missing body is treated like a transport failure, so the caller sees code 605.
                if (inResponseReader == null) {
                    CouponFetchEndPoint.this.mOlaClient.postFailureOnMainThread(
                            inCallback.get(),
                            new OlaResponse(
                                    605,
                                    "",
                                    209,
                                    null
                            )
                    );
                    return;
                }


                try {
                    CouponFetchResponse olaResponse = Endpoint.
                            parseResults(inResponseReader, CouponFetchResponse.class);

                    // Only a parsed response whose status is exactly "success" counts; a null
                    // parse result or any other status, such as "failed", goes to code 600 without
                    // the body.
                    if (olaResponse != null && "success".equals(olaResponse.status)) {
                        CouponFetchEndPoint.this.mOlaClient.postSuccessOnMainThread(
                                inCallback.get(),
                                new OlaResponse(
                                        777,
                                        "",
                                        209,
                                        olaResponse
                                )
                        );
                    } else {
                        CouponFetchEndPoint.this.mOlaClient.postFailureOnMainThread(
                                inCallback.get(),
                                new OlaResponse(
                                        600,
                                        "",
                                        209,
                                        null
                                )
                        );
                    }
                } catch (OlaJsonParseException | IOException ex) {
                    // Parse and read errors also use code 600 but pass the exception message as
                    // the response text, and the reader is closed on this path.
                    CouponFetchEndPoint.this.mOlaClient.postFailureOnMainThread(
                            inCallback.get(),
                            new OlaResponse(
                                    600,
                                    ex.getMessage(),
                                    209,
                                    null
                            )
                    );
                    inResponseReader.close();
                }
            }
        });
    }
}
