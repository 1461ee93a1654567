/*
 * Sends the charge, user-debit, status-polling and payment-breakup POST requests to the server and
 * reports each outcome to a weakly held OlaMoneyCallback. Each request method runs the same steps
 * in order: it returns silently if the callback has been collected, then rejects missing input,
 * then requires an access token or an encrypted id. It then builds an OlaMoneyRequest with Bearer
 * and X-Auth-Key headers and hands it to the OlaClient for asynchronous execution. An anonymous
 * OlaHttpCallback parses the reply into a response model and posts success (777) or a failure
 * status through the client onto the main thread, tagged with a fixed or caller-given request
 * code. The only shared state is the OlaClient passed to the constructor, whose session info,
 * encrypted id and session id are read on every call.
 */
package com.lorvinor.olamoneyrest.core.endpoints;

import android.text.TextUtils;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaHttpCallback;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.core.endpoints.exceptions.OlaJsonParseException;
import com.lorvinor.olamoneyrest.models.ExternalMerchantPaymentBreakup;
import com.lorvinor.olamoneyrest.models.VolleyTag;
import com.lorvinor.olamoneyrest.models.responses.ChargeResponse;
import com.lorvinor.olamoneyrest.models.responses.DebitPaymentResponse;
import com.lorvinor.olamoneyrest.models.responses.ErrorResponse;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.utils.OlaLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;

/**
 * SERVER_URL and the static parseResults, which turns a Reader into a model object or throws
 * OlaJsonParseException, are reached through Endpoint.
 */
class ChargeEndpoint extends Endpoint {

    /**
     * Each path is appended to SERVER_URL after a version segment. CHARGE_ENDPOINT goes under /v4
     * and the other four under /v5, so polling posts to SERVER_URL + "/v5/debitstatus".
     */
    private static final String CHARGE_ENDPOINT = "/debit";
    private static final String CHARGE_POLLING_ENDPOINT = "/debitstatus";
    private static final String DIRECT_CHARGE_ENDPOINT = "/directdebitstatus";
    private static final String DEBIT_ENDPOINT = "/userdebit";
    private static final String BREAKUP_ENDPOINT = "/handleDebitBill";
    private static final String TAG = "ChargeEndpoint";

    /**
     * Assigned once in the constructor and never null afterwards. Every request reads its token,
     * encrypted id and session id from here, and every result is posted back through it.
     */
    private OlaClient mOlaClient;

    /**
     * Rejecting a null client here lets every later method dereference mOlaClient without its own
     * check.
     */
    ChargeEndpoint(OlaClient olaClient) throws IllegalArgumentException {
        if(olaClient == null) {
            throw new IllegalArgumentException("One or more fields that you passed while constructing this endpoint was null or invalid. Please correct and try again.");
        } else {
            mOlaClient = olaClient;
        }
    }

