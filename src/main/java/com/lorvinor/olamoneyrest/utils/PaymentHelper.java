/*
 * Runs one utility bill payment from an already fetched bill to its result screen. startPayment
 * checks the amount, the bill's validity and the wallet balance, then either shows an error, opens
 * a low-balance dialog, or calls createDialog. createDialog builds the InAppPaymentDialog and
 * calls payBill, which sends the payment and feedback-trigger requests with this object as the
 * callback. Replies come back through onSuccess and onFailure, which move the shared mDialog into
 * a success, failure or pending state, store rating details, or pass polling status on. The
 * dialog's button and polling callbacks then re-pay, poll, or finish the parent activity.
 */
package com.lorvinor.olamoneyrest.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.activities.OMTransactionDetailActivity;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.core.fragments.LowBalanceAlertDialogFragment;
import com.lorvinor.olamoneyrest.core.widgets.InAppPaymentDialog;
import com.lorvinor.olamoneyrest.core.widgets.PollingEvents;
import com.lorvinor.olamoneyrest.models.KeyValue;
import com.lorvinor.olamoneyrest.models.Triplet;
import com.lorvinor.olamoneyrest.models.UtilityDisplayFields;
import com.lorvinor.olamoneyrest.models.VolleyTag;
import com.lorvinor.olamoneyrest.models.enums.FeedbackTriggerEnum;
import com.lorvinor.olamoneyrest.models.request.FetchBillRequest;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.Operator;
import com.lorvinor.olamoneyrest.models.responses.RatingDetailResponse;
import com.lorvinor.olamoneyrest.models.responses.RechargeStatusResponse;
import com.lorvinor.olamoneyrest.models.responses.UtilityBillDetailResponse;
import com.lorvinor.olamoneyrest.models.responses.UtilityBillPaymentResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is the helper class for bill payment process
 */
public class PaymentHelper implements OlaMoneyCallback {

    /**
     * Used as the log tag, and also inside the VolleyTag that both polling methods build, so
     * cancelPolling matches the status requests that pollForStatusUpdate sends.
     */
    private static final String TAG = PaymentHelper.class.getSimpleName();
    /**
     * Entered subscription fields. getValueForName searches them by label, and
     * createFetchBillRequest reads them by name.
     */
    private List<Triplet> mSubscriptionDetails;
    /**
     * Every place that reads amounts picks displayFieldsBbps or displayFields from this object
     * using mOperator.isBBPSTransaction. The 206 reply replaces this object but keeps both of
     * those field sets.
     */
    private UtilityBillDetailResponse mBillDetailResponse;
    /**
     * Filled from the 752 reply to the feedback-trigger request and handed to the rating launch
     * when Done is pressed.
     */
    private RatingDetailResponse mRatingDetailResponse;
    /**
     * Assigned only on the non-BBPS path of createDialog. The response handlers and the polling
     * callbacks read it afterwards.
     */
    private InAppPaymentDialog mDialog;
    private PaymentActivityInterface mActivityInterface;
    private String mAppliedPromo;
    private String mPromoMessage;
    private Operator mOperator;
    private OlaClient mOlaClient;
    private OMSessionInfo mOMSessionInfo;
    /**
     * Becomes true only when a payment reply has status PAID. It is passed to the session and the
     * rating launch on Done.
     */
    private boolean mIsTxnSuccessful;
    private String mAnalyticsKey;
    private String mServiceType;
    /**
     * Wallet balance taken in the constructor. Only onLoadCancelled reads it again, so a load done
     * elsewhere is not seen by startPayment.
     */
    private double mBalance;

