package com.lorvinor.olamoneyrest.core.endpoints;

import android.app.Activity;
import android.content.Intent;

import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.models.Card;
import com.lorvinor.olamoneyrest.models.responses.GetBillResponse;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.payu.checkout.PayUCheckoutActivity;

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
        // Cards and netbanking are paid on PayU's own checkout: the bill is its payment form, and
        // its answer comes back to the activity as request 0. What can't start is not initiated
        // (which 0).
        if (getBillResponse == null || activity == null) {
            mOlaClient.postFailureOnMainThread(callback, new OlaResponse(625, "PayU request not initiated", 0, null));
            return;
        }
        Intent intent = new Intent(activity, PayUCheckoutActivity.class)
                .putExtra("key", getBillResponse.merchantKey)
                .putExtra("txnid", getBillResponse.transactionId)
                .putExtra("amount", String.valueOf(getBillResponse.amount))
                .putExtra("productinfo", getBillResponse.productInfo)
                .putExtra("surl", getBillResponse.sUrl)
                .putExtra("furl", getBillResponse.fUrl)
                .putExtra("udf1", getBillResponse.udf1)
                .putExtra("udf2", getBillResponse.udf2)
                .putExtra("udf3", getBillResponse.udf3)
                .putExtra("udf4", getBillResponse.udf4)
                .putExtra("udf5", getBillResponse.udf5)
                .putExtra("user_credentials", getBillResponse.userCredentialKey)
                .putExtra("hash", getBillResponse.paymentHash);
        if (paymentMode.equals("credit card") ||
                paymentMode.equals("debit card") ||
                paymentMode.equals("saved card")) {
            intent.putExtra("pg", "CC").putExtra("ccvv", cvv);
            if (paymentMode.equals("saved card")) {
                intent.putExtra("store_card_token", card.cardToken);
            } else {
                intent.putExtra("ccnum", card.cardNo.replace(" ", ""))
                        .putExtra("ccexpmon", card.expiryMonth)
                        .putExtra("ccexpyr", card.expiryYear);
            }
        } else if (paymentMode.equals("netbanking")) {
            // For netbanking the second argument carries the bank code.
            intent.putExtra("pg", "NB").putExtra("bankcode", cvv);
        } else {
            mOlaClient.postFailureOnMainThread(callback, new OlaResponse(625, "PayU request not initiated", 0, null));
            return;
        }
        activity.startActivityForResult(intent, 0);
    }


}
