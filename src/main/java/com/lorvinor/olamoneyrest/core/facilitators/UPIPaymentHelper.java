/*
 * Starts a UPI recharge for one UPI id and amount and turns the server's reply into host UI
 * actions. startRecharge shows the progress dialog and calls doUPIRecharge with this object as
 * callback. onSuccess and onFailure act only on which value 688 and only while the host fragment
 * is added. A reply that reports a collect request sent or already existing sends the host to a
 * pending screen with the polling times scaled by 1000. Every other 688 outcome ends in showError.
 */
package com.lorvinor.olamoneyrest.core.facilitators;

import android.app.Activity;
import android.text.TextUtils;

import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.models.VolleyTag;
import com.lorvinor.olamoneyrest.models.responses.ErrorResponse;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.UPIRechargeTypeResponse;

public class UPIPaymentHelper implements OlaMoneyCallback {
    private final static String TAG = "UPIPaymentHelper";

    public interface UPIPaymentInterface {
        void showProgressDialog();

        void dismissProgressDialog();

        void showError(String message);

        boolean isFragmentAdded();

        Activity getAttachedActivity();

        /**
         * Receives the order id and the end and poll times after multiplication by 1000.
         */
        void gotoPendingScreen(String txnId, long endTime, long pollTime);
    }

    private String mUPIId;
    private float mRechargeAmount;
    private String mPromoCode;
    private UPIPaymentInterface mInterface;
    private OlaClient mOlaClient;

    public UPIPaymentHelper(String upiId, float amount, String promoCode,
                            final UPIPaymentInterface upiPaymentInterface) {
        this.mUPIId = upiId;
        this.mRechargeAmount = amount;
        this.mPromoCode = promoCode;
        this.mInterface = upiPaymentInterface;
        this.mOlaClient = OlaClient.getInstance(upiPaymentInterface.getAttachedActivity());
    }

    public void startRecharge() {
        mInterface.showProgressDialog();
        // The first argument is always true, and the VolleyTag is fixed rather than taken from the
        // host.
        mOlaClient.doUPIRecharge(true, mUPIId,
                mRechargeAmount, mPromoCode, this, new VolleyTag("UPIActivity", TAG, null));
    }

    @Override
    public void onSuccess(OlaResponse response) {
        if (!mInterface.isFragmentAdded()) {
            return;
        }

        if (response.which == 688) {
            mInterface.dismissProgressDialog();
            if (response.data instanceof UPIRechargeTypeResponse) {
                UPIRechargeTypeResponse upiRechargeTypeResponse =
                        (UPIRechargeTypeResponse) response.data;

                if (upiRechargeTypeResponse.response != null) {
                    // The long literal makes the products long. For example, a pollInterval of 5
                    // becomes 5000, and a pollDuration of 300 becomes 300000.
                    long pollTime = upiRechargeTypeResponse.response.pollInterval * 1000L;
                    long endTime = upiRechargeTypeResponse.response.pollDuration * 1000L;

                    if (upiRechargeTypeResponse.response.collectRequestSent
                            || upiRechargeTypeResponse.response.existingCollectRequest) {
                        mInterface.gotoPendingScreen(
                                upiRechargeTypeResponse.response.orderId, endTime, pollTime);
                    } else {
                        mInterface.showError(mInterface.getAttachedActivity().
                                getString(R.string.initiate_upi_payment_failure));
                    }
                    // Returning here prevents the generic error below from also being shown.
                    return;
                }
            }
            // Reached when data is not an UPIRechargeTypeResponse or its response is null.
            mInterface.showError(mInterface.getAttachedActivity().
                    getString(R.string.something_went_wrong));
        }
    }

    @Override
    public void onFailure(OlaResponse response) {
        if (!mInterface.isFragmentAdded()) {
            return;
        }
        // The dialog is dismissed for every failure while the fragment is added, before which is
        // checked.
        mInterface.dismissProgressDialog();
        if (response.which == 688) {
            String displayedMessage = null;
            // 637: no internet connection
            if (response.status == 637) {
                displayedMessage = mInterface.getAttachedActivity()
                        .getString(R.string.cant_connect_internet);
            } else if (response.data instanceof ErrorResponse) {
                // This is error response
                displayedMessage = ((ErrorResponse) response.data).message;
            }

            // Falls back to something_went_wrong when there is no ErrorResponse text. This path
            // needs a non-null attached activity.
            String errorMessage = TextUtils.isEmpty(displayedMessage) ?
                    mInterface.getAttachedActivity().getString(R.string.something_went_wrong) :
                    displayedMessage;
            mInterface.showError(errorMessage);
        }
    }
}
