/*
 * Wraps the signed-in user's transaction calls to the wallet server: listing regular and BBPS
 * transactions, cancelling one, reporting an issue with one, fetching its support direction, and
 * opening a BBPS receipt download. Each method first returns early if the callback is gone
 * (cancelTransaction tests the WeakReference itself instead). It then posts failure code 630 at
 * once if the session has no access token. Otherwise it builds an OlaMoneyRequest with a bearer
 * Authorization header and hands it to the shared OlaClient's makeAsyncServerCall. Results come
 * back through an OlaHttpCallback and reach the caller through postSuccessOnMainThread with code
 * 777 or through postFailureOnMainThread. The receipt download makes no server call here; it
 * launches a view intent that carries the same header.
 */
package com.lorvinor.olamoneyrest.core.endpoints;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaHttpCallback;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.core.endpoints.exceptions.OlaJsonParseException;
import com.lorvinor.olamoneyrest.models.CancelTransactionBody;
import com.lorvinor.olamoneyrest.models.VolleyTag;
import com.lorvinor.olamoneyrest.models.request.SubmitTxnIssue;
import com.lorvinor.olamoneyrest.models.responses.BareBoneResponse;
import com.lorvinor.olamoneyrest.models.responses.CancelTransactionResponse;
import com.lorvinor.olamoneyrest.models.responses.ErrorResponse;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.RecentTxnResponse;
import com.lorvinor.olamoneyrest.models.responses.SupportDirectionResponse;
import com.lorvinor.olamoneyrest.models.responses.TransactionOlaResponse;
import com.lorvinor.olamoneyrest.utils.OlaLog;

import java.io.IOException;
import java.io.Reader;
import java.lang.ref.WeakReference;

/**
 * Package-private, so only code in this package can create it and call its package-private
 * methods; every method reads the access token from mOlaClient's session info at call time rather
 * than caching it.
 */
class TransactionsEndpoint extends Endpoint {

    private final static String TAG = TransactionsEndpoint.class.getSimpleName();

    private static final String TRANSACTIONS_ENDPOINT = "/account/transactions";

    private static final String BBPS_TRANSACTIONS_ENDPOINT = "/account/bbpsTransactions";

    private static final String TRANSACTIONS_SUPPORT_ENDPOINT = "/account/transactions/support";

    private static final String PAGE_SIZE_PARAM = "pageSize";

    private static final String BEFORE_TIME_PARAM = "beforeTime";

    private static final String TRANSACTION_TYPE_PARAM = "transactionType";

    private static final String TRANSACTION_SUBTYPE_PARAM = "transactionSubType";

    /**
     * Query key sent only by getTransactions, carrying the boolean flag as the text "true" or
     * "false".
     */
    private static final String OPTIONAL_FIELDS_REQUIRED = "optnl_fld_req";

    private static final String DOWNLOAD_RECEIPT_ENDPOINT = "/servicePayments/bbpsInvoice";

    private static final String CANCEL_TRANSACTION_ENDPOINT = "/account/cancelTransaction";

    /**
     * Unlike the other paths, this one is appended to ORCHESTRATION_URL rather than SERVER_URL, in
     * getSupportDirection.
     */
    private static final String TRANSACTIONS_SUPPORT_DIRECTION_ENDPOINT = "" +
            "/account/transaction/support-direction";

    /**
     * Shared client that supplies session info, sends every request asynchronously and delivers
     * every result to callbacks on the main thread.
     */
    private final OlaClient mOlaClient;

    /**
     * This Constructor creates a new instance of this Endpoint
     *
     * @param olaClient
     * @throws IllegalArgumentException
     */
    TransactionsEndpoint(OlaClient olaClient) throws IllegalArgumentException {
        // Rejecting a null client here means no later method has to check mOlaClient before using
        // it.
        if (olaClient == null) {
            throw new IllegalArgumentException("One or more fields " +
                    "that you passed while constructing this endpoint was null or invalid. " +
                    "Please correct and try again.");
        }

        mOlaClient = olaClient;
    }