    /**
     * Only stores its arguments and gets the shared client and session singletons. No request is
     * sent until startPayment leads to payBill.
     */
    public PaymentHelper(String mServiceType, String analyticsKey, Operator operator,
                         String mAppliedPromo, String mPromoMessage, UtilityBillDetailResponse mBillDetailResponse,
                         List<Triplet> mSubscriptionDetails, PaymentActivityInterface activityInterface) {
        this.mServiceType = mServiceType;
        this.mAnalyticsKey = analyticsKey;
        this.mOperator = operator;
        this.mAppliedPromo = mAppliedPromo;
        this.mPromoMessage = mPromoMessage;
        this.mBillDetailResponse = mBillDetailResponse;
        this.mSubscriptionDetails = mSubscriptionDetails;
        this.mActivityInterface = activityInterface;
        mOlaClient = OlaClient.getInstance(activityInterface.getParentActivity());
        mOMSessionInfo = OMSessionInfo.getInstance();
        mBalance = mOMSessionInfo.getWalletBalance();
    }

    public void startPayment() {
        Activity activity = mActivityInterface.getParentActivity();
        Utils.hideKeyboard(activity);
        // BBPS operators are charged from the BBPS display fields. The same choice is repeated in
        // createDialog, onLoadCancelled and payBill, so that all of them work with the same
        // amounts.
        UtilityDisplayFields displayField = mOperator.isBBPSTransaction ? mBillDetailResponse.displayFieldsBbps : mBillDetailResponse.displayFields;

        // A zero or negative total skips every check and every analytics event, and only shows the
        // invalid-amount dialog.
        if (displayField.totalAmount > 0) {
            mOMSessionInfo.tagEvent(mAnalyticsKey + "_pay_clicked");
            // Validity is checked before the balance, so an invalid bill is refused even when the
            // wallet could cover it. A server message is preferred, with a string resource as the
            // fallback.
            if (!mBillDetailResponse.valid) {
                mOMSessionInfo.tagEvent(mAnalyticsKey + "_invalid_payment_request");
                if (TextUtils.isEmpty(mBillDetailResponse.errorMessage)) {
                    showErrorDialogForFinish(activity.getString(R.string.bill_not_pay_error));
                } else {
                    showErrorDialogForFinish(mBillDetailResponse.errorMessage);
                }
            } else if (mBalance >= displayField.totalAmount) {
                mOMSessionInfo.tagEvent(mAnalyticsKey + "_direct_pay_postpaid");
                createDialog();
            } else {
                mOMSessionInfo.tagEvent(mAnalyticsKey + "_insufficient_balance");
                // Rounds up so the suggested load covers any fraction. For example, a total of
                // 120.01 asks the user to load "121".
                int requiredAmount = (int) Math.ceil(displayField.totalAmount);
                LowBalanceAlertDialogFragment dialogFragment = LowBalanceAlertDialogFragment.getInstance(mLowBalanceDialogCallback, String.valueOf(requiredAmount));
                dialogFragment.show(mActivityInterface.getParentActivity().getSupportFragmentManager(), LowBalanceAlertDialogFragment.TAG);
            }
        } else {
            LollipopAlertDialog.showInfoDialog(activity, activity.getString(R.string.error_title),
                    activity.getString(R.string.invalid_amount), activity.getString(R.string.okay), null);
        }
    }

    /**
     * The OK button sets result code 302 and finishes the parent activity. The null check covers
     * the activity being gone by the time the button is tapped.
     */
    private void showErrorDialogForFinish(String msg) {
        Context mContext = mActivityInterface.getParentActivity();
        LollipopAlertDialog.showInfoDialog(mContext, mContext.getString(R.string.alert),
                msg, mContext.getString(R.string.okay),
                (dialogInterface, i) -> {
                    Activity parentActivity = mActivityInterface.getParentActivity();
                    if (null != parentActivity) {
                        parentActivity.setResult(302);
                        parentActivity.finish();
                    }
                });
    }