    /**
     * Posts the bill text unchanged as the body of the /v4 charge call and reports every outcome
     * with request code 110. Unlike the /v5 calls, it sends no X-Flow-Id header.
     */
    void chargeXAmount(String bill, final WeakReference<OlaMoneyCallback> wCallback) throws IllegalArgumentException,
            IllegalStateException{

        // If the callback has already been collected, nothing waits for the result, so no request
        // is made. wCallback itself must be non-null, because get() is called on it directly.
        if(wCallback.get() == null)
            return;

        // A null or empty bill posts 625 before any credential check or network work.
        if(bill == null || bill.isEmpty()) {
            mOlaClient.postFailureOnMainThread(wCallback.get(), new OlaResponse(625,
                    "", 110, null));
            return;
        }

        // The encrypted id is URL-encoded because it travels in a header, and a null id becomes an
        // empty key. At least one credential is needed: an empty token with an id present passes,
        // while both empty posts 630.
        String xAuthKey = mOlaClient.getEncryptedId() != null ? URLEncoder.encode(mOlaClient.getEncryptedId()) : "";
        if (TextUtils.isEmpty(mOlaClient.getSessionInfo().getAccessToken()) && TextUtils.isEmpty(xAuthKey)) {
            mOlaClient.postFailureOnMainThread(wCallback.get(), new OlaResponse(630,
                    "The user is either not logged in or the access token is corrupted. Log the user in again.", 110, null));
            return;
        }

        OlaMoneyRequest request = new OlaMoneyRequest.Builder()
                .setUrl(SERVER_URL + "/v4" + CHARGE_ENDPOINT)
                .setMethod(Request.Method.POST)
                .addPostBody(bill)
                .addHeader("Authorization", "Bearer " +
                        mOlaClient.getSessionInfo().getAccessToken())
                .addHeader("X-Auth-Key", xAuthKey)
                .build();

        // The anonymous callback calls wCallback.get() again when the result arrives, rather than
        // reusing the reference checked above.
        mOlaClient.makeAsyncServerCall(request, new OlaHttpCallback() {

            @Override
            public void onFailure(Reader errorResponseReader, Throwable t) throws IOException {
                // Every failure, including a lost connection, maps to 605 with an empty message.
                // The error body is closed without being read.
                mOlaClient.postFailureOnMainThread(wCallback.get(), new OlaResponse(605,
                        "", 110, null));
                OlaLog.d(TAG, "", t);
                if(errorResponseReader != null)
                    errorResponseReader.close();
            }

            @Override
            public void onResponse(Reader responseReader) throws IOException {
                // A success with no body reader is reported as 605, the same status as a transport
                // failure.
                if(responseReader == null) {
                    mOlaClient.postFailureOnMainThread(wCallback.get(), new OlaResponse(
                            605, "",
                            110, null));
                } else {
                    try {
                        // The body is buffered into one string because it is used twice: it is
                        // parsed into ChargeResponse and also becomes the message of the 777
                        // success response. readLine drops line breaks, so the two lines {"a": and
                        // 1} are joined into {"a":1} before parsing.
                        BufferedReader breader = new BufferedReader(responseReader);
                        StringBuilder builder = new StringBuilder();
                        String tmpStr;
                        while (null != (tmpStr = breader.readLine())) {
                            builder.append(tmpStr);
                        }
                        ChargeResponse oResponse = Endpoint.parseResults(new StringReader(builder.toString()), ChargeResponse.class);
                        // A null parse result posts 600 with an empty message. The catch below
                        // also posts 600, but it carries the exception text.
                        if (oResponse != null)
                            mOlaClient.postSuccessOnMainThread(wCallback.get(),
                                    new OlaResponse(777, builder.toString(),
                                            110, oResponse));
                        else
                            mOlaClient.postFailureOnMainThread(wCallback.get(),
                                    new OlaResponse(600, "",
                                            110, null));
                    } catch (OlaJsonParseException | IOException e) {
                        mOlaClient.postFailureOnMainThread(wCallback.get(),
                                new OlaResponse(600, e.getMessage(),
                                        110, null));
                        responseReader.close();
                        OlaLog.d(TAG, "", e);
                    }
                }
            }
        });

    }

