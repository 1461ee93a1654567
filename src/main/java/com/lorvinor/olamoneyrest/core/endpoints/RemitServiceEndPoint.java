/*
 * Sends the remit calls to the remit service: a breakup for an amount, initiating a transfer to a
 * beneficiary, resending an OTP, capturing with an OTP, and querying status by bill id. Each
 * method follows one path: it drops the call when no callback reference is given, rejects it
 * through the shared OlaClient when the session has no access token, builds a JSON body or query
 * string, and hands an OlaMoneyRequest with a Bearer header to makeAsyncServerCall. Replies arrive
 * on an OlaHttpCallback, are parsed with the inherited parseResults, and are posted via
 * postSuccessOnMainThread or postFailureOnMainThread, each tagged with that method's own code from
 * 754 to 758.
 */
package com.lorvinor.olamoneyrest.core.endpoints;

import android.text.TextUtils;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaHttpCallback;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.core.endpoints.exceptions.OlaJsonParseException;
import com.lorvinor.olamoneyrest.models.responses.BareBoneResponse;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.RemitBreakupResponse;
import com.lorvinor.olamoneyrest.models.responses.RemitCaptureResponse;
import com.lorvinor.olamoneyrest.models.responses.RemitInitResponse;
import com.lorvinor.olamoneyrest.models.responses.RemitQueryStatusResponse;
import com.lorvinor.olamoneyrest.utils.OlaLog;

import java.io.IOException;
import java.io.Reader;
import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Internal class that is the toll booth for all Ola Money Remit REST calls
 *
 */
class RemitServiceEndPoint extends Endpoint{

    /**
     * Shared client that supplies the session token, the async transport and main-thread posting;
     * the constructor rejects null, and nothing here reassigns it.
     */
    private OlaClient mOlaClient;

    private static final String TAG = RemitServiceEndPoint.class.getSimpleName();

    /**
     * Each path is appended to REMIT_SERVICE_URL after a version segment: initiate uses /v2 and
     * the other four calls use /v1.
     */
    private static final String REMIT_BREAKUP = "/remit/breakup";
    private static final String REMIT_INITIATE = "/remit/initiate";
    private static final String REMIT_RESEND_OTP = "/remit/resendRemitOTP";
    private static final String REMIT_CAPTURE = "/remit/capture";
    private static final String REMIT_QUERY = "/remit/query";
    /**
     * Only this exact status in an initiate reply counts as success; the check is case-sensitive,
     * unlike resendOTP's case-insensitive "success" check.
     */
    private static final String RESPONSE_INITIATED = "INITIATED";

    /**
     * Field and query names the service expects: uniqueId goes in the capture body, while
     * uniqueBillId is used by resendOTP and queryStatus.
     */
    private static final String BENEFICIARY_ID = "beneficiaryId";
    private static final String AMOUNT_PARAM = "amount";
    private static final String NAME_PARAM = "name";
    private static final String ACCOUNT_NUMBER_PARAM = "accountNo";
    private static final String IFSC_PARAM = "ifscCode";
    private static final String UNIQUE_ID_PARAM = "uniqueId";
    private static final String UNIQUE_BILL_ID_PARAM = "uniqueBillId";
    private static final String REMARKS_PARAM = "remarks";
    private static final String OTP_PARAM = "otp";

    /**
     * Single constructor.
     *
     * @param olaClient : OlaClient to be used for the API call
     * @throws IllegalArgumentException If {@link OlaClient} passed is null
     */
    RemitServiceEndPoint(OlaClient olaClient) throws IllegalArgumentException {

        if (olaClient == null) {
            throw new IllegalArgumentException("One or more fields that you passed while constructing this endpoint was null or invalid. Please correct and try again.");
        }
        this.mOlaClient = olaClient;

    }

