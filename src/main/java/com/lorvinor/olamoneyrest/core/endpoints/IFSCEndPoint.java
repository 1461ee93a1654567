/*
 * Looks up and validates bank branch codes for a logged-in user through the remit service. Each
 * call stops at once if no callback reference is given. It fails early through the client when the
 * session has no access token. Otherwise it builds a bearer-authorised request on the remit base
 * URL under /v1 and hands it to the client's asynchronous call. Failures go to the base-class
 * parseFailure helper, and a parsed body is posted as success on the main thread. Search answers
 * carry the tag 735 and validation answers 736 on both paths.
 */
package com.lorvinor.olamoneyrest.core.endpoints;

import android.text.TextUtils;

import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaHttpCallback;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.models.responses.IFSCSearchResponse;
import com.lorvinor.olamoneyrest.models.responses.IFSCValidateResponse;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;

import java.io.Reader;
import java.lang.ref.WeakReference;

/**
 * Searches and validates IFSC codes through the remit service.
 */
class IFSCEndPoint extends Endpoint {
    /**
     * Both paths are appended after the version segment, so search resolves to REMIT_SERVICE_URL +
     * "/v1/ifsc" and validation to REMIT_SERVICE_URL + "/v1/ifsc/validate".
     */
    private static final String IFSC_SEARCH = "/ifsc";
    private static final String IFSC_VALIDATE = "/ifsc/validate";

    /**
     * Query parameter names; search sends only those whose value is non-empty, while validation
     * always sends ifsc_code.
     */
    private static final String BANK = "bank";
    private static final String STATE = "state";
    private static final String CITY = "city";
    private static final String BRANCH = "branch";
    private static final String IFSC_CODE = "ifsc_code";


    /**
     * Both calls use it to read the session, send requests and post results; the constructor
     * guarantees it is non-null.
     */
    private OlaClient mOlaClient;

    /**
     * @param olaClient Supply an instance of OlaClient which this class can use to make the server call
     * @throws java.lang.IllegalArgumentException if one of the arguments are NULL or invalid
     */
    IFSCEndPoint(OlaClient olaClient) throws IllegalArgumentException {
        if (olaClient == null)
            throw new IllegalArgumentException("One or more fields that you passed while constructing this endpoint " +
                    "was null or invalid. Please correct and try again.");
        else {
            this.mOlaClient = olaClient;
        }
    }

    void searchIFSC(String bank, String state, String city, String branch, final WeakReference<OlaMoneyCallback> callback) {

        // Without a reference there is nowhere to report to, so nothing is sent; the referent
        // itself is read only at delivery time through callback.get().
        if (callback == null) {
            return;
        }

        // The token is checked before the request is built because it also forms the Authorization
        // header; an empty or null token reports failure 630 with tag 735 and sends nothing.
        if (TextUtils.isEmpty(mOlaClient.getSessionInfo().getAccessToken())) {
            mOlaClient.postFailureOnMainThread(callback.get(), new OlaResponse(630,
                    "The user is either not logged in or the access token is corrupted. Log the user in again.", 735, null));
            return;
        }

        final OlaMoneyRequest.Builder builder = new OlaMoneyRequest.Builder()
                .setUrl(REMIT_SERVICE_URL + "/v1" + IFSC_SEARCH)
                .setMethod(0)
                .addHeader("Authorization", "Bearer " + mOlaClient.getSessionInfo().getAccessToken());


        // Each filter is optional: with bank "X" and the other three empty, the query carries only
        // bank=X, and with all four empty the request has no query parameters at all.
        if (!TextUtils.isEmpty(bank))
            builder.addEncodedQueryParams(BANK, bank);

        if (!TextUtils.isEmpty(state))
            builder.addEncodedQueryParams(STATE, state);

        if (!TextUtils.isEmpty(city))
            builder.addEncodedQueryParams(CITY, city);

        if (!TextUtils.isEmpty(branch))
            builder.addEncodedQueryParams(BRANCH, branch);

        // Final so the anonymous callback can hand the same request to parseFailure.
        final OlaMoneyRequest request = builder.build();

        mOlaClient.makeAsyncServerCall(request, new OlaHttpCallback() {
            @Override
            public void onFailure(Reader errorResponseReader, Throwable throwable) {
                parseFailure(errorResponseReader, throwable, mOlaClient, 735, callback, request);
            }

            @Override
            public void onResponse(Reader responseReader) {
                IFSCSearchResponse response = parseResults(responseReader, IFSCSearchResponse.class, mOlaClient, 735, callback);
                // A null parse result ends the success path here, and this method posts nothing
                // more.
                if (response != null) {
                    mOlaClient.postSuccessOnMainThread(callback.get(), new OlaResponse(
                            777, "",
                            735,
                            response
                    ));
                }
            }
        });
    }

    void verifyIFSC(String ifscCode, final WeakReference<OlaMoneyCallback> callback) {
        if (callback == null) {
            return;
        }

        if (TextUtils.isEmpty(mOlaClient.getSessionInfo().getAccessToken())) {
            mOlaClient.postFailureOnMainThread(callback.get(), new OlaResponse(630,
                    "The user is either not logged in or the access token is corrupted. Log the user in again.", 736, null));
            return;
        }

        // Unlike search, the code is added without an emptiness check, so whatever the caller
        // passes is sent as ifsc_code.
        final OlaMoneyRequest request = new OlaMoneyRequest.Builder()
                .setUrl(REMIT_SERVICE_URL + "/v1" + IFSC_VALIDATE)
                .setMethod(0)
                .addEncodedQueryParams(IFSC_CODE, ifscCode)
                .addHeader("Authorization", "Bearer " + mOlaClient.getSessionInfo().getAccessToken())
                .build();

        mOlaClient.makeAsyncServerCall(request, new OlaHttpCallback() {
            @Override
            public void onFailure(Reader errorResponseReader, Throwable throwable) {
                parseFailure(errorResponseReader, throwable, mOlaClient, 736, callback, request);
            }

            @Override
            public void onResponse(Reader responseReader) {
                // Same flow as search, but the body maps to the validation response type and both
                // outcomes carry tag 736.
                IFSCValidateResponse response = parseResults(responseReader, IFSCValidateResponse.class, mOlaClient, 736, callback);
                if (response != null) {
                    mOlaClient.postSuccessOnMainThread(callback.get(), new OlaResponse(
                            777, "",
                            736,
                            response
                    ));
                }
            }
        });

    }

}
