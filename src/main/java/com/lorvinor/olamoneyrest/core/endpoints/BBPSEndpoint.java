/*
 * Builds and sends authenticated requests for bill-payment complaints and transaction history, and
 * passes each result to a caller's OlaMoneyCallback held through a WeakReference. Each method runs
 * in the same order. It returns silently if the callback has been collected, posts a 630 failure
 * if the session has no access token, and otherwise builds an OlaMoneyRequest with a Bearer header
 * from that token and hands it to OlaClient.makeAsyncServerCall. Server failures go to the
 * inherited parseFailure, and responses are parsed into a model class and posted with code 777.
 * The shared OlaClient is the only state; it supplies session data and main-thread delivery.
 */
package com.lorvinor.olamoneyrest.core.endpoints;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaHttpCallback;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.core.endpoints.exceptions.OlaJsonParseException;
import com.lorvinor.olamoneyrest.models.ComplaintConfig;
import com.lorvinor.olamoneyrest.models.request.ComplaintRequest;
import com.lorvinor.olamoneyrest.models.responses.ComplaintResponse;
import com.lorvinor.olamoneyrest.models.responses.ComplaintStatusResponse;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.RecentComplaintResponse;
import com.lorvinor.olamoneyrest.models.responses.TransactionOlaResponse;
import com.lorvinor.olamoneyrest.models.responses.TransactionsResponse;

import java.io.IOException;
import java.io.Reader;
import java.lang.ref.WeakReference;

public class BBPSEndpoint extends Endpoint {
    /**
     * Path suffixes appended after SERVER_URL and a version segment. The transactions path is the
     * only one sent under /v3; the others go under /v1.
     */
    private static final String POST_COMPLAINT_ENDPOINT = "/bbps/complaint/registerComplaint";
    private static final String GET_COMPLAINT_SUGGESTION_ENDPOINT = "/bbps/complaint/complaintSuggestions";
    private static final String GET_COMPLAINT_STATUS_ENDPOINT = "/bbps/complaint/complaintStatus";
    private static final String GET_BBPS_COMPLAINT_CONFIG_ENDPOINT = "/bbps/complaint/bbpsSupportConfig";
    private static final String GET_BBPS_TRANSACTIONS_ENDPOINT = "/account/bbpsTransactions";

    /**
     * Query parameter names, used only by getBBPSTransactions.
     */
    private static final String PAGE_SIZE_PARAM = "pageSize";
    private static final String TRANSACTION_TYPE_PARAM = "transactionType";
    private static final String BEFORE_TIME_PARAM = "beforeTime";


    private OlaClient mOlaClient; //instance of the OlaClient for making requests for the endpoint.

    /**
     * A null client is rejected here, so every method can use mOlaClient without checking it
     * again.
     */
    BBPSEndpoint(OlaClient client) throws IllegalArgumentException {
        if (client == null) {
            throw new IllegalArgumentException("One or more fields that you passed while constructing this endpoint " +
                    "was null or invalid. Please correct and try again.");
        }
        mOlaClient = client;
    }

    /**
     * Fetches the complaint support config. The parsed config is passed to the client's
     * saveBBPSSupportConfig and, when non-null, posted to the callback, both under request code
     * 766.
     */
    void getComplaintConfig(final WeakReference<OlaMoneyCallback> wCallback) {

        // If the callback's referent is gone, no one can receive the result, so no request is sent
        // at all.
        if (wCallback.get() == null) {
            return;
        }

        // The token is read from session info here and again when the header is built. An empty or
        // null token ends the call with a 630 failure before any network work.
        if (TextUtils.isEmpty(mOlaClient.getSessionInfo().getAccessToken())) {
            mOlaClient.postFailureOnMainThread(wCallback.get(),
                    new OlaResponse(630, "The user is either not logged in or the access token is corrupted. Log the user in again.", 766, null));
            return;
        }
        final OlaMoneyRequest request = new OlaMoneyRequest.Builder()
                .setUrl(SERVER_URL + "/v1" + GET_BBPS_COMPLAINT_CONFIG_ENDPOINT)
                .setMethod(0)
                .addHeader("Authorization",
                        "Bearer " + mOlaClient.getSessionInfo().getAccessToken()).build();

        mOlaClient.makeAsyncServerCall(request,new OlaHttpCallback() {

            @Override
            public void onFailure(Reader errorResponseReader, Throwable failureMessage) {
                parseFailure(errorResponseReader, failureMessage, mOlaClient, 766, wCallback, request);
            }

            @Override
            public void onResponse(Reader responseReader) {
                // This parseResults overload also takes the client, the request code and the
                // callback. Success is posted only when it returns non-null.
                ComplaintConfig configresponse = parseResults(responseReader, ComplaintConfig.class, mOlaClient, 766, wCallback);
                //save config values
                mOlaClient.saveBBPSSupportConfig(configresponse);

                if (configresponse != null) {
                    mOlaClient.postSuccessOnMainThread(wCallback.get(),
                            new OlaResponse(777, "",
                                    766, configresponse));
                }
            }
        });
    }