    private void createDialog() {
        InAppPaymentDialog.Builder builder = new InAppPaymentDialog.Builder();

        if (!TextUtils.isEmpty(mPromoMessage)) {
            builder.promoStatusText(mPromoMessage);
        }
        UtilityDisplayFields displayField = mOperator.isBBPSTransaction ? mBillDetailResponse.displayFieldsBbps : mBillDetailResponse.displayFields;
        // The amount is shown as String.valueOf of a double, so 250 appears as "250.0".
        builder.payableAmount(String.valueOf(displayField.totalAmount))
                .pendingStatusDescription(R.string.pending_description_utility_payment)
                .statusTexts(-1, R.string.processing_payment, R.string.bill_payment_success
                        , R.string.bill_payment_fail, R.string.payment_done);

        String contactName;
        // The contact label is the operator's first input field, or the account-id string when
        // there are none. Its value may be null when no triplet carries that label.
        if (mOperator.inputFields != null && !mOperator.inputFields.isEmpty()) {
            contactName = mOperator.inputFields.get(0).label;
        } else {
            contactName = mActivityInterface.getParentActivity().getString(R.string.account_id);
        }

        builder.contactInfo(contactName, getValueForName(contactName))
                .merchantLogo(R.drawable.icon_bill_pay_default)
                .merchantLogo(mOperator.getPopImageUrl(mActivityInterface.getParentActivity()));
        // The BBPS logo is added only when the session holds a non-empty image path.
        if (mOperator.isBBPSTransaction) {
            String bbpsImagePath = mOMSessionInfo.getBBPSImagePath();
            if (!TextUtils.isEmpty(bbpsImagePath)) {
                builder.bbpsLogo(Utils.formatIconUrl(mActivityInterface.getParentActivity(), bbpsImagePath));
            }
        }
         // For BBPS operators, payBill runs without creating, registering or showing a dialog, so
         // mDialog keeps whatever value it already had.
         if(mOperator.isBBPSTransaction) {
             payBill();
        } else {
            // Starts in the progress state because the payment is requested at once, with no
            // confirm step.
            builder.initialState(InAppPaymentDialog.InitialState.PROGRESS_STATE);

            mDialog = builder.create(mActivityInterface.getParentActivity());
            // If create returns null, payBill is not reached, so no payment is sent without a
            // dialog.
            if (mDialog == null)
                return;
            // All three callbacks are registered before show and payBill, so button, polling and
            // detail events have handlers by the time replies arrive.
            mDialog.registerViewButtonEventsCallback(mViewButtonEvents);
            mDialog.registerPollingEventsCallback(mPollingEvents);
            mDialog.registerBBPSDetailCallback(mTxnDetailButtonEvent);
            mDialog.show();
            payBill();
        }
    }

    /**
     * Linear search that returns the value of the first triplet whose label equals name. It
     * returns null for a null list, an empty list or no match. name itself must not be null.
     */
    private String getValueForName(String name) {
        if (mSubscriptionDetails != null && !mSubscriptionDetails.isEmpty()) {
            for (Triplet triplet : mSubscriptionDetails) {
                if (name.equals(triplet.label)) {
                    return triplet.value;
                }
            }
        }
        return null;
    }

    /**
     * onLoadSuccessful opens the payment dialog directly. onLoadFailed does nothing, which leaves
     * the user on the screen. onLoadCancelled pays only if the refreshed balance now covers the
     * total.
     */
    private LowBalanceAlertDialogFragment.LowBalanceDialogCallback mLowBalanceDialogCallback = new LowBalanceAlertDialogFragment.LowBalanceDialogCallback() {
        @Override
        public void onLoadSuccessful() {
            mOMSessionInfo.tagEvent(mAnalyticsKey + "_load_and_pay_postpaid");
            createDialog();
        }

        @Override
        public void onLoadFailed() {
        }

        @Override
        public void onLoadCancelled() {
            // The constructor's snapshot may be stale after the load screen, so the balance is
            // read again before the comparison.
            mBalance = mOMSessionInfo.getWalletBalance();
            UtilityDisplayFields displayField = mOperator.isBBPSTransaction ?
                    mBillDetailResponse.displayFieldsBbps : mBillDetailResponse.displayFields;
            if (mBalance >= displayField.totalAmount) {
                mOMSessionInfo.tagEvent(mAnalyticsKey + "_direct_pay_postpaid");
                createDialog();
            }
        }

        @Override
        public void onAlreadyHadEnoughAmount() {
            createDialog();
        }

        @Override
        public boolean isActivityFullScreen() {
            return false;
        }
    };