    /**
     * This method gets transactions for a user
     *
     * @param transactionCountPerPage(Optional) eg: 20
     * @param beforeTime(Optional)      eg: 1463999047123
     * @param wCallback
     * @throws IllegalArgumentException
     * @throws IllegalStateException
     */
    void getTransactions(final String transactionType, int transactionCountPerPage,
                         long beforeTime, final long id,
                         final WeakReference<OlaMoneyCallback> wCallback,
                         String transactionSubType,
                         final boolean optionalFieldsRequired) throws IllegalArgumentException, IllegalStateException {

        // Nothing is sent if the callback was already collected, since no result could be
        // delivered.
        if (wCallback.get() == null) {
            return;
        }
        // The flag picks OP: true gives 131, false gives 130, and that value tags every response
        // this call posts, so the two variants reach the callback with different values.
        final int OP = optionalFieldsRequired ? 131 : 130;

        // Without a token no request is built; the 630 failure still echoes id and transactionType
        // back through TransactionOlaResponse.
        if (TextUtils.isEmpty(mOlaClient.getSessionInfo().getAccessToken())) {
            mOlaClient.postFailureOnMainThread(
                    wCallback.get(),
                    new TransactionOlaResponse(630, "The user is either not logged in or the access token " +
                            "is corrupted. Log the user in again.",
                            OP, null, id, transactionType));
            return;
        }

        // Page size goes out as decimal text, so 20 becomes pageSize=20, and the flag becomes
        // optnl_fld_req=true or optnl_fld_req=false.
        OlaMoneyRequest.Builder builder = new OlaMoneyRequest.Builder().
                setUrl(SERVER_URL + "/v4" + TRANSACTIONS_ENDPOINT).
                setMethod(Request.Method.GET).
                addEncodedQueryParams(PAGE_SIZE_PARAM, String.valueOf(transactionCountPerPage)).
                addEncodedQueryParams(TRANSACTION_TYPE_PARAM, transactionType).
                addEncodedQueryParams(TRANSACTION_SUBTYPE_PARAM, transactionSubType).
                addEncodedQueryParams(OPTIONAL_FIELDS_REQUIRED,
                        String.valueOf(optionalFieldsRequired)).
                addHeader("Authorization", "Bearer " +
                        mOlaClient.getSessionInfo().getAccessToken());

        // The bound is only added when positive: passing 0 requests without beforeTime, while
        // 1463999047123 adds beforeTime=1463999047123.
        if (beforeTime > 0l) {
            builder.addEncodedQueryParams(BEFORE_TIME_PARAM, String.valueOf(beforeTime));
        }

        OlaMoneyRequest request = builder.build();

        mOlaClient.makeAsyncServerCall(request, new OlaHttpCallback() {

            @Override
            public void onFailure(Reader errorResponseReader, Throwable error) throws IOException {
                // A transport failure posts 605 with id and transactionType, logs the error, then
                // closes any error body the client handed over.
                mOlaClient.postFailureOnMainThread(wCallback.get(), new TransactionOlaResponse(
                        605, "", OP, null, id, transactionType));
                OlaLog.d(TAG, "", error);
                if (errorResponseReader != null) {
                    errorResponseReader.close();
                }
            }

            @Override
            public void onResponse(Reader responseReader) throws IOException {
                if (responseReader != null) {
                    try {
                        // Successful and empty parses are reported with a plain OlaResponse, so id
                        // and transactionType are echoed back only on the 605 and 630 paths.
                        RecentTxnResponse response = Endpoint.
                                parseResults(responseReader, RecentTxnResponse.class);

                        // A parsed result is delivered with code 777 and the RecentTxnResponse as
                        // payload; a null parse result becomes failure 600.
                        if (response != null) {
                            mOlaClient.postSuccessOnMainThread(wCallback.get(),
                                    new OlaResponse(777, "", OP, response));
                        } else {
                            mOlaClient.postFailureOnMainThread(wCallback.get(), new OlaResponse(
                                    600, "", OP, null));
                        }
                    } catch (OlaJsonParseException | IOException e) {
                        // Parse or read errors post 600 carrying the exception message as the
                        // text, and the reader is closed on this path.
                        mOlaClient.postFailureOnMainThread(wCallback.get(),
                                new OlaResponse(600, e.getMessage(), OP, null));
                        responseReader.close();
                    }
                } else {
                    // A missing response body is reported like a transport failure, with 605 and
                    // the id and transactionType.
                    mOlaClient.postFailureOnMainThread(wCallback.get(),
                            new TransactionOlaResponse(605, "", OP, null,
                                    id, transactionType));
                }
            }
        });
    }