    /**
     * Registers a complaint. The ComplaintRequest is serialized through the inherited parseObject
     * into the body. Server results use request code 767, while the missing-token failure uses
     * 211.
     */
    public void postComplaint(ComplaintRequest complaintRequest, final WeakReference<OlaMoneyCallback> wCallback) {

        if (wCallback.get() == null) return;
        if (TextUtils.isEmpty(mOlaClient.getSessionInfo().getAccessToken())) {
            mOlaClient.postFailureOnMainThread(wCallback.get(),
                    new OlaResponse(630, "The user is either not logged in or the access token is corrupted. Log the user in again.", 211, null));
            return;
        }
        final OlaMoneyRequest request = new OlaMoneyRequest.Builder()
                .setUrl(SERVER_URL + "/v1" + POST_COMPLAINT_ENDPOINT)
                .setMethod(2)
                .addPostBody(parseObject(complaintRequest, ComplaintRequest.class))
                .addHeader("Authorization", "Bearer " + mOlaClient.getSessionInfo().getAccessToken()).build();

        mOlaClient.makeAsyncServerCall(request, new OlaHttpCallback() {
            @Override
            public void onFailure(Reader errorResponseReader, Throwable failureMessage) {

                parseFailure(errorResponseReader,failureMessage,mOlaClient,767,wCallback,request);

            }

            @Override
            public void onResponse(Reader responseReader) {
                // Same parse-then-post pattern as getComplaintConfig, with a null guard, typed as
                // ComplaintResponse.
                ComplaintResponse complaintResponse = parseResults(responseReader, ComplaintResponse.class,mOlaClient, 767, wCallback);

                if(complaintResponse!=null) {
                    mOlaClient.postSuccessOnMainThread(wCallback.get(), new OlaResponse(777,"", 767, complaintResponse));
                }
            }
        });
    }


    /**
     * This method will be used to get BBPS transactions, With cursor based Pagination support
     *
     * @param beforeTime          Time of the transaction past which data is to be fetched for pagination support. put -1 if not required.
     * @param transactionCountPerPage Number of records per page.
     * @param callback    OlaMoneyCallback for handling the server callback.
     */
    void getBBPSTransactions( String transactionType,int transactionCountPerPage,
                                 long beforeTime, final long accountTime, final WeakReference<OlaMoneyCallback> callback)
            throws IllegalArgumentException, IllegalStateException {
        // A collected callback means nothing is sent, as in the other methods.
        if (callback.get() == null) {
            return;
        }
        // The response carries "all" for a missing type, but no type is sent to the server then.
        final String transType = transactionType == null ? "all" : transactionType;

        /*Checking for authentication.*/
        if (TextUtils.isEmpty(mOlaClient.getSessionInfo().getAccessToken())) {
            // The auth failure hands accountTime and transType back unchanged, just as the success
            // response does.
            mOlaClient.postFailureOnMainThread(callback.get(),
                    new TransactionOlaResponse(630, "The user is either not logged in or the access token is corrupted. Log the user in again.", 765, null,accountTime,transType));
            return;
        }

        /*Building the actual request.*/
        OlaMoneyRequest.Builder requestBuilder = new OlaMoneyRequest.Builder()
                .setUrl(SERVER_URL + "/v3" + GET_BBPS_TRANSACTIONS_ENDPOINT)
                .setMethod(0)
                .addEncodedQueryParams(PAGE_SIZE_PARAM, String.valueOf(transactionCountPerPage))
                .addHeader("Authorization", "Bearer " + mOlaClient.getSessionInfo().getAccessToken());

        // The cursor is sent only when positive, so -1 or 0 omits beforeTime; a value such as
        // 12345 adds beforeTime=12345 to the query.
        if (beforeTime > 0) {
            requestBuilder.addEncodedQueryParams(BEFORE_TIME_PARAM, String.valueOf(beforeTime));
        }
        // An empty string also sends no filter. Unlike null, it leaves transType as the empty
        // string in the response rather than "all".
        if (transactionType != null && !transactionType.isEmpty()) {
            requestBuilder.addEncodedQueryParams(TRANSACTION_TYPE_PARAM, transactionType);
        }


        // Built once and captured as final, so onFailure can pass this same request to
        // parseFailure.
        final OlaMoneyRequest request = requestBuilder.build();


        /*Calling the server.*/
        mOlaClient.makeAsyncServerCall(request, new OlaHttpCallback() {

            @Override
            public void onFailure(Reader errorResponseReader, Throwable failureMessage) {
                parseFailure(errorResponseReader, failureMessage, mOlaClient, 765, callback, request);
            }

            @Override
            public void onResponse(Reader responseReader) {
                // accountTime is never sent to the server. It is only echoed into the
                // TransactionOlaResponse together with transType.
                TransactionsResponse transactionsResponse = parseResults(responseReader, TransactionsResponse.class, mOlaClient
                        , 765, callback);
                if (transactionsResponse != null) {
                    mOlaClient.postSuccessOnMainThread(callback.get(),
                            new TransactionOlaResponse(777, "",
                                    765, transactionsResponse,accountTime,transType));
                }
            }
        });
    }