    /**
     * Sends two requests, both with this object as callback: the feedback-trigger lookup, whose
     * reply stores rating details, and the payment itself. The payment uses displayField.amount,
     * formatted to two decimals, even though the checks use totalAmount. The applied promo and an
     * empty string are passed along with it.
     */
    private void payBill() {
        mOlaClient.getFeedbackTriggerDetails(FeedbackTriggerEnum.SP_TXN, this);
        UtilityDisplayFields displayField = mOperator.isBBPSTransaction ? mBillDetailResponse.displayFieldsBbps : mBillDetailResponse.displayFields;
        mOlaClient.requestUtilityBillPayment(mBillDetailResponse.uniqueBillId,
                Utils.formatAmountInTwoDigitDecimals(displayField.amount), mAppliedPromo, "",
                mOperator.isBBPSTransaction, this);
    }

    private InAppPaymentDialog.ViewButtonEvents mViewButtonEvents = new InAppPaymentDialog.ViewButtonEvents() {
        @Override
        public void doneButtonPressed() {
            // The dialog is closed and the outcome recorded before the rating launch, and the
            // result code 302 is set only when the activity still exists.
            mDialog.cancel();
            mOMSessionInfo.setOMTransactionDone(mIsTxnSuccessful);
            Activity activity = mActivityInterface.getParentActivity();
            Utils.handleRatingLaunch(activity, mIsTxnSuccessful, mRatingDetailResponse);
            if (null != activity) {
                activity.setResult(302);
                activity.finish();
            }
        }

        @Override
        public void confirmButtonPressed() {
            // Puts the dialog back into progress and sends the payment again with the same bill
            // and amount.
            mDialog.moveToProgressState();
            mOMSessionInfo.tagEvent(mAnalyticsKey + "_direct_pay_confirm_postpaid");
            payBill();
        }

        @Override
        public void cancelButtonPressed() {
            mDialog.dismiss();
        }

        @Override
        public void retryButtonPressed() {
            // Only tags the event and cancels the dialog. No new payment request is sent here.
            mOMSessionInfo.tagEvent(mAnalyticsKey + "_direct_pay_confirm_postpaid");
            mDialog.cancel();
        }
    };

    private PollingEvents mPollingEvents = new PollingEvents() {
        @Override
        public void pollForStatusUpdate(String requestId) {
            // A null request id skips polling entirely.
            if (requestId != null) {
                mOlaClient.requestRechargeStatus(requestId, PaymentHelper.this
                        , new VolleyTag(mActivityInterface.getParentActivity().getClass().getName(), null, TAG));
            }
        }

        @Override
        public void cancelPolling() {
            // Cancel the pending status request
            mOlaClient.cancelRequestWithTag(new VolleyTag(mActivityInterface.getParentActivity()
                    .getClass().getName(), null, TAG));
        }

        @Override
        public boolean isDialogShown() {
            // Returns false once the activity is gone, before mDialog is read.
            if (mActivityInterface.getParentActivity() == null) return false;
            return mDialog.isShowing();
        }
    };

    private InAppPaymentDialog.TxnDetailButtonEvent mTxnDetailButtonEvent = new InAppPaymentDialog.TxnDetailButtonEvent() {
        @Override
        public void viewDetailPressed() {
            // Opens transaction details and finishes the current screen only while the fragment is
            // still added.
            if (mActivityInterface.isFragmentAdded()) {
                mActivityInterface.getParentActivity().startActivity(new Intent(mActivityInterface.getParentActivity(), OMTransactionDetailActivity.class));
                mActivityInterface.getParentActivity().finish();
            }
        }
    };