    /**
     * This method gets BBPS transactions for a user
     *
     * @param transactionCountPerPage(Optional) eg: 20
     * @param beforeTime(Optional)      eg: 1463999047123
     * @param wCallback
     * @throws IllegalArgumentException
     * @throws IllegalStateException
     */
    void getBBPSTransactions(final String transactionType, int transactionCountPerPage,
                             long beforeTime, final long id,
                             final WeakReference<OlaMoneyCallback> wCallback,
                             String transactionSubType,
                             final boolean optionalFieldsRequired) throws IllegalArgumentException,
            IllegalStateException {

        if (wCallback.get() == null) {
            return;
        }
        // OP still follows optionalFieldsRequired here even though, unlike getTransactions, the
        // flag is not sent as a query parameter.
        final int OP = optionalFieldsRequired ? 131 : 130;

        if (TextUtils.isEmpty(mOlaClient.getSessionInfo().getAccessToken())) {
            mOlaClient.postFailureOnMainThread(
                    wCallback.get(),
                    new TransactionOlaResponse(630, "The user is either not logged in or the access token " +
                            "is corrupted. Log the user in again.",
                            OP, null, id, transactionType));
            return;
        }

        // Same request shape as getTransactions but against the BBPS transactions path and without
        // optnl_fld_req; pageSize, transactionType and transactionSubType are always added.
        OlaMoneyRequest.Builder builder = new OlaMoneyRequest.Builder().
                setUrl(SERVER_URL + "/v4" + BBPS_TRANSACTIONS_ENDPOINT).
                setMethod(Request.Method.GET).
                addEncodedQueryParams(PAGE_SIZE_PARAM, String.valueOf(transactionCountPerPage)).
                addEncodedQueryParams(TRANSACTION_TYPE_PARAM, transactionType).
                addEncodedQueryParams(TRANSACTION_SUBTYPE_PARAM, transactionSubType).
                addHeader("Authorization", "Bearer " +
                        mOlaClient.getSessionInfo().getAccessToken());

        // As in getTransactions, a non-positive beforeTime leaves the bound off the query.
        if (beforeTime > 0l) {
            builder.addEncodedQueryParams(BEFORE_TIME_PARAM, String.valueOf(beforeTime));
        }

        OlaMoneyRequest request = builder.build();

        mOlaClient.makeAsyncServerCall(request, new OlaHttpCallback() {

            @Override
            public void onFailure(Reader errorResponseReader, Throwable error) throws IOException {
                // Failure handling mirrors getTransactions: 605 with id and transactionType, a
                // debug log, then closing the error body.
                mOlaClient.postFailureOnMainThread(wCallback.get(), new TransactionOlaResponse(
                        605, "", OP, null, id, transactionType));
                OlaLog.d(TAG, "", error);
                if (errorResponseReader != null) {
                    errorResponseReader.close();
                }
            }

            @Override
            public void onResponse(Reader responseReader) throws IOException {
                if (responseReader != null) {
                    try {
                        // Parses the same RecentTxnResponse type as the regular listing, and posts
                        // 777 on a parsed result or 600 when parsing yields null.
                        RecentTxnResponse response = Endpoint.
                                parseResults(responseReader, RecentTxnResponse.class);

                        if (response != null) {
                            mOlaClient.postSuccessOnMainThread(wCallback.get(),
                                    new OlaResponse(777, "", OP, response));
                        } else {
                            mOlaClient.postFailureOnMainThread(wCallback.get(), new OlaResponse(
                                    600, "", OP, null));
                        }
                    } catch (OlaJsonParseException | IOException e) {
                        // A parse or read exception is reported as 600 with its message, and the
                        // reader is closed here.
                        mOlaClient.postFailureOnMainThread(wCallback.get(),
                                new OlaResponse(600, e.getMessage(), OP, null));
                        responseReader.close();
                    }
                } else {
                    mOlaClient.postFailureOnMainThread(wCallback.get(),
                            new TransactionOlaResponse(605, "", OP, null,
                                    id, transactionType));
                }
            }
        });
    }

