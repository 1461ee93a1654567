/*
 * Removes a saved card by its token and fetches a transaction's status from the server, then
 * reports each outcome to the caller's callback through the shared client. Each method first
 * checks its own input and the session's access token. If either is missing, it posts a failure on
 * the main thread and never builds a request. Requests go out asynchronously through the client.
 * Network errors go to the inherited parseFailure, and response bodies are parsed by the inherited
 * parseResults before a success is posted.
 */
package com.lorvinor.olamoneyrest.core.endpoints;

import android.text.TextUtils;

import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaHttpCallback;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.models.Card;
import com.lorvinor.olamoneyrest.models.VolleyTag;
import com.lorvinor.olamoneyrest.models.responses.BareBoneResponse;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.PayuStatusResponse;

import java.io.Reader;
import java.lang.ref.WeakReference;

class PayUEndPoint extends Endpoint{

    private static final String DELETE_SAVED_CARD_ENDPOINT = "/payuint/deletesavedCard";
    private static final String GET_PAYU_STATUS_ENDPOINT = "/payuint/status";

    private OlaClient mOlaClient;

    /**
     * The one client is held for the object's lifetime, and a null one is rejected here, so the
     * methods below can dereference mOlaClient without checks.
     */
    PayUEndPoint(OlaClient olaClient) throws IllegalArgumentException {
        if (olaClient == null) {
            throw new IllegalArgumentException("One or more fields that you passed while constructing this endpoint was null or invalid. Please correct and try again.");
        }

        mOlaClient = olaClient;
    }

    /**
     * Every result from this method carries tag 135. On success the payload is the same Card
     * object that was passed in, not anything from the server's body, so the caller learns which
     * card was removed.
     */
    void deleteSavedCard(final Card card, final WeakReference<OlaMoneyCallback> wCallback) {

        // A null card and a card with an empty token are treated alike: both fail with 625 and an
        // empty message before any request is built.
        if (card == null || TextUtils.isEmpty(card.cardToken)) {
            mOlaClient.postFailureOnMainThread(wCallback.get(), new OlaResponse(625, "", 135, null));
            return;
        }

        // The request carries only the access token, so without one the call is refused.
        if (TextUtils.isEmpty(mOlaClient.getSessionInfo().getAccessToken())) {
            mOlaClient.postFailureOnMainThread(wCallback.get(), new OlaResponse(630, "The user is either not logged in or the access token is corrupted. Log the user in again.", 135, null));
            return;
        }

        // The access token goes out twice, in the Authorization header and as the userAccessToken
        // query parameter, alongside the card token.
        final OlaMoneyRequest request = new OlaMoneyRequest.Builder()
                .setUrl(SERVER_URL + "/v1" + DELETE_SAVED_CARD_ENDPOINT)
                .setMethod(1)
                .addHeader("Authorization", "Bearer "+ mOlaClient.getSessionInfo().getAccessToken())
                .addEncodedQueryParams("userAccessToken", mOlaClient.getSessionInfo().getAccessToken())
                .addEncodedQueryParams("cardToken", card.cardToken)
                .build();

        // The anonymous callback reads request and card after this method returns, which is why
        // both are declared final.
        mOlaClient.makeAsyncServerCall(request, new OlaHttpCallback() {
            @Override
            public void onFailure(Reader errorResponseReader, Throwable t) {
                parseFailure(errorResponseReader, t, mOlaClient, 135, wCallback, request);
            }

            @Override
            public void onResponse(Reader responseReader) {
                // When parseResults returns null, this callback posts nothing further itself; only
                // a non-null result reaches the status check.
                BareBoneResponse response = parseResults(responseReader, BareBoneResponse.class, mOlaClient, 135, wCallback);

                if(response!=null){
                    // Only a status of exactly "1" counts as deleted. Any other value, including
                    // null, posts 600 with no payload; calling equals on the constant keeps a null
                    // status from throwing.
                    if("1".equals(response.status)){
                        mOlaClient.postSuccessOnMainThread(wCallback.get(), new OlaResponse(777, null, 135, card));
                    } else {
                        mOlaClient.postFailureOnMainThread(wCallback.get(), new OlaResponse(600, null, 135, null));
                    }
                }
            }
        });
    }

    /**
     * Results carry tag 693, and on success the payload is the parsed PayuStatusResponse itself.
     */
    void getPayuStatus(String transactionId, String context, final WeakReference<OlaMoneyCallback> wCallback, VolleyTag networkTag) {

        if (TextUtils.isEmpty(transactionId)) {
            mOlaClient.postFailureOnMainThread(wCallback.get(),
                    new OlaResponse(625,
                            null, 693, null));

            return;
        }

        // The not-logged-in failure here uses 630 like deleteSavedCard, but carries no message
        // text.
        if (TextUtils.isEmpty(mOlaClient.getSessionInfo().getAccessToken())) {
            mOlaClient.postFailureOnMainThread(wCallback.get(),
                    new OlaResponse(630,
                            null, 693, null));
            return;
        }


        OlaMoneyRequest.Builder requestBuilder = new OlaMoneyRequest.Builder()
                .setUrl(SERVER_URL + "/v1" + GET_PAYU_STATUS_ENDPOINT)
                .setMethod(0)
                .addHeader("Authorization", "Bearer "
                        + mOlaClient.getSessionInfo().getAccessToken())
                .addEncodedQueryParams("transactionId", transactionId);

        // The context query parameter is sent only when non-empty, so null and "" both leave it
        // out of the URL.
        if(!TextUtils.isEmpty(context)){
            requestBuilder.addEncodedQueryParams("context", context);
        }

        OlaMoneyRequest request = requestBuilder.build();
        // The caller's networkTag is attached to the built request; this is the only method in
        // this class that tags its request.
        request.setTag(networkTag);

        mOlaClient.makeAsyncServerCall(request, new OlaHttpCallback() {
            @Override
            public void onFailure(Reader errorResponseReader, Throwable t) {
                parseFailure(errorResponseReader, t, mOlaClient, 693, wCallback, request);
            }

            @Override
            public void onResponse(Reader responseReader) {
                PayuStatusResponse response = parseResults(responseReader, PayuStatusResponse.class, mOlaClient, 693, wCallback);
                if (response != null) {
                    mOlaClient.postSuccessOnMainThread(wCallback.get(), new OlaResponse(777, null, 693, response));
                }
            }
        });
    }
}
