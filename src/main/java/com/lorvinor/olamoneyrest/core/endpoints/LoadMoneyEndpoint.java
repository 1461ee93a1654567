package com.lorvinor.olamoneyrest.core.endpoints;

import android.app.Activity;

import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.models.Card;
import com.lorvinor.olamoneyrest.models.responses.GetBillResponse;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;

/**
 * Holds the client used for load requests. Construction fails fast when the client is null.
 */
class LoadMoneyEndpoint extends Endpoint {

    private static final String TAG = LoadMoneyEndpoint.class.getSimpleName();

    private OlaClient mOlaClient;

    /**
     * @param olaClient Supply an instance of OlaClient which this class can use to make the server call
     * @throws java.lang.IllegalArgumentException if one of the arguments are NULL or invalid
     */
    LoadMoneyEndpoint(OlaClient olaClient) throws IllegalArgumentException {
        if (olaClient == null)
            throw new IllegalArgumentException("One or more fields that you passed while constructing this endpoint " +
                    "was null or invalid. Please correct and try again.");
        else {
            this.mOlaClient = olaClient;
        }
    }

    /**
     * paymentMode must not be null, because equals is called on it directly. Matching is exact and
     * case-sensitive, so "Credit Card" falls through both branches.
     */
    void loadXAmount(Card card, String cvv, GetBillResponse getBillResponse, String paymentMode,
                     double amount, Activity activity, OlaMoneyCallback callback) {
        // Cards and netbanking are paid on PayU's own checkout (its SDK), which this build doesn't
        // hold, so the request is not initiated (which 0) in either mode.
        if (paymentMode.equals("credit card") ||
                paymentMode.equals("debit card") ||
                paymentMode.equals("saved card")) {
        } else if (paymentMode.equals("netbanking")) {

        }
        mOlaClient.postFailureOnMainThread(callback, new OlaResponse(625, "PayU request not initiated", 0, null));
    }


}
