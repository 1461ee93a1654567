package com.lorvinor.olamoneyrest.core.endpoints;

import android.text.TextUtils;

import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaHttpCallback;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.models.VerifyCouponBody;
import com.lorvinor.olamoneyrest.models.VolleyTag;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.VerifyCouponResponse;

import java.io.Reader;
import java.lang.ref.WeakReference;

/**
 * Verifies one coupon code against the amount and service in the body (145). The answer's status
 * ("SUCCESS", "FAILED") is left to the caller.
 */
class CouponVerifyEndPoint extends Endpoint {

    private static final String COUPON_VERIFY_ENDPOINT = "/coupon/verify";

    private OlaClient mOlaClient;

    CouponVerifyEndPoint(OlaClient olaClient) throws IllegalArgumentException {
        if (olaClient == null) {
            throw new IllegalArgumentException("One or more fields that you passed while constructing this endpoint was null or invalid." +
                    " Please correct and try again.");
        }
        mOlaClient = olaClient;
    }

    void verify(String couponCode, VerifyCouponBody body, final WeakReference<OlaMoneyCallback> wCallback, VolleyTag tag) {
        if (wCallback.get() == null) {
            return;
        }
        if (TextUtils.isEmpty(mOlaClient.getSessionInfo().getAccessToken())) {
            mOlaClient.postFailureOnMainThread(wCallback.get(), new OlaResponse(630, "The user is either not logged in or the access token is corrupted. Log the user in again.", 145, null));
            return;
        }
        if (TextUtils.isEmpty(couponCode) || body == null) {
            mOlaClient.postFailureOnMainThread(wCallback.get(), new OlaResponse(625, "", 145, null));
            return;
        }

        // The code goes as one path segment.
        final OlaMoneyRequest request = new OlaMoneyRequest.Builder()
                .setUrl(SERVER_URL + "/v1" + COUPON_VERIFY_ENDPOINT)
                .setMethod(OlaMoneyRequest.POST)
                .addPathParams(couponCode)
                .addPostBody(parseObject(body, VerifyCouponBody.class))
                .addHeader("Authorization", "Bearer " + mOlaClient.getSessionInfo().getAccessToken())
                .build();
        if (tag != null) {
            request.setTag(tag);
        }

        mOlaClient.makeAsyncServerCall(request, new OlaHttpCallback() {
            @Override
            public void onFailure(Reader errorResponseReader, Throwable t) {
                parseFailure(errorResponseReader, t, mOlaClient, 145, wCallback, request);
            }

            @Override
            public void onResponse(Reader responseReader) {
                VerifyCouponResponse response = parseResults(responseReader, VerifyCouponResponse.class, mOlaClient, 145, wCallback);
                if (response != null) {
                    mOlaClient.postSuccessOnMainThread(wCallback.get(), new OlaResponse(777, "", 145, response));
                }
            }
        });
    }
}