    /**
     * Wraps the bill and action into one JSON body for the /v5 user-debit call and adds the
     * session id as X-Flow-Id, plus an optional signature header. Every outcome is reported with
     * request code 235.
     */
    void debit(String bill, String action, String checkSum, final WeakReference<OlaMoneyCallback> wCallback)
            throws IllegalArgumentException, IllegalStateException{

        if(wCallback.get() == null)
            return;

        String xAuthKey = mOlaClient.getEncryptedId() != null ? URLEncoder.encode(mOlaClient.getEncryptedId()) : "";
        if (TextUtils.isEmpty(mOlaClient.getSessionInfo().getAccessToken()) && TextUtils.isEmpty(xAuthKey)) {
            mOlaClient.postFailureOnMainThread(wCallback.get(), new OlaResponse(630,
                    "The user is either not logged in or the access token is corrupted. Log the user in again.", 235, null));
            return;
        }
        // bill is parsed and added as a JSON element, not as a string, so it must be well-formed
        // JSON; otherwise Gson throws an unchecked exception to the caller before any request is
        // made. For bill {"amt":10} and action pay, the body is
        // {"bill":{"amt":10},"action":"pay"}.
        JsonObject debitBody = new JsonObject();
        debitBody.add("bill", new JsonParser().parse(bill));
        debitBody.addProperty("action", action);
        OlaMoneyRequest.Builder requestBuilder =  new OlaMoneyRequest.Builder()
                .setUrl(SERVER_URL + "/v5" + DEBIT_ENDPOINT)
                .setMethod(Request.Method.POST)
                .addPostBody(debitBody.toString())
                .addHeader("Authorization", "Bearer " +
                        mOlaClient.getSessionInfo().getAccessToken())
                .addHeader("X-Auth-Key", xAuthKey)
                .addHeader("X-Flow-Id", mOlaClient.getSessionId());
        // The signature header is added only for a non-empty checkSum, so both null and "" leave
        // it out.
        if(!TextUtils.isEmpty(checkSum)){
            requestBuilder.addHeader("signature", checkSum);
        }
        OlaMoneyRequest request = requestBuilder.build();
        mOlaClient.makeAsyncServerCall(request, new OlaHttpCallback() {

            @Override
            public void onFailure(Reader errorResponseReader, Throwable t) throws IOException {
                // A NoConnectionError posts 637 with an empty message and skips the logging and
                // closing done in the else branch.
                if(isClientError(errorResponseReader, t)){
                    mOlaClient.postFailureOnMainThread(wCallback.get(), new OlaResponse(637,
                            "", 235, null));
                } else {
                    // The server's message is forwarded when the error body parses as
                    // ErrorResponse. A missing body, a parse exception or a null result leaves the
                    // message empty, and 605 is posted in every case.
                    String errorMsg = "";
                    if(errorResponseReader != null){
                        try {
                            ErrorResponse response = Endpoint.parseResults(errorResponseReader, ErrorResponse.class);
                            if(response != null) {
                                errorMsg = response.message;
                            }
                        } catch (OlaJsonParseException e) {
                            errorMsg = "";
                        }

                    }
                    mOlaClient.postFailureOnMainThread(wCallback.get(), new OlaResponse(605,
                            errorMsg, 235, null));
                    OlaLog.d(TAG, "", t);
                    if(errorResponseReader != null)
                        errorResponseReader.close();
                }
            }

            @Override
            public void onResponse(Reader responseReader) throws IOException {
                if(responseReader == null) {
                    mOlaClient.postFailureOnMainThread(wCallback.get(), new OlaResponse(605,
                            "", 235, null));
                } else {
                    try {
                        // The stream is parsed directly because the success message stays empty
                        // here and the raw text is not needed.
                        DebitPaymentResponse oResponse = Endpoint.parseResults(responseReader, DebitPaymentResponse.class);
                        if (oResponse != null)
                            mOlaClient.postSuccessOnMainThread(wCallback.get(),
                                    new OlaResponse(777, "", 235, oResponse));
                        else
                            mOlaClient.postFailureOnMainThread(wCallback.get(),
                                    new OlaResponse(600, "", 235, null));
                    } catch (OlaJsonParseException | IOException e) {
                        mOlaClient.postFailureOnMainThread(wCallback.get(), new OlaResponse(600,
                                e.getMessage(), 235, null));
                        responseReader.close();
                        OlaLog.d(TAG, "", e);
                    }
                }
            }
        });
    }

