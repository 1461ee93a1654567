/*
 * Wraps two calls to the feedback server: one fetches rating details for a trigger action under
 * code 752, the other submits a rating with an improvement id and a comment under code 753. Each
 * checks the access token first and posts the logged-out failure through OlaClient when it is
 * empty, then builds an authorized request and runs it asynchronously. Failures go to Endpoint's
 * parseFailure and replies to parseResults, and a non-null parsed result is posted as success 777
 * to the weakly held callback.
 */
package com.lorvinor.olamoneyrest.core.endpoints;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaHttpCallback;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.models.enums.FeedbackTriggerEnum;
import com.lorvinor.olamoneyrest.models.request.FeedbackRequest;
import com.lorvinor.olamoneyrest.models.responses.BareBoneResponse;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.RatingDetailResponse;

import java.io.Reader;
import java.lang.ref.WeakReference;

class RatingEndpoint extends Endpoint {

    private static final String USER_FEEDBACK_URL     = "/user/feedback";
    private static final String ASK_ON_SUCCESS_URL    = "/user/feedback/askOnSuccess";

    private OlaClient mOlaClient;

    RatingEndpoint(OlaClient olaClient) throws IllegalArgumentException {
        if (olaClient == null){
            throw new IllegalArgumentException("One or more fields that you passed while constructing this endpoint was null or invalid." +
                    " Please correct and try again.");
        }
        mOlaClient = olaClient;
    }

    /**
     * triggerAction must be non-null, since its toString() is sent as the encoded triggerAction
     * query value and a null enum would throw before the request is built.
     */
    void getFeedbackTriggerDetails(FeedbackTriggerEnum triggerAction, final WeakReference<OlaMoneyCallback> wCallback) {

        if (wCallback == null) {
            return;
        }

        if(TextUtils.isEmpty(mOlaClient.getSessionInfo().getAccessToken())) {
            mOlaClient.postFailureOnMainThread(wCallback.get(), new OlaResponse(630, "The user is either not logged in or the access token is corrupted. Log the user in again.", 752, null));
            return;
        }

        final OlaMoneyRequest request = new OlaMoneyRequest.Builder()
                .setUrl(FEEDBACK_SERVER_URL + "/v1" + ASK_ON_SUCCESS_URL)
                .setMethod(0)
                .addEncodedQueryParams("triggerAction",triggerAction.toString())
                .addHeader("Authorization", "Bearer " + mOlaClient.getSessionInfo().getAccessToken())
                .build();

        mOlaClient.makeAsyncServerCall(request, new OlaHttpCallback() {
            @Override
            public void onFailure(Reader errorResponseReader, Throwable t) {
                parseFailure(errorResponseReader,t,mOlaClient, 752,wCallback,request);
            }

            @Override
            public void onResponse(Reader resultReader) {
                RatingDetailResponse response = parseResults(resultReader, RatingDetailResponse.class,mOlaClient, 752, wCallback);
                if(response != null) {
                    mOlaClient.postSuccessOnMainThread(wCallback.get(), new OlaResponse(777, "", 752, response));
                }
            }
        });
    }

    /**
     * Unlike getFeedbackTriggerDetails, a null wrapper or a collected referent does not stop the
     * request; it only skips the posts guarded below, so feedback can still be submitted with no
     * listener.
     */
    void sendFeedback(int rating, int postRatingImprovementId, String ratingComment, final WeakReference<OlaMoneyCallback> wCallback) {
        if(TextUtils.isEmpty(mOlaClient.getSessionInfo().getAccessToken())) {
            if (wCallback != null && wCallback.get() != null) {
                mOlaClient.postFailureOnMainThread(wCallback.get(), new OlaResponse(630, "The user is either not logged in or the access token is corrupted. Log the user in again.", 753, null));
            }
            return;
        }

        // The rating, improvement id and comment are packed into a FeedbackRequest and serialized
        // to JSON with Gson to form the request body.
        FeedbackRequest body = new FeedbackRequest(rating,postRatingImprovementId,ratingComment);

        final OlaMoneyRequest request = new OlaMoneyRequest.Builder()
                .setUrl(FEEDBACK_SERVER_URL + "/v1" + USER_FEEDBACK_URL)
                .setMethod(2)
                .addPostBody(new Gson().toJson(body))
                .addHeader("Authorization", "Bearer " + mOlaClient.
                        getSessionInfo().
                        getAccessToken())
                .build();

        mOlaClient.makeAsyncServerCall(request, new OlaHttpCallback() {
            @Override
            public void onFailure(Reader errorResponseReader, Throwable t) {
                parseFailure(errorResponseReader, t, mOlaClient, 753, wCallback, request);
            }

            @Override
            public void onResponse(Reader resultReader) {
                BareBoneResponse response = parseResults(resultReader, BareBoneResponse.class, mOlaClient, 753, wCallback);
                // The wrapper is checked here because this method accepts a null wrapper and still
                // sends the request.
                if (response != null && wCallback != null) {
                    mOlaClient.postSuccessOnMainThread(wCallback.get(), new OlaResponse(777, "", 753, response));
                }
            }
        });
    }
}
