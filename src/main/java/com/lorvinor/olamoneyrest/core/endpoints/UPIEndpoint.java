/*
 * Runs the UPI add-money calls against the server and reports each to an OlaMoneyCallback on the
 * main thread. Every method validates first and, when a check fails, posts a failure without
 * sending any request. Otherwise it builds a request with a Bearer header and tags it with the
 * caller's VolleyTag when one is given. It then sends the request through
 * OlaClient.makeAsyncServerCall. Bodies are parsed by parseResults into the call's model type and
 * posted as success with code 777; errors go to parseFailure, each under the call's own id.
 */
package com.lorvinor.olamoneyrest.core.endpoints;

import android.text.TextUtils;

import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaHttpCallback;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.models.UPIKeyValue;
import com.lorvinor.olamoneyrest.models.UPIRechargeStatus;
import com.lorvinor.olamoneyrest.models.VolleyTag;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.UPIRechargeTypeResponse;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Reader;
import java.lang.ref.WeakReference;

/**
 * Add money through a UPI collect request: the saved VPAs (687), the collect request (688) and its
 * status while the user approves it in the UPI app (690).
 */
class UPIEndpoint extends Endpoint {

    private static final String SAVED_VPA_ENDPOINT = "/upi/savedVpa";
    private static final String COLLECT_ENDPOINT = "/upi/collect";
    private static final String STATUS_ENDPOINT = "/upi/status";

    /**
     * The only state the three calls share; it supplies the token, sends requests and posts
     * results.
     */
    private OlaClient mOlaClient;

    UPIEndpoint(OlaClient olaClient) throws IllegalArgumentException {
        if (olaClient == null) {
            throw new IllegalArgumentException("One or more fields that you passed while constructing this endpoint was null or invalid." +
                    " Please correct and try again.");
        }
        mOlaClient = olaClient;
    }

    void getSavedUPIList(final WeakReference<OlaMoneyCallback> wCallback, VolleyTag tag) {
        if (TextUtils.isEmpty(mOlaClient.getSessionInfo().getAccessToken())) {
            mOlaClient.postFailureOnMainThread(wCallback.get(), new OlaResponse(630, "The user is either not logged in or the access token is corrupted. Log the user in again.", 687, null));
            return;
        }

        final OlaMoneyRequest request = new OlaMoneyRequest.Builder()
                .setUrl(SERVER_URL + "/v1" + SAVED_VPA_ENDPOINT)
                .setMethod(OlaMoneyRequest.GET)
                .addHeader("Authorization", "Bearer " + mOlaClient.getSessionInfo().getAccessToken())
                .build();
        // Tagging is optional; with a null tag the request is sent untagged.
        if (tag != null) {
            request.setTag(tag);
        }

        mOlaClient.makeAsyncServerCall(request, new OlaHttpCallback() {
            @Override
            public void onFailure(Reader errorResponseReader, Throwable t) {
                parseFailure(errorResponseReader, t, mOlaClient, 687, wCallback, request);
            }

            @Override
            public void onResponse(Reader responseReader) {
                // The body is read as a JSON array. An empty array still yields a non-null result
                // and posts success with no VPAs.
                UPIKeyValue[] response = parseResults(responseReader, UPIKeyValue[].class, mOlaClient, 687, wCallback);
                if (response != null) {
                    mOlaClient.postSuccessOnMainThread(wCallback.get(), new OlaResponse(777, "", 687, response));
                }
            }
        });
    }