    /**
     * Polls the status of a charge by posting jsonBill unchanged to /v5/debitstatus and parsing
     * the reply as DebitPaymentResponse. Every OlaResponse it posts, from the input check to the
     * final parse, carries the caller's requestCode instead of a fixed one.
     */
    void getChargeStatus(String jsonBill, final WeakReference<OlaMoneyCallback> wCallback,
                         int requestCode, VolleyTag volleyTag)
            throws IllegalArgumentException, IllegalStateException{
        if(wCallback.get() == null)
            return;

        // A null or empty bill posts 625 before the credentials are checked.
        if(jsonBill == null || jsonBill.isEmpty()){
            mOlaClient.postFailureOnMainThread(wCallback.get(), new OlaResponse(625,
                    "",requestCode, null));
            return;
        }

        String xAuthKey = mOlaClient.getEncryptedId() != null ? URLEncoder.encode(mOlaClient.getEncryptedId()) : "";
        if (TextUtils.isEmpty(mOlaClient.getSessionInfo().getAccessToken()) && TextUtils.isEmpty(xAuthKey)) {
            mOlaClient.postFailureOnMainThread(wCallback.get(), new OlaResponse(630,
                    "The user is either not logged in or the access token is corrupted. Log the user in again.", requestCode, null));
            return;
        }

        OlaMoneyRequest request = new OlaMoneyRequest.Builder()
                .setUrl(SERVER_URL + "/v5" + CHARGE_POLLING_ENDPOINT)
                .setMethod(Request.Method.POST)
                .addPostBody(jsonBill)
                .addHeader("Authorization", "Bearer " +
                        mOlaClient.getSessionInfo().getAccessToken())
                .addHeader("X-Auth-Key", xAuthKey)
                .addHeader("X-Flow-Id", mOlaClient.getSessionId())
                .build();
        // The caller's tag is set after build(), on the same object that is then passed to
        // makeAsyncServerCall. getPaymentBreakup does the same, and the other methods set no tag.
        request.setTag(volleyTag);

        mOlaClient.makeAsyncServerCall(request, new OlaHttpCallback() {

            @Override
            public void onFailure(Reader errorResponseReader, Throwable t) throws IOException {
                // This method has no client-error split, so a lost connection is reported as 605
                // like any other failure.
                mOlaClient.postFailureOnMainThread(wCallback.get(), new OlaResponse(605,
                        "", requestCode, null));
                OlaLog.d(TAG, "", t);
                if(errorResponseReader != null)
                    errorResponseReader.close();
            }

            @Override
            public void onResponse(Reader responseReader) throws IOException {
                if(responseReader == null) {
                    mOlaClient.postFailureOnMainThread(wCallback.get(), new OlaResponse(605,
                            "", requestCode, null));
                } else {
                    try {
                        // A parsed reply posts 777 with an empty message. A null result posts 600,
                        // and a parse or read exception posts 600 carrying the exception text.
                        DebitPaymentResponse oResponse = Endpoint.parseResults(responseReader, DebitPaymentResponse.class);
                        if (oResponse != null)
                            mOlaClient.postSuccessOnMainThread(wCallback.get(),
                                    new OlaResponse(777, "", requestCode, oResponse));
                        else
                            mOlaClient.postFailureOnMainThread(wCallback.get(),
                                    new OlaResponse(600, "", requestCode, null));
                    } catch (OlaJsonParseException | IOException e) {
                        mOlaClient.postFailureOnMainThread(wCallback.get(), new OlaResponse(600,
                                e.getMessage(), requestCode, null));
                        responseReader.close();
                        OlaLog.d(TAG, "", e);
                    }
                }
            }
        });
    }