    void cancelTransaction(String transactionID, final WeakReference<OlaMoneyCallback> callback,
                           VolleyTag volleyTag) {

        // Unlike the other methods, this tests the WeakReference object, not its referent, so
        // callback.get() may still be null when results are posted.
        if (callback == null) {
            return;
        }

        // Every response this method posts is tagged 233, including this early 630 when there is
        // no token.
        if (TextUtils.isEmpty(mOlaClient.getSessionInfo().getAccessToken())) {
            mOlaClient.postFailureOnMainThread(
                    callback.get(),
                    new OlaResponse(630, "The user is either not logged in or the access token " +
                            "is corrupted. Log the user in again.",
                            233, null));
            return;
        }

        // The id is wrapped in CancelTransactionBody and serialized by parseObject into the POST
        // body sent to the /v3 cancel path.
        CancelTransactionBody body = new CancelTransactionBody();
        body.transactionId = transactionID;

        final OlaMoneyRequest request = new OlaMoneyRequest.Builder()
                .setUrl(SERVER_URL + "/v3" + CANCEL_TRANSACTION_ENDPOINT)
                .setMethod(Request.Method.POST)
                .addPostBody(parseObject(body, CancelTransactionBody.class))
                .addHeader("Authorization", "Bearer " +
                        mOlaClient.getSessionInfo().getAccessToken())
                .build();

        // A tag is attached only when one is supplied; a null volleyTag leaves the request
        // untagged.
        if (volleyTag != null) {
            request.setTag(volleyTag);
        }

        mOlaClient.makeAsyncServerCall(request, new OlaHttpCallback() {

            @Override
            public void onFailure(Reader errorResponseReader, Throwable error) throws IOException {
                OlaLog.e(TAG, "", error);
                // Only an HTTP 400 that carries an error body is parsed as ErrorResponse; other
                // errors go straight to the generic failure below.
                if (error instanceof VolleyError && ((VolleyError) error).networkResponse != null &&
                        ((VolleyError) error).networkResponse.statusCode == 400
                        && errorResponseReader != null) {
                    try {
                        ErrorResponse errorResponse =
                                Endpoint.parseResults(errorResponseReader, ErrorResponse.class);

                        if (errorResponse != null) {
                            String msg = null;
                            // The server message becomes the payload only when both message and
                            // errorCode are non-empty; for example a body with a message but an
                            // empty errorCode leaves msg null.
                            if (!TextUtils.isEmpty(errorResponse.message) &&
                                    !TextUtils.isEmpty(errorResponse.errorCode)) {
                                msg = errorResponse.message;
                            }

                            // Closing the reader and returning here keeps the generic failure
                            // below from posting a second result for the same call.
                            mOlaClient.postFailureOnMainThread(callback.get(),
                                    new OlaResponse(605, "", 233, msg));
                            errorResponseReader.close();
                            return;
                        }
                    } catch (OlaJsonParseException ignored) {

                    }
                }

                // Reached for non-400 errors, 400s without a body, a null ErrorResponse, or an
                // OlaJsonParseException swallowed above; it posts 605 with a null payload.
                mOlaClient.postFailureOnMainThread(callback.get(),
                        new OlaResponse(605, "", 233, null));
                if (errorResponseReader != null) {
                    errorResponseReader.close();
                }
            }

            @Override
            public void onResponse(Reader responseReader) throws IOException {
                if (responseReader != null) {
                    try {
                        CancelTransactionResponse response = Endpoint.
                                parseResults(responseReader, CancelTransactionResponse.class);

                        // Success needs both a parsed response and a status equal to "success" in
                        // any letter case, so "SUCCESS" passes; any other status posts 605 with an
                        // empty-string payload.
                        if (response != null && "success".equalsIgnoreCase(response.status)) {
                            mOlaClient.postSuccessOnMainThread(callback.get(),
                                    new OlaResponse(777, "",
                                            233, response));
                        } else {
                            mOlaClient.postFailureOnMainThread(callback.get(),
                                    new OlaResponse(605, "", 233, ""));
                        }
                    } catch (OlaJsonParseException | IOException e) {
                        // Parse or read errors are logged and reported as 600 with the exception
                        // message.
                        OlaLog.e(TAG, "", e);
                        mOlaClient.postFailureOnMainThread(callback.get(),
                                new OlaResponse(600, e.getMessage(), 233, null));
                    } finally {
                        // The finally block closes the reader after success, rejection or a parse
                        // error alike.
                        responseReader.close();
                    }
                } else {
                    mOlaClient.postFailureOnMainThread(callback.get(), new OlaResponse(
                            605, "", 233, null));
                }
            }
        });
    }