    /**
     * Starts a transfer and reports with code 754; the amount is echoed back as the success
     * message string, e.g. 500 becomes "500". Failures are handled inline here rather than through
     * parseFailure.
     */
    void initiate(Long beneficiaryId, final int amount, String name, String accountNumber, String ifscCode,
                  String remarks, WeakReference<OlaMoneyCallback> callback) {

        // With no WeakReference there is nobody to notify, so the call is dropped silently before
        // any network work.
        if(callback == null) {
            return;
        }

        // Checked before anything is built so no request goes out without a token; a null or empty
        // token gives an immediate 630 failure.
        if (TextUtils.isEmpty(mOlaClient.getSessionInfo().getAccessToken())) {
            mOlaClient.postFailureOnMainThread(callback.get(), new OlaResponse(630,
                    "The user is either not logged in or the access token is corrupted. Log the user in again.", 754, null));
            return;
        }

        JSONObject payload = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so a null beneficiaryId or name is
            // left out of the body rather than sent as null.
            payload.put(BENEFICIARY_ID, beneficiaryId);
            payload.put(AMOUNT_PARAM, amount);
            payload.put(NAME_PARAM, name);
            payload.put(ACCOUNT_NUMBER_PARAM, accountNumber);
            payload.put(IFSC_PARAM, ifscCode);
            // Null or empty remarks are sent as an empty string instead of being left out.
            payload.put(REMARKS_PARAM, TextUtils.isEmpty(remarks) ? "" : remarks);
        } catch (JSONException e) {
            // A JSONException is only logged; the method goes on and sends whatever fields were
            // already put.
            OlaLog.e(TAG, e.getMessage());
        }

        // The token is read from the session again for the Bearer header.
        final OlaMoneyRequest request = new OlaMoneyRequest.Builder()
                .setUrl(REMIT_SERVICE_URL + "/v2" + REMIT_INITIATE)
                .setMethod(Request.Method.POST)
                .addPostBody(payload.toString())
                .addHeader("Authorization", "Bearer " + mOlaClient.getSessionInfo().getAccessToken())
                .build();