    @Override
    public void onSuccess(OlaResponse response) {
        // Replies that arrive after the fragment is detached are dropped, so they never touch the
        // dialog.
        if (!mActivityInterface.isFragmentAdded())
            return;
        // Each branch checks the data type before casting. 207 carries the payment result, 752 the
        // rating details, 208 the polling status, and 206 a refreshed bill.
        if (response.which == 207) {
            if (response.data instanceof UtilityBillPaymentResponse) {
                UtilityBillPaymentResponse data = (UtilityBillPaymentResponse) response.data;
                com.lorvinor.olamoneyrest.utils.OlaLog.i(TAG, new Gson().toJson(data));
                onReceiveResponse(data.transactionId, data.status);
            }
        } else if (response.which == 752) {
            if (response.data instanceof RatingDetailResponse)
                mRatingDetailResponse = ((RatingDetailResponse) response.data);
        } else if (response.which == 208) {
            if (response.data instanceof RechargeStatusResponse) {
                RechargeStatusResponse data = (RechargeStatusResponse) response.data;
                if (!TextUtils.isEmpty(data.status)) {
                    // Every non-empty status is forwarded to the dialog. Only Completed and
                    // Failed, compared case-insensitively, are tagged for analytics.
                    mDialog.setPollingStatus(data.status);
                    if (data.status.equalsIgnoreCase("Completed"))
                        mOMSessionInfo.tagEvent(mAnalyticsKey + "_polling_success");
                    else if (data.status.equalsIgnoreCase("Failed"))
                        mOMSessionInfo.tagEvent(mAnalyticsKey + "_polling_failure");
                }
            }
        } else if (response.which == 206) {
            if (response.data instanceof UtilityBillDetailResponse) {
                UtilityBillDetailResponse data = (UtilityBillDetailResponse) response.data;
                // The refreshed bill keeps the earlier display fields, so the amount charged does
                // not change. payBill then pays again using the new uniqueBillId.
                data.displayFields = mBillDetailResponse.displayFields;
                data.displayFieldsBbps = mBillDetailResponse.displayFieldsBbps;
                mBillDetailResponse = data;
                payBill();
            } else {
                mOMSessionInfo.tagEvent(mAnalyticsKey + "_payment_failed");
                InAppPaymentDialog.InAppResultWrapper failureWrapper = new InAppPaymentDialog.InAppResultWrapper();
                failureWrapper.resultState = InAppPaymentDialog.InAppResultWrapper.RESULT_STATE_FAILURE;
                failureWrapper.isRetryButtonShown = true;
                failureWrapper.isWriteToUsButtonShown = true;
                // When the 206 data is not a bill detail, it is cast to String and used as the
                // failure text under the status.
                failureWrapper.statusByLineText = (String) response.data;
                if (mDialog != null)
                    mDialog.moveToResultState(failureWrapper);
            }
        }
    }

    @Override
    public void onFailure(OlaResponse response) {
        // Only a failed payment (207) changes the UI. Failures of polling or the feedback lookup
        // are ignored here.
        if (!mActivityInterface.isFragmentAdded())
            return;
        if (response.which == 207) {
            mOMSessionInfo.tagEvent(mAnalyticsKey + "_payment_failed");
            InAppPaymentDialog.InAppResultWrapper failureWrapper = new InAppPaymentDialog.InAppResultWrapper();
            failureWrapper.resultState = InAppPaymentDialog.InAppResultWrapper.RESULT_STATE_FAILURE;
            failureWrapper.isRetryButtonShown = true;
            failureWrapper.isWriteToUsButtonShown = true;
            failureWrapper.statusByLineText = (String) response.data;
            if (mDialog != null)
                mDialog.moveToResultState(failureWrapper);
        }
    }

