/*
 * Reads and changes a user's global payment limits on the server. getPaymentLimit fetches all
 * limits, and updatePaymentLimit submits a transaction count and amount for a type. validateOtp
 * and resendOtp send a reference id under the same intermediate-reference key, the first together
 * with an OTP. Every method checks the session's access token first, then sends a JSON body with a
 * bearer header asynchronously through the client. Network errors go to the inherited
 * parseFailure. Tags 743 to 746, one per method, mark which call a result belongs to.
 */
package com.lorvinor.olamoneyrest.core.endpoints;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaHttpCallback;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.PaymentLimitsResponse;
import com.lorvinor.olamoneyrest.models.responses.ValidatePaymentLimitOtp;

import java.io.Reader;
import java.lang.ref.WeakReference;

class PaymentLimitsEndpoint extends Endpoint {
    /**
     * All four paths sit under /v1 on the same server, and each method sends its request with the
     * same method value, 1.
     */
    private static final String GET_PAYMENT_LIMIT_ENDPOINT = "/user/global/getLimit";
    private static final String VALIDATE_PAYMENT_LIMIT_ENDPOINT = "/user/global/validateLimit";
    private static final String SET_PAYMENT_LIMIT_ENDPOINT = "/user/global/setLimit";
    private static final String RESEND_OTP_PAYMENT_LIMIT_ENDPOINT = "/user/global/resendOtp";

    private OlaClient mOlaClient;

    PaymentLimitsEndpoint(OlaClient olaClient) throws IllegalArgumentException {

        if (olaClient == null) {
            throw new IllegalArgumentException("One or more fields that you passed while constructing this endpoint was null or invalid. Please correct and try again.");
        }

        mOlaClient = olaClient;
    }

    /**
     * Results carry tag 743. This is the only method here that accepts a null wCallback, passing
     * null on to the client instead. Its not-logged-in failure uses 605 with no message, where the
     * other three use 630 with text.
     */
    void getPaymentLimit(final WeakReference<OlaMoneyCallback> wCallback) {

        if (TextUtils.isEmpty(mOlaClient.getSessionInfo().getAccessToken())) {
            mOlaClient.postFailureOnMainThread(wCallback == null ? null : wCallback.get(),
                    new OlaResponse(605, null, 743, null));
            return;
        }

        // The body asks for limits of type "all", so the caller cannot choose a single type
        // through this method.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("type", "all");

        final OlaMoneyRequest request = new OlaMoneyRequest.Builder()
                .setUrl(SERVER_URL + "/v1" + GET_PAYMENT_LIMIT_ENDPOINT)
                .setMethod(1)
                .addHeader("Authorization", "Bearer " + mOlaClient
                        .getSessionInfo().getAccessToken())
                .addPostBody(jsonObject.toString())
                .build();

        mOlaClient.makeAsyncServerCall(request, new OlaHttpCallback() {
            @Override
            public void onFailure(Reader errorResponseReader, Throwable t) {
                parseFailure(errorResponseReader, t, mOlaClient, 743,
                        wCallback, request);
            }

            @Override
            public void onResponse(Reader responseReader) {
                PaymentLimitsResponse response = parseResults(responseReader, PaymentLimitsResponse.class,
                        mOlaClient, 743, wCallback);

                // A null parse result posts nothing from here; a non-null one is passed on whole
                // as the success payload.
                if (response != null) {
                    mOlaClient.postSuccessOnMainThread(wCallback == null ? null : wCallback.get(),
                            new OlaResponse(777, "", 743, response));
                }
            }
        });
    }


    /**
     * Results carry tag 744. get() is called on wCallback directly, so the reference itself must
     * be non-null; a cleared callback makes the method return without posting.
     */
    void validateOtp(String otp, long paymentLimitReferenceId, final WeakReference<OlaMoneyCallback> wCallback) {

        if (wCallback.get() == null) {
            return;
        }

        if (TextUtils.isEmpty(mOlaClient.getSessionInfo().getAccessToken())) {
            mOlaClient.postFailureOnMainThread(wCallback.get(), new OlaResponse(630, "The user is either not logged in or the access token is corrupted. Log the user in again.",
                    744, null));
            return;
        }

        JsonObject jsonObject = new JsonObject();
        // The reference id is sent as a JSON number and the otp as a string. Gson's addProperty
        // turns a null otp into a JSON null value.
        jsonObject.addProperty("user_global_limit_intermediate_reference_id", paymentLimitReferenceId);
        jsonObject.addProperty("otp", otp);

        final OlaMoneyRequest request = new OlaMoneyRequest.Builder()
                .setUrl(SERVER_URL + "/v1" + VALIDATE_PAYMENT_LIMIT_ENDPOINT)
                .setMethod(1)
                .addHeader("Authorization", "Bearer " + mOlaClient
                        .getSessionInfo().getAccessToken())
                .addPostBody(jsonObject.toString())
                .build();

        mOlaClient.makeAsyncServerCall(request, new OlaHttpCallback() {
            @Override
            public void onFailure(Reader errorResponseReader, Throwable t) {
                parseFailure(errorResponseReader, t, mOlaClient, 744,
                        wCallback, request);
            }

            @Override
            public void onResponse(Reader responseReader) {
                // The OTP reply is parsed as PaymentLimitsResponse, the same type getPaymentLimit
                // uses, and is handed over whole on success.
                PaymentLimitsResponse response = parseResults(responseReader,
                        PaymentLimitsResponse.class, mOlaClient,
                        744, wCallback);

                if (response != null) {
                    mOlaClient.postSuccessOnMainThread(wCallback.get(), new OlaResponse(777, "",
                            744, response));
                }
            }
        });
    }