    /**
     * Checks a direct charge by transaction id on /v5/directdebitstatus and reports every outcome
     * with the fixed request code 236.
     */
    void getDirectChargeStatus(String pollingBill, String txnId, final WeakReference<OlaMoneyCallback> wCallback)
            throws IllegalArgumentException, IllegalStateException{
        if(wCallback.get() == null)
            return;

        // Both inputs are required, and a null or empty value in either one posts 625 with no
        // request made.
        if(pollingBill == null || pollingBill.isEmpty() || txnId == null || txnId.isEmpty()){
            mOlaClient.postFailureOnMainThread(wCallback.get(), new OlaResponse(625,
                    "",236, null));
            return;
        }

        String xAuthKey = mOlaClient.getEncryptedId() != null ? URLEncoder.encode(mOlaClient.getEncryptedId()) : "";
        if (TextUtils.isEmpty(mOlaClient.getSessionInfo().getAccessToken()) && TextUtils.isEmpty(xAuthKey)) {
            mOlaClient.postFailureOnMainThread(wCallback.get(), new OlaResponse(630,
                    "The user is either not logged in or the access token is corrupted. Log the user in again.", 236, null));
            return;
        }

        // As in debit, pollingBill must be valid JSON and is embedded as a JSON element beside the
        // string txn_id. For example, bill {"amt":10} and txnId T1 give
        // {"bill":{"amt":10},"txn_id":"T1"}.
        JsonObject pollingBody = new JsonObject();
        pollingBody.add("bill", new JsonParser().parse(pollingBill));
        pollingBody.addProperty("txn_id", txnId);
        OlaMoneyRequest request = new OlaMoneyRequest.Builder()
                .setUrl(SERVER_URL + "/v5" + DIRECT_CHARGE_ENDPOINT)
                .setMethod(Request.Method.POST)
                .addPostBody(pollingBody.toString())
                .addHeader("Authorization", "Bearer " +
                        mOlaClient.getSessionInfo().getAccessToken())
                .addHeader("X-Auth-Key", xAuthKey)
                .addHeader("X-Flow-Id", mOlaClient.getSessionId())
                .build();

        mOlaClient.makeAsyncServerCall(request, new OlaHttpCallback() {

            @Override
            public void onFailure(Reader errorResponseReader, Throwable t) throws IOException {
                // Every failure, including a lost connection, posts 605 with an empty message,
                // after which the error body is closed.
                mOlaClient.postFailureOnMainThread(wCallback.get(), new OlaResponse(
                        605, "",
                        236, null));
                OlaLog.d(TAG, "", t);
                if(errorResponseReader != null)
                    errorResponseReader.close();
            }

            @Override
            public void onResponse(Reader responseReader) throws IOException {
                if(responseReader == null) {
                    mOlaClient.postFailureOnMainThread(wCallback.get(), new OlaResponse(
                            605, "",
                            236, null));
                } else {
                    try {
                        // The reply is parsed as the same DebitPaymentResponse model used by debit
                        // and getChargeStatus.
                        DebitPaymentResponse oResponse = Endpoint.parseResults(responseReader, DebitPaymentResponse.class);
                        if (oResponse != null)
                            mOlaClient.postSuccessOnMainThread(wCallback.get(),
                                    new OlaResponse(777, "",
                                            236, oResponse));
                        else
                            mOlaClient.postFailureOnMainThread(wCallback.get(),
                                    new OlaResponse(600, "",
                                            236, null));
                    } catch (OlaJsonParseException | IOException e) {
                        mOlaClient.postFailureOnMainThread(wCallback.get(), new OlaResponse(
                                600, e.getMessage(),
                                236, null));
                        responseReader.close();
                        OlaLog.d(TAG, "", e);
                    }
                }
            }
        });
    }