    /**
     * This method is used for reporting an issue with a transaction.
     *
     * @param submitTxnIssue
     * @param wCallback
     */
    void submitTransactionIssue(SubmitTxnIssue submitTxnIssue, final WeakReference<OlaMoneyCallback> wCallback) {

        // Every response this method posts is tagged 712, including the early 630 below.
        if (wCallback.get() == null) {
            return;
        }

        if (TextUtils.isEmpty(mOlaClient.getSessionInfo().getAccessToken())) {
            mOlaClient.postFailureOnMainThread(
                    wCallback.get(),
                    new OlaResponse(630, "The user is either not logged in or the access token " +
                            "is corrupted. Log the user in again.",
                            712, null));
            return;
        }

        // The issue object is serialized to JSON with a new Gson instance and sent as the POST
        // body to the /v4 support path.
        final OlaMoneyRequest request = new OlaMoneyRequest.Builder()
                .setUrl(SERVER_URL + "/v4" + TRANSACTIONS_SUPPORT_ENDPOINT)
                .setMethod(Request.Method.POST)
                .addPostBody(new Gson().toJson(submitTxnIssue, SubmitTxnIssue.class))
                .addHeader("Authorization", "Bearer " +
                        mOlaClient.getSessionInfo().getAccessToken())
                .build();

        mOlaClient.makeAsyncServerCall(request, new OlaHttpCallback() {

            @Override
            public void onFailure(Reader errorResponseReader, Throwable error) {
                // Error decoding and the failure post are delegated to Endpoint.parseFailure,
                // which receives the client, the 712 tag, the callback and the original request.
                Endpoint.parseFailure(errorResponseReader, error, mOlaClient,
                        712, wCallback, request);
            }

            @Override
            public void onResponse(Reader responseReader) {
                // This parseResults overload takes the client, the 712 tag and the callback; only
                // a non-null result leads to the 777 post below, and this method posts nothing
                // else itself on a null result.
                BareBoneResponse response = parseResults(responseReader,
                        BareBoneResponse.class, mOlaClient, 712,
                        wCallback);

                if (response != null) {
                    mOlaClient.postSuccessOnMainThread(wCallback.get(), new OlaResponse(
                            777, "", 712, response));
                }
            }
        });
    }