        mOlaClient.makeAsyncServerCall(request, new OlaHttpCallback() {
            @Override
            public void onResponse(Reader responseReader) {

                // parseResults gets the client, code and callback; when it returns null, this
                // handler posts nothing further itself.
                final RemitInitResponse response = parseResults(responseReader, RemitInitResponse.class, mOlaClient,
                        754, callback);
                if (response != null) {
                    // Any other parsed status, null included, becomes a 600 failure carrying an
                    // empty string as data.
                    if (RESPONSE_INITIATED.equals(response.status)) {
                        mOlaClient.postSuccessOnMainThread(callback.get(), new OlaResponse(777,
                                String.valueOf(amount), 754, response));
                    } else {
                        mOlaClient.postFailureOnMainThread(callback.get(), new OlaResponse(600,
                                "Something went wrong", 754, ""));
                    }
                }

            }

            // Checks specific cases in order: no connection (637), timeout (640), HTTP 401 (630),
            // then HTTP 400 with a readable message (605 with the server text); anything else
            // falls through to one generic 605.
            @Override
            public void onFailure(Reader errorResponseReader, Throwable error) {

                //	Set once a specific failure has been reported; otherwise a generic one is posted
                boolean isError = false;
                // Stays -1 unless the error carried a network response; only a positive value is
                // put in front of the generic message.
                int errorCode = -1;

                // NoConnectionError and TimeoutError are both VolleyError subclasses, so they must
                // be tested before the general VolleyError branch or they would land in the
                // status-code checks.
                if (error instanceof NoConnectionError) {

                    mOlaClient.postFailureOnMainThread(callback.get(), new OlaResponse(637, "Please check your internet connection and try again", 754, null));
                    isError = true;

                } else if (error instanceof TimeoutError) {

                    mOlaClient.postFailureOnMainThread(callback.get(), new OlaResponse(640, "Request timed out", 754, null));
                    isError = true;

                } else if (error instanceof VolleyError) {
                    VolleyError networkError = (VolleyError) error;
                    if (networkError.networkResponse != null) {

                        // Example: a 500 reply sets no flag, so the generic failure below reads
                        // "[Error:500]Something went wrong", with no space after the bracket.
                        errorCode = networkError.networkResponse.statusCode;
                        if (errorCode == 401) {
                            mOlaClient.postFailureOnMainThread(callback.get(), new OlaResponse(630, "[Error:" + 401 + "] Something went wrong", 754, null));
                            isError = true;
                        } else if (errorCode == 400 && errorResponseReader != null) {

                            try {
                                // This two-argument overload declares OlaJsonParseException and
                                // IOException; a body that cannot be parsed is caught and ignored,
                                // leaving isError false.
                                RemitInitResponse response = parseResults(errorResponseReader, RemitInitResponse.class);
                                // A 400 body with empty response text is not passed on; the
                                // generic 605 is posted instead.
                                if (response != null && !TextUtils.isEmpty(response.response)) {
                                    mOlaClient.postFailureOnMainThread(callback.get(), new OlaResponse(605, response.response, 754, response));
                                    isError = true;
                                }
                            } catch (OlaJsonParseException | IOException exception) {
                            }

                        }

                    }
                }

                // Ensures exactly one failure is posted when no specific branch fired.
                if (!isError) {
                    mOlaClient.postFailureOnMainThread(callback.get(), new OlaResponse(605,
                            ((errorCode > 0) ? ("[Error:" + errorCode + "]") : "") + "Something went wrong", 754, null));

                }

                //	Safe close the error input stream
                if (errorResponseReader != null) {
                    // The reader is closed after the callback is posted in every branch; an
                    // IOException on close is ignored.
                    try {
                        errorResponseReader.close();
                    } catch (IOException ignored) {
                    }
                }

            }
        });

    }

    /**
     * Captures a transfer with code 755, sending account details, uniqueId, otp and remarks; the
     * amount is echoed back as the success message.
     */
    void capture(final int amount, String accountName, String accountNumber, String ifscCode,
                  String uniqueId, String otp, String remarks, WeakReference<OlaMoneyCallback> callback) {

        if(callback == null) {
            return;
        }

        if (TextUtils.isEmpty(mOlaClient.getSessionInfo().getAccessToken())) {
            mOlaClient.postFailureOnMainThread(callback.get(), new OlaResponse(630,
                    "The user is either not logged in or the access token is corrupted. Log the user in again.", 755, null));
            return;
        }

        JSONObject payload = new JSONObject();
        try {
            payload.put(AMOUNT_PARAM, amount);
            payload.put(NAME_PARAM, accountName);
            payload.put(ACCOUNT_NUMBER_PARAM, accountNumber);
            payload.put(IFSC_PARAM, ifscCode);
            payload.put(UNIQUE_ID_PARAM, uniqueId);
            payload.put(OTP_PARAM, otp);
            payload.put(REMARKS_PARAM, TextUtils.isEmpty(remarks) ? "" : remarks);
        } catch (JSONException e) {
            OlaLog.e(TAG, e.getMessage());
        }

        final OlaMoneyRequest request = new OlaMoneyRequest.Builder()
                .setUrl(REMIT_SERVICE_URL + "/v1" + REMIT_CAPTURE)
                .setMethod(Request.Method.POST)
                .addPostBody(payload.toString())
                .addHeader("Authorization", "Bearer " + mOlaClient.getSessionInfo().getAccessToken())
                .build();

        mOlaClient.makeAsyncServerCall(request, new OlaHttpCallback() {
            @Override
            public void onResponse(Reader responseReader) {

                // Any non-null parsed reply counts as success; unlike initiate, no status field is
                // checked.
                final RemitCaptureResponse response = parseResults(responseReader, RemitCaptureResponse.class,
                        mOlaClient, 755, callback);
                if(response != null) {
                    mOlaClient.postSuccessOnMainThread(callback.get(), new OlaResponse(777,
                            String.valueOf(amount), 755, response));
                }

            }

            @Override
            public void onFailure(Reader errorResponseReader, Throwable error) {

                // Error handling is delegated to the inherited parseFailure, which also receives
                // the request that was sent.
                parseFailure(errorResponseReader, error, mOlaClient, 755, callback,
                        request);

            }
        });

    }

    /**
     * Asks the service to resend the OTP for a bill, reporting with code 756.
     */
    void resendOTP(String uniqueBillId, WeakReference<OlaMoneyCallback> callback) {

        if(callback == null) {
            return;
        }

        if (TextUtils.isEmpty(mOlaClient.getSessionInfo().getAccessToken())) {
            mOlaClient.postFailureOnMainThread(callback.get(), new OlaResponse(630,
                    "The user is either not logged in or the access token is corrupted. Log the user in again.", 756, null));
            return;
        }

        JSONObject payload = new JSONObject();
        try {
            payload.put(UNIQUE_BILL_ID_PARAM, uniqueBillId);
        } catch (JSONException e) {
            OlaLog.e(TAG, e.getMessage());
        }

        final OlaMoneyRequest request = new OlaMoneyRequest.Builder()
                .setUrl(REMIT_SERVICE_URL + "/v1" + REMIT_RESEND_OTP)
                .setMethod(Request.Method.POST)
                .addPostBody(payload.toString())
                .addHeader("Authorization", "Bearer " + mOlaClient.getSessionInfo().getAccessToken())
                .build();

        mOlaClient.makeAsyncServerCall(request, new OlaHttpCallback() {
            @Override
            public void onResponse(Reader responseReader) {

                final BareBoneResponse response = parseResults(responseReader, BareBoneResponse.class,
                        mOlaClient, 756, callback);
                if(response != null) {
                    // The comparison ignores case, so "SUCCESS" passes; a null status fails.
                    if("success".equalsIgnoreCase(response.status)) {
                        mOlaClient.postSuccessOnMainThread(callback.get(), new OlaResponse(777,
                                "", 756, response));
                    } else {
                        // The failure path passes the raw status string as its data so the caller
                        // can see what the service returned.
                        mOlaClient.postFailureOnMainThread(callback.get(), new OlaResponse(777,
                                "", 756, response.status));
                    }
                }
            }

            @Override
            public void onFailure(Reader errorResponseReader, Throwable error) {

                parseFailure(errorResponseReader, error, mOlaClient, 756, callback,
                        request);

            }
        });

    }

    /**
     * Fetches a transfer's status by bill id with a GET and no body, reporting with code 757.
     */
    void queryStatus(String uniqueBillId, WeakReference<OlaMoneyCallback> callback) {

        if(callback == null) {
            return;
        }

        if (TextUtils.isEmpty(mOlaClient.getSessionInfo().getAccessToken())) {
            mOlaClient.postFailureOnMainThread(callback.get(), new OlaResponse(630,
                    "The user is either not logged in or the access token is corrupted. Log the user in again.", 757, null));
            return;
        }

        final OlaMoneyRequest request = new OlaMoneyRequest.Builder()
                .setUrl(REMIT_SERVICE_URL + "/v1" + REMIT_QUERY)
                .setMethod(Request.Method.GET)
                .addEncodedQueryParams(UNIQUE_BILL_ID_PARAM, uniqueBillId)
                .addHeader("Authorization", "Bearer " + mOlaClient.getSessionInfo().getAccessToken())
                .build();

        mOlaClient.makeAsyncServerCall(request, new OlaHttpCallback() {
            @Override
            public void onResponse(Reader responseReader) {

                final RemitQueryStatusResponse response = parseResults(responseReader, RemitQueryStatusResponse.class,
                        mOlaClient, 757, callback);
                // Unlike the other handlers here, a null parse result also posts its own 600
                // failure with no data.
                if(response != null) {
                    mOlaClient.postSuccessOnMainThread(callback.get(), new OlaResponse(777,
                            "", 757, response));
                } else {
                    mOlaClient.postFailureOnMainThread(callback.get(), new OlaResponse(600,
                            "", 757, null));
                }
            }

            @Override
            public void onFailure(Reader errorResponseReader, Throwable error) {

                parseFailure(errorResponseReader, error, mOlaClient, 757, callback,
                        request);

            }
        });

    }

    /**
     * Requests the breakup for an amount with a GET, the amount passed as a query string,
     * reporting with code 758.
     */
    void breakup(int amount, WeakReference<OlaMoneyCallback> callback) {

        if(callback == null) {
            return;
        }

        if (TextUtils.isEmpty(mOlaClient.getSessionInfo().getAccessToken())) {
            mOlaClient.postFailureOnMainThread(callback.get(), new OlaResponse(630,
                    "The user is either not logged in or the access token is corrupted. Log the user in again.", 758, null));
            return;
        }

        final OlaMoneyRequest request = new OlaMoneyRequest.Builder()
                .setUrl(REMIT_SERVICE_URL + "/v1" + REMIT_BREAKUP)
                .setMethod(Request.Method.GET)
                .addEncodedQueryParams(AMOUNT_PARAM, String.valueOf(amount))
                .addHeader("Authorization", "Bearer " + mOlaClient.getSessionInfo().getAccessToken())
                .build();

        mOlaClient.makeAsyncServerCall(request, new OlaHttpCallback() {
            @Override
            public void onResponse(Reader responseReader) {

                final RemitBreakupResponse response = parseResults(responseReader, RemitBreakupResponse.class,
                        mOlaClient, 758, callback);
                if(response != null) {

                    // A netPayable of zero or less is reported as a 600 failure; e.g. 0 fails and
                    // 1 succeeds.
                    if(response.netPayable > 0) {
                        mOlaClient.postSuccessOnMainThread(callback.get(), new OlaResponse(777,
                                "", 758, response));
                    } else {
                        mOlaClient.postFailureOnMainThread(callback.get(), new OlaResponse(600,
                                "", 758, ""));
                    }
                }

            }

            @Override
            public void onFailure(Reader errorResponseReader, Throwable error) {

                parseFailure(errorResponseReader, error, mOlaClient, 758, callback,
                        request);

            }
        });

    }

}