    /**
     * Requests the payment breakup for billingData from /v5/handleDebitBill and reports every
     * outcome with request code 234. It uses the same optional signature header as debit and the
     * same caller tag as getChargeStatus, and a successful reply is parsed into
     * ExternalMerchantPaymentBreakup.
     */
    void getPaymentBreakup(String billingData, String checkSum, final WeakReference<OlaMoneyCallback> wCallback, VolleyTag volleyTag)
            throws IllegalArgumentException, IllegalStateException {
        if (wCallback.get() == null)
            return;

        // A null or empty billingData posts 625 before the credentials are checked.
        if (billingData == null || billingData.isEmpty()) {
            mOlaClient.postFailureOnMainThread(wCallback.get(), new OlaResponse(625,
                    "", 234, null));
            return;
        }

        final String xAuthKey = mOlaClient.getEncryptedId() != null ? URLEncoder.encode(mOlaClient.getEncryptedId()) : "";
        if (TextUtils.isEmpty(mOlaClient.getSessionInfo().getAccessToken()) && TextUtils.isEmpty(xAuthKey)) {
            mOlaClient.postFailureOnMainThread(wCallback.get(), new OlaResponse(630,
                    "The user is either not logged in or the access token is corrupted. Log the user in again.", 234, null));
            return;
        }

        OlaMoneyRequest.Builder requestBuilder =  new OlaMoneyRequest.Builder()
                .setUrl(SERVER_URL + "/v5" + BREAKUP_ENDPOINT)
                .setMethod(Request.Method.POST)
                .addPostBody(billingData)
                .addHeader("Authorization", "Bearer " +
                        mOlaClient.getSessionInfo().getAccessToken())
                .addHeader("X-Auth-Key", xAuthKey)
                .addHeader("X-Flow-Id", mOlaClient.getSessionId());
        // As in debit, a null or empty checkSum leaves out the signature header.
        if(!TextUtils.isEmpty(checkSum)){
            requestBuilder.addHeader("signature", checkSum);
        }
        OlaMoneyRequest request = requestBuilder.build();
        request.setTag(volleyTag);

        mOlaClient.makeAsyncServerCall(request, new OlaHttpCallback() {

            @Override
            public void onFailure(Reader errorResponseReader, Throwable t) throws IOException {
                // The split matches debit: 637 for NoConnectionError, otherwise 605 with the
                // parsed server message. Here the logging and closing below run after either
                // branch, so the error body is also closed on the 637 path.
                if(isClientError(errorResponseReader, t)){
                    mOlaClient.postFailureOnMainThread(wCallback.get(), new OlaResponse(637,
                            "", 234, null));
                } else {
                    String errorMsg = "";
                    if(errorResponseReader != null){
                        try {
                            ErrorResponse response = Endpoint.parseResults(errorResponseReader, ErrorResponse.class);
                            if(response != null) {
                                errorMsg = response.message;
                            }
                        } catch (OlaJsonParseException e) {
                            errorMsg = "";
                        }

                    }
                    mOlaClient.postFailureOnMainThread(wCallback.get(), new OlaResponse(605,
                            errorMsg, 234, null));
                }
                OlaLog.d(TAG, "", t);
                if(errorResponseReader != null)
                    errorResponseReader.close();
            }

            @Override
            public void onResponse(Reader responseReader) throws IOException {
                if (responseReader == null) {
                    mOlaClient.postFailureOnMainThread(wCallback.get(), new OlaResponse(605,
                            "", 234, null));
                } else {
                    try {
                        // A null parse result posts 600 with an empty message, while a thrown
                        // parse or read error posts 600 with its text.
                        ExternalMerchantPaymentBreakup oResponse = Endpoint.parseResults(responseReader, ExternalMerchantPaymentBreakup.class);
                        if (oResponse != null)
                            mOlaClient.postSuccessOnMainThread(wCallback.get(),
                                    new OlaResponse(777, "", 234, oResponse));
                        else
                            mOlaClient.postFailureOnMainThread(wCallback.get(),
                                    new OlaResponse(600, "", 234, null));
                    } catch (OlaJsonParseException | IOException e) {
                        mOlaClient.postFailureOnMainThread(wCallback.get(), new OlaResponse(600,
                                e.getMessage(), 234, null));
                        responseReader.close();
                        OlaLog.d(TAG, "", e);
                    }
                }
            }
        });
    }

    /**
     * Returns true only when t is Volley's NoConnectionError, so the result depends on the
     * throwable's type alone. debit and getPaymentBreakup use it to choose between 637 and 605.
     */
    boolean isClientError(Reader errorResponseReader, Throwable t) throws IOException {
        return t instanceof NoConnectionError;
    }

}