    /**
     * This method fetches the support direction for a transaction.
     *
     * @param transactionId
     * @param wCallback
     */
    void getSupportDirection(String transactionId, final WeakReference<OlaMoneyCallback> wCallback) {

        // Every response this method posts is tagged 716.
        if (wCallback.get() == null) {
            return;
        }

        if (TextUtils.isEmpty(mOlaClient.getSessionInfo().getAccessToken())) {
            mOlaClient.postFailureOnMainThread(
                    wCallback.get(),
                    new OlaResponse(630, "The user is either not logged in or the access token " +
                            "is corrupted. Log the user in again.",
                            716, null));
            return;
        }

        // A GET to the orchestration service under /v1, with the id sent as the transaction_id
        // query parameter.
        final OlaMoneyRequest request = new OlaMoneyRequest.Builder()
                .setUrl(ORCHESTRATION_URL + "/v1" + TRANSACTIONS_SUPPORT_DIRECTION_ENDPOINT)
                .setMethod(Request.Method.GET)
                .addHeader("Authorization", "Bearer " +
                        mOlaClient.getSessionInfo().getAccessToken())
                .addEncodedQueryParams("transaction_id", transactionId)
                .build();

        mOlaClient.makeAsyncServerCall(request, new OlaHttpCallback() {

            @Override
            public void onFailure(Reader errorResponseReader, Throwable error) {
                // Failures are handled by the shared Endpoint.parseFailure with the 716 tag.
                Endpoint.parseFailure(errorResponseReader, error, mOlaClient,
                        716, wCallback, request);
            }

            @Override
            public void onResponse(Reader responseReader) {
                // As in submitTransactionIssue, the 777 success post is made only when this
                // overload returns a parsed SupportDirectionResponse.
                SupportDirectionResponse response = parseResults(responseReader,
                        SupportDirectionResponse.class, mOlaClient, 716,
                        wCallback);

                if (response != null) {
                    mOlaClient.postSuccessOnMainThread(wCallback.get(), new OlaResponse(
                            777, "", 716, response));
                }
            }
        });
    }

    /**
     * This method opens the BBPS transaction receipt download in an external app
     * @param context
     * @param transactionId -> transactionId of transaction for which you want to download receipt
     * @param wCallback -> CallBack for Operation
     */
    void downloadBBPSReceipt(Context context, String transactionId, final WeakReference<OlaMoneyCallback> wCallback) {
        // Every response this method posts is tagged 770.
        if (wCallback.get() == null) {
            return;
        }

        if (TextUtils.isEmpty(mOlaClient.getSessionInfo().getAccessToken())) {
            mOlaClient.postFailureOnMainThread(
                    wCallback.get(),
                    new OlaResponse(630, "The user is either not logged in or the access token " +
                            "is corrupted. Log the user in again.",
                            770, null));
            return;
        }
        // An empty or null id fails with code 625 before any URI or intent is built.
        if (TextUtils.isEmpty(transactionId)) {
            //transactionId is Empty
            mOlaClient.postFailureOnMainThread(
                    wCallback.get(),
                    new OlaResponse(625, "The user is either not logged in or the access token " +
                            "is corrupted. Log the user in again.",
                            770, null));
            return;
        }
        String baseUrl = SERVER_URL + "/v3" + DOWNLOAD_RECEIPT_ENDPOINT;
        // Uri.Builder's appendQueryParameter encodes the id, so characters such as spaces or
        // ampersands cannot break the query string.
        Uri uri = Uri.parse(baseUrl).buildUpon().appendQueryParameter("transactionId",
                transactionId).build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // The Authorization header travels in a Bundle under Browser.EXTRA_HEADERS, so the app
        // that handles the ACTION_VIEW intent can send the bearer token with its request.
        Bundle headers = new Bundle();
        headers.putString("Authorization", "Bearer " + mOlaClient.getSessionInfo().getAccessToken());
        intent.putExtra(Browser.EXTRA_HEADERS, headers);
        // Checking resolveActivity first means startActivity is called only when some app can
        // handle the intent, which avoids an ActivityNotFoundException.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
            // The 777 success is posted as soon as the activity is launched, not when the download
            // finishes.
            mOlaClient.postSuccessOnMainThread(wCallback.get(),
                    new OlaResponse(777, "", 770, null));
        } else {
            //failure as no app present to download receipt
            mOlaClient.postFailureOnMainThread(
                    wCallback.get(),
                    new OlaResponse(630, "",
                            770, "No app found to download receipt"));
        }
    }
}