    /**
     * Fetches complaint suggestions into RecentComplaintResponse. Unlike the other methods, it
     * parses with the two-argument parseResults and maps each server outcome to a code-768
     * response itself.
     */
    void getRecentComplaint(final WeakReference<OlaMoneyCallback> wCallback) {

        if (wCallback.get() == null) {
            return;
        }

        if (TextUtils.isEmpty(mOlaClient.getSessionInfo().getAccessToken())) {
            mOlaClient.postFailureOnMainThread(wCallback.get(),
                    new OlaResponse(630, "The user is either not logged in or the access token is corrupted. Log the user in again.", 766, null));
            return;
        }
        final OlaMoneyRequest request = new OlaMoneyRequest.Builder()
                .setUrl(SERVER_URL + "/v1" + GET_COMPLAINT_SUGGESTION_ENDPOINT)
                .setMethod(0)
                .addHeader("Authorization", "Bearer " + mOlaClient.getSessionInfo().getAccessToken()).build();

        mOlaClient.makeAsyncServerCall(request, new OlaHttpCallback() {
            @Override
            public void onFailure(Reader errorResponseReader, Throwable failureMessage) {
                parseFailure(errorResponseReader, failureMessage, mOlaClient, 768, wCallback, request);
            }

            @Override
            public void onResponse(Reader responseReader) throws IOException {
                // A null reader is reported as 605 and never parsed.
                if (responseReader == null) {
                    mOlaClient.postFailureOnMainThread(wCallback.get(),
                            new OlaResponse(605,
                                    "", 768, null));
                } else {
                    try {
                        // This overload throws on bad JSON or I/O. A null return is reported as
                        // 600, and so is an exception, which also carries its message.
                        RecentComplaintResponse recentComplaintResponse = parseResults(responseReader, RecentComplaintResponse.class);
                        if (recentComplaintResponse != null) {
                            mOlaClient.postSuccessOnMainThread(wCallback.get(),
                                    new OlaResponse(777, "",
                                            768, recentComplaintResponse));
                        } else {
                            mOlaClient.postFailureOnMainThread(wCallback.get(),
                                    new OlaResponse(600, "",
                                            768, null));
                        }
                    } catch (OlaJsonParseException | IOException response) {
                        mOlaClient.postFailureOnMainThread(wCallback.get(),
                                new OlaResponse(600,
                                        response.getMessage(), 768, null));
                        // The reader is closed in this path, after the failure has been posted.
                        responseReader.close();
                    }
                }
            }
        });

    }

    /**
     * Queries the status of one complaint. The three identifiers go as string properties of a JSON
     * body rather than as query parameters, and server results use code 769.
     */
    void getComplaintStatus(final WeakReference<OlaMoneyCallback> wCallback, String complaintId, String complaintType, String uniqueBillId) {

        if (wCallback.get() == null) {
            return;
        }
        if (TextUtils.isEmpty(mOlaClient.getSessionInfo().getAccessToken())) {
            mOlaClient.postFailureOnMainThread(wCallback.get(),
                    new OlaResponse(630, "The user is either not logged in or the access token is corrupted. Log the user in again.", 766, null));
            return;
        }

        // The body is built by hand as a Gson JsonObject and serialized with toString, instead of
        // going through parseObject as postComplaint does.
        JsonObject obj = new JsonObject();
        obj.addProperty("complaintId", complaintId);
        obj.addProperty("complaintType", complaintType);
        obj.addProperty("uniqueBillId", uniqueBillId);

                final OlaMoneyRequest request = new OlaMoneyRequest.Builder()
                                .setUrl(SERVER_URL + "/v1" + GET_COMPLAINT_STATUS_ENDPOINT)
                                .setMethod(2)
                                .addPostBody(obj.toString())
                                .addHeader("Authorization",
                                        "Bearer " + mOlaClient.getSessionInfo().getAccessToken()).build();

        mOlaClient.makeAsyncServerCall(request, new OlaHttpCallback() {
            @Override
            public void onFailure(Reader errorResponseReader, Throwable failureMessage) {
                parseFailure(errorResponseReader, failureMessage, mOlaClient, 769, wCallback, request);
            }

            @Override
            public void onResponse(Reader responseReader) {
                // Same null-guarded parse-then-post pattern as the other five-argument
                // parseResults calls.
                ComplaintStatusResponse complaintStatusResponse = parseResults(responseReader, ComplaintStatusResponse.class,mOlaClient,769,wCallback);
                if(complaintStatusResponse!=null){
                    mOlaClient.postSuccessOnMainThread(wCallback.get(), new OlaResponse(777,"",769,complaintStatusResponse));
                }
            }
        });


    }
}