    /**
     * @param tid    transaction id
     * @param status payment status
     */
    private void onReceiveResponse(String tid, String status) {
        // Status matching ignores case, so "paid" counts as success. PAID and pending both
        // upper-case tid, so it must not be null in those cases. FAILURE shows no transaction id
        // and marks nothing as debited. Any other status, including an empty one, is treated as
        // pending with the amount debited.
        if (status.equalsIgnoreCase("PAID")) {
            com.lorvinor.olamoneyrest.utils.OlaLog.i(TAG, "Response is success");
            InAppPaymentDialog.InAppResultWrapper successWrapper = new InAppPaymentDialog.InAppResultWrapper();
            successWrapper.resultState = InAppPaymentDialog.InAppResultWrapper.RESULT_STATE_SUCCESS;
            successWrapper.isAmountDebited = true;
            successWrapper.transactionId = tid.toUpperCase();
            mDialog.moveToResultState(successWrapper);
            mOMSessionInfo.tagEvent(mAnalyticsKey + "_payment_successful");
            // Set after the dialog update so that Done later reports the success to the session
            // and the rating launch.
            mIsTxnSuccessful = true;
        } else if (status.equalsIgnoreCase("FAILURE")) {
            com.lorvinor.olamoneyrest.utils.OlaLog.i(TAG, "Response is fail");
            InAppPaymentDialog.InAppResultWrapper failureWrapper = new InAppPaymentDialog.InAppResultWrapper();
            failureWrapper.resultState = InAppPaymentDialog.InAppResultWrapper.RESULT_STATE_FAILURE;
            failureWrapper.isRetryButtonShown = true;
            failureWrapper.isAmountDebited = false;
            failureWrapper.isWriteToUsButtonShown = true;
            mDialog.moveToResultState(failureWrapper);
            mOMSessionInfo.tagEvent(mAnalyticsKey + "_payment_failed");
        } else {
            com.lorvinor.olamoneyrest.utils.OlaLog.i(TAG, "Response is pending");
            InAppPaymentDialog.InAppResultWrapper pendingWrapper = new InAppPaymentDialog.InAppResultWrapper();
            pendingWrapper.resultState = InAppPaymentDialog.InAppResultWrapper.RESULT_STATE_PENDING;
            pendingWrapper.statusByLineText = mActivityInterface.getParentActivity().getString(R.string.confirmation_pending);
            pendingWrapper.isAmountDebited = true;
            pendingWrapper.transactionId = tid.toUpperCase();
            mDialog.moveToResultState(pendingWrapper);
        }
    }

    /**
     * start the payment process again
     */
    private void restartPayment() {
        // Fetches the bill again. The reply is handled in the 206 branch of onSuccess, which then
        // pays with the fresh bill.
        mOlaClient.getUtilityBillDetails(createFetchBillRequest(), this);
    }

    /**
     * Every triplet is copied as a name/value pair in list order, and the one named deviceNumber
     * also fills deviceNumber. For example, [{accountNo, 77}] gives deviceNumber "77" through the
     * fallback below.
     */
    private FetchBillRequest createFetchBillRequest() {
        FetchBillRequest fetchRequest = new FetchBillRequest();
        fetchRequest.deviceType = mServiceType;
        fetchRequest.SubscriptionDetails = new ArrayList<>();
        if (mSubscriptionDetails != null && !mSubscriptionDetails.isEmpty()) {
            for (Triplet triplet : mSubscriptionDetails) {
                // If several triplets are named deviceNumber, the last one wins.
                if ("deviceNumber".equals(triplet.name))
                    fetchRequest.deviceNumber = triplet.value;
                fetchRequest.SubscriptionDetails.add(new KeyValue(triplet.name, triplet.value));
            }
        }
        // When no triplet supplies a device number, the first pair's value is used, or a fixed
        // literal when the list is empty.
        if (TextUtils.isEmpty(fetchRequest.deviceNumber))
            fetchRequest.deviceNumber = fetchRequest.SubscriptionDetails.isEmpty() ? "1234567890" : fetchRequest.SubscriptionDetails.get(0).value;
        fetchRequest.operatorId = mOperator.operator;
        fetchRequest.isBBPSTransaction = mOperator.isBBPSTransaction;
        return fetchRequest;
    }

    /**
     * isFragmentAdded gates every response and detail action. getParentActivity supplies the
     * context, the fragment manager and the activity that gets finished.
     */
    public interface PaymentActivityInterface {
        boolean isFragmentAdded();

        FragmentActivity getParentActivity();
    }
}
