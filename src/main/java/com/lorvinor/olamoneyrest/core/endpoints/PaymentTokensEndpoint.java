/*
 * Requests offline payment tokens from the payments server for the logged-in user and reports the
 * outcome to an OlaMoneyCallback held through a WeakReference. refreshTokens checks the callback
 * and the access token, builds a request whose body is the serialized token array, and hands it to
 * OlaClient for an asynchronous call. The HTTP callback sends transport failures straight back as
 * failures and routes responses into getPaymentTokenCallSuccess. Every result goes back through
 * OlaClient's post-on-main-thread methods and carries code 205.
 */
package com.lorvinor.olamoneyrest.core.endpoints;

import android.text.TextUtils;

import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaHttpCallback;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.core.endpoints.exceptions.OlaJsonParseException;
import com.lorvinor.olamoneyrest.models.PaymentToken;
import com.lorvinor.olamoneyrest.models.PaymentTokensRequestBody;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.PaymentTokensResponse;
import com.lorvinor.olamoneyrest.utils.OlaLog;

import java.io.IOException;
import java.io.Reader;
import java.lang.ref.WeakReference;

class PaymentTokensEndpoint extends Endpoint {

    private static final String TAG = PaymentTokensEndpoint.class.getSimpleName();

    private static final String PAYMENT_TOKENS_ENDPOINT = "/offline/get_token";

    /**
     * Supplies the session's access token, the async call and the main-thread posting; it is set
     * once in the constructor and is never null after it.
     */
    private OlaClient mOlaClient;

    PaymentTokensEndpoint(OlaClient olaClient) throws IllegalArgumentException {
        if (olaClient == null) {
            throw new IllegalArgumentException("One or more fields that you passed while constructing this endpoint was null or invalid." +
                    " Please correct and try again.");
        }
        this.mOlaClient = olaClient;
    }

    void refreshTokens(PaymentToken[] paymentTokens, final WeakReference<OlaMoneyCallback> wCallback) {
        // Returns without sending anything when the callback's referent has been collected, so no
        // request runs for a listener that cannot receive it.
        if (wCallback.get() == null) {
            return;
        }

        if(TextUtils.isEmpty(mOlaClient.getSessionInfo().getAccessToken())) {
            mOlaClient.postFailureOnMainThread(wCallback.get(), new OlaResponse(630, "The user is either not logged in or the access token is corrupted. Log the user in again.", 205, null));
            return;
        }

        // A null array is sent as an empty one, so the request body is always built from a
        // non-null array.
        PaymentToken[] paymentTokensToBeUsed = paymentTokens == null ? new PaymentToken[0] : paymentTokens;
        PaymentTokensRequestBody body = new PaymentTokensRequestBody(paymentTokensToBeUsed);

        final OlaMoneyRequest request = new OlaMoneyRequest.Builder()
                .setUrl(STARK_SERVER_URL + "/v1" + PAYMENT_TOKENS_ENDPOINT)
                .setMethod(1)
                .addPostBody(parseObject(body, PaymentTokensRequestBody.class))
                .addHeader("Authorization", "Bearer " + mOlaClient.getSessionInfo().getAccessToken())
                .build();
        mOlaClient.makeAsyncServerCall(request, new OlaHttpCallback() {
            @Override
            public void onFailure(Reader errorResponseReader, Throwable t) throws IOException {
                // Reports code 605 with an empty message whatever the throwable is, and closes the
                // error reader because the error body is not parsed here.
                mOlaClient.postFailureOnMainThread(wCallback.get(), new OlaResponse(605, "", 205, null));
                OlaLog.d(TAG,"",t);
                if (errorResponseReader != null) {
                    errorResponseReader.close();
                }
            }

            @Override
            public void onResponse(Reader resultReader) throws IOException {
                getPaymentTokenCallSuccess(wCallback, resultReader);
            }
        });
    }

    /**
     * A missing reader gives failure 605, a parsed response gives success 777, a null parse result
     * gives failure 600, and a parse or read exception gives failure 600 carrying the exception's
     * message.
     */
    private void getPaymentTokenCallSuccess(WeakReference<OlaMoneyCallback> wCallback, Reader resultReader) throws IOException {
        if (resultReader == null) {
            mOlaClient.postFailureOnMainThread(wCallback.get(), new OlaResponse(605, "", 205, null));
        } else {
            try {
                PaymentTokensResponse response = parseResults(resultReader, PaymentTokensResponse.class);
                if (response != null) {
                    mOlaClient.postSuccessOnMainThread(wCallback.get(), new OlaResponse(777, "", 205, response));
                } else {
                    mOlaClient.postFailureOnMainThread(wCallback.get(), new OlaResponse(600, "", 205, null));
                }
            } catch (OlaJsonParseException | IOException e) {
                mOlaClient.postFailureOnMainThread(wCallback.get(), new OlaResponse(600 , e.getMessage(), 205, null));
                // On this exception path the reader is closed after the failure is posted and
                // before the error is logged.
                resultReader.close();
                OlaLog.e(TAG,"",e);
            }
        }
    }

}