    /**
     * Asks the server to send a collect request to the VPA; the answer says how long and how often
     * to poll its status.
     */
    void doUPIRecharge(boolean saveVpa, String vpa, double amount, String couponCode,
                       final WeakReference<OlaMoneyCallback> wCallback, VolleyTag tag) {
        // Here the token is checked before the input, the reverse of getUPIRechargeStatus. A
        // logged-out user with an empty VPA therefore gets 630, not 625.
        if (TextUtils.isEmpty(mOlaClient.getSessionInfo().getAccessToken())) {
            mOlaClient.postFailureOnMainThread(wCallback.get(), new OlaResponse(630, "The user is either not logged in or the access token is corrupted. Log the user in again.", 688, null));
            return;
        }
        // Only the VPA and amount are validated. An amount of 0 or -5.0 fails with 625 and no
        // request is sent, while couponCode may be null.
        if (TextUtils.isEmpty(vpa) || amount <= 0) {
            mOlaClient.postFailureOnMainThread(wCallback.get(), new OlaResponse(625, "", 688, null));
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("vpa", vpa);
            body.put("amount", amount);
            // With org.json, putting a null value removes the key, so a null couponCode leaves the
            // field out of the body.
            body.put("couponCode", couponCode);
            body.put("saveVpa", saveVpa);
        } catch (JSONException e) {
        }

        // The JSON object is sent as a string in a POST body, so saveVpa and the amount travel
        // there and not in the query.
        final OlaMoneyRequest request = new OlaMoneyRequest.Builder()
                .setUrl(SERVER_URL + "/v1" + COLLECT_ENDPOINT)
                .setMethod(OlaMoneyRequest.POST)
                .addPostBody(body.toString())
                .addHeader("Authorization", "Bearer " + mOlaClient.getSessionInfo().getAccessToken())
                .build();
        if (tag != null) {
            request.setTag(tag);
        }

        mOlaClient.makeAsyncServerCall(request, new OlaHttpCallback() {
            @Override
            public void onFailure(Reader errorResponseReader, Throwable t) {
                parseFailure(errorResponseReader, t, mOlaClient, 688, wCallback, request);
            }

            @Override
            public void onResponse(Reader responseReader) {
                // The parsed UPIRechargeTypeResponse is handed to the caller unchanged inside the
                // OlaResponse.
                UPIRechargeTypeResponse response = parseResults(responseReader, UPIRechargeTypeResponse.class, mOlaClient, 688, wCallback);
                if (response != null) {
                    mOlaClient.postSuccessOnMainThread(wCallback.get(), new OlaResponse(777, "", 688, response));
                }
            }
        });
    }

    void getUPIRechargeStatus(String transactionId, final WeakReference<OlaMoneyCallback> wCallback, VolleyTag tag) {
        // The id is checked before the token, so an empty id fails with 625 even without a
        // session.
        if (TextUtils.isEmpty(transactionId)) {
            mOlaClient.postFailureOnMainThread(wCallback.get(), new OlaResponse(625, "", 690, null));
            return;
        }
        if (TextUtils.isEmpty(mOlaClient.getSessionInfo().getAccessToken())) {
            mOlaClient.postFailureOnMainThread(wCallback.get(), new OlaResponse(630, "The user is either not logged in or the access token is corrupted. Log the user in again.", 690, null));
            return;
        }

        // Every status check builds a fresh request carrying the id as a query parameter.
        final OlaMoneyRequest request = new OlaMoneyRequest.Builder()
                .setUrl(SERVER_URL + "/v1" + STATUS_ENDPOINT)
                .setMethod(OlaMoneyRequest.GET)
                .addEncodedQueryParams("transactionId", transactionId)
                .addHeader("Authorization", "Bearer " + mOlaClient.getSessionInfo().getAccessToken())
                .build();
        if (tag != null) {
            request.setTag(tag);
        }

        mOlaClient.makeAsyncServerCall(request, new OlaHttpCallback() {
            @Override
            public void onFailure(Reader errorResponseReader, Throwable t) {
                parseFailure(errorResponseReader, t, mOlaClient, 690, wCallback, request);
            }

            @Override
            public void onResponse(Reader responseReader) {
                // The parsed status object is posted as is; this method does not interpret it.
                UPIRechargeStatus response = parseResults(responseReader, UPIRechargeStatus.class, mOlaClient, 690, wCallback);
                if (response != null) {
                    mOlaClient.postSuccessOnMainThread(wCallback.get(), new OlaResponse(777, "", 690, response));
                }
            }
        });
    }
}