    /**
     * Results carry tag 745. The body holds only the reference id, under the same key that
     * validateOtp uses.
     */
    void resendOtp(long referenceId, final WeakReference<OlaMoneyCallback> wCallback) {
        if (wCallback.get() == null) {
            return;
        }

        if (TextUtils.isEmpty(mOlaClient.getSessionInfo().getAccessToken())) {
            mOlaClient.postFailureOnMainThread(wCallback.get(),
                    new OlaResponse(630, "The user is either not logged in or the access token is corrupted. Log the user in again.",
                            745, null));
            return;
        }

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("user_global_limit_intermediate_reference_id", referenceId);

        final OlaMoneyRequest request = new OlaMoneyRequest.Builder()
                .setUrl(SERVER_URL + "/v1" + RESEND_OTP_PAYMENT_LIMIT_ENDPOINT)
                .setMethod(1)
                .addHeader("Authorization", "Bearer " +
                        mOlaClient.getSessionInfo().getAccessToken())
                .addPostBody(jsonObject.toString())
                .build();

        mOlaClient.makeAsyncServerCall(request, new OlaHttpCallback() {
            @Override
            public void onFailure(Reader errorResponseReader, Throwable t) {
                parseFailure(errorResponseReader, t, mOlaClient, 745, wCallback,
                        request);
            }

            @Override
            public void onResponse(Reader responseReader) {
                // Any successful call counts as success: the reader is not parsed and the result
                // carries no payload.
                mOlaClient.postSuccessOnMainThread(wCallback.get(), new OlaResponse(777, "", 745, null));
            }
        });
    }


    /**
     * Results carry tag 746. Note the parameter order, count first and amount second. They map to
     * txn_count and txn_limit in the body, beside the paymentType as "type".
     */
    void updatePaymentLimit(long numberOfTransactions, long transactionAmount, String paymentType, final WeakReference<OlaMoneyCallback> wCallback) {

        if (wCallback.get() == null) {
            return;
        }

        if (TextUtils.isEmpty(mOlaClient.getSessionInfo().getAccessToken())) {
            mOlaClient.postFailureOnMainThread(wCallback.get(),
                    new OlaResponse(630, "The user is either not logged in or the access token is corrupted. Log the user in again.",
                            746, null));
            return;
        }

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("type", paymentType);
        jsonObject.addProperty("txn_limit", transactionAmount);
        jsonObject.addProperty("txn_count", numberOfTransactions);

        final OlaMoneyRequest request = new OlaMoneyRequest.Builder()
                .setUrl(SERVER_URL + "/v1" + SET_PAYMENT_LIMIT_ENDPOINT)
                .setMethod(1)
                .addHeader("Authorization", "Bearer " + mOlaClient
                        .getSessionInfo().getAccessToken())
                .addPostBody(jsonObject.toString())
                .build();

        mOlaClient.makeAsyncServerCall(request, new OlaHttpCallback() {
            @Override
            public void onFailure(Reader errorResponseReader, Throwable t) {
                parseFailure(errorResponseReader, t, mOlaClient, 746,
                        wCallback, request);
            }

            @Override
            public void onResponse(Reader responseReader) {
                // The reply is parsed as ValidatePaymentLimitOtp, whose referenceId decides the
                // outcome below.
                ValidatePaymentLimitOtp response = parseResults(responseReader, ValidatePaymentLimitOtp.class,
                        mOlaClient, 746, wCallback);

                if (response != null) {
                    // A reply counts as success only when referenceId is positive. For example, a
                    // reply with referenceId 0 or -1 posts 605 but still attaches the parsed
                    // reply, so the caller can inspect it.
                    if (response.referenceId > 0) {
                        mOlaClient.postSuccessOnMainThread(wCallback.get(), new OlaResponse(777, "",
                                746, response));
                    } else {
                        mOlaClient.postFailureOnMainThread(wCallback.get(),
                                new OlaResponse(605, "", 746, response));
                    }
                }
            }
        });
    }
}
