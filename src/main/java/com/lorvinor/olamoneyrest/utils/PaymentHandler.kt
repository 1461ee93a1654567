/*
 * Runs one bill or recharge payment from the amount check to the result shown to the user.
 * startPayment or startNonBBPSPayment first checks the amount and the balance, and may show a
 * low-balance fragment whose callbacks decide whether to go on. createDialog then attaches four
 * observers to BBPSViewModel's LiveData and calls payBill, which starts the transaction. The
 * observers turn each response into an InAppResultWrapper, which goes to
 * BottomSheetProgressViewModel for BBPS operators and to the InAppPaymentDialog otherwise.
 * handleDialogRemoved detaches the observers, and a retry refetches the bill so that
 * mRepaymentObserver can pay again.
 */
package com.lorvinor.olamoneyrest.utils

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.text.TextUtils
import android.util.Log
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.lorvinor.olamoneyrest.R
import com.lorvinor.olamoneyrest.core.activities.BBPSActivity
import com.lorvinor.olamoneyrest.core.activities.CircleUtilityActivity
import com.lorvinor.olamoneyrest.core.activities.OlaMoneyActivity
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient
import com.lorvinor.olamoneyrest.core.fragments.LowBalanceAlertDialogFragment
import com.lorvinor.olamoneyrest.core.viewmodel.BBPSViewModel
import com.lorvinor.olamoneyrest.core.widgets.InAppPaymentDialog
import com.lorvinor.olamoneyrest.core.widgets.PollingEvents
import com.lorvinor.olamoneyrest.models.KeyValue
import com.lorvinor.olamoneyrest.models.OneTimeEvent
import com.lorvinor.olamoneyrest.models.UtilityDisplayFields
import com.lorvinor.olamoneyrest.models.request.FetchBillRequest
import com.lorvinor.olamoneyrest.models.responses.MobileRechargeResponse
import com.lorvinor.olamoneyrest.models.responses.NetworkStatus
import com.lorvinor.olamoneyrest.models.responses.Operator
import com.lorvinor.olamoneyrest.models.responses.RechargeStatusResponse
import com.lorvinor.olamoneyrest.models.responses.UtilityBillDetailResponse
import com.lorvinor.olamoneyrest.models.responses.UtilityBillPaymentResponse
import com.lorvinor.olamoneyrest.presentation.BottomSheetProgressViewModel

/**
 * mOperator.isBBPSTransaction chooses the route for every result: bottom sheet and no dialog for
 * BBPS, an InAppPaymentDialog otherwise. mBillResponse may be null; startPayment rejects it only
 * when valid is explicitly false.
 */
class PaymentHandler(var mOperator: Operator, var mAmount: Double, var mBillResponse: UtilityBillDetailResponse?, var mActivityInterface: PaymentActivityInterface) {

    val TAG = "PaymentHandler"
    var mOMSessionInfo: OMSessionInfo = OMSessionInfo.getInstance()
    var PollingStatus = "Pending"
    /**
     * Read once when the handler is built. startNonBBPSPayment compares against this value, while
     * the low-balance callbacks read the wallet balance again before they use it.
     */
    var mBalance: Double = mOMSessionInfo.getWalletBalance()
    var mDialog: InAppPaymentDialog? = null
    var mOlaClient: OlaClient = OlaClient.getInstance(mActivityInterface.getParentActivity())
    private var mDisplayFields: UtilityDisplayFields = mBillResponse?.displayFieldsBbps ?: UtilityDisplayFields()
    var mIsTxnSuccessful = false
    /**
     * Both view models come from the parent activity's ViewModelStore, so any other code asking
     * that activity for them gets the same instances and sees the same LiveData.
     */
    var mViewModel: BBPSViewModel = ViewModelProvider(mActivityInterface.getParentActivity() as ViewModelStoreOwner).get(BBPSViewModel::class.java)
    private var mBottomSheetProgressViewModel = ViewModelProvider(mActivityInterface.getParentActivity() as ViewModelStoreOwner).get(BottomSheetProgressViewModel::class.java)
    /**
     * Once true, later poll requests from the dialog or bottom sheet are ignored for the rest of
     * this handler's life.
     */
    var mPollingCancelled: Boolean = false

    /**
     * These callbacks are registered only on the non-BBPS dialog in createDialog.
     */
    val mViewButtonEvents: InAppPaymentDialog.ViewButtonEvents = object : InAppPaymentDialog.ViewButtonEvents {
        override fun cancelButtonPressed() {
            // Observers are detached before the dialog closes, so a late response cannot push a
            // result into a dismissed dialog. The bill screen is popped only when the parent is a
            // BBPSActivity.
            handleDialogRemoved()
            val activity = mActivityInterface.getParentActivity() as? BBPSActivity
            activity?.popBillScreen()
            mDialog?.dismiss()
        }

        override fun retryButtonPressed() {
            // The old bill is not reused: the bill is fetched again, and mRepaymentObserver calls
            // payBill once the new bill arrives.
            mDialog?.moveToToRestartState()
            makeRepaymentCall()
        }

        override fun doneButtonPressed() {
            mDialog?.dismiss()
            handleDialogRemoved()
            // The session records whether a PAID result was seen before navigation. The branch
            // reads the view model's selected operator, not mOperator.
            mOMSessionInfo.setOMTransactionDone(mIsTxnSuccessful)
            if (mViewModel.mSelectedOperator?.isBBPSTransaction == true) {
                mViewModel.launchScreen(R.id.action_show_receipt)
            } else (mActivityInterface.getParentActivity() as BBPSActivity).goToHomePage()
        }

        override fun confirmButtonPressed() {
            mDialog?.moveToProgressState()
            payBill()
        }
    }

    /**
     * Shared by the non-BBPS dialog and the BBPS bottom sheet, which both call back here to poll
     * or to stop polling.
     */
    val mPollingEvents: PollingEvents = object : PollingEvents {

        override fun isDialogShown(): Boolean {
            return mDialog!!.isShowing()
        }

        override fun pollForStatusUpdate(transactionId: String?) {
            // A null transaction id or an earlier cancelPolling turns the request into a no-op.
            if (transactionId != null && !mPollingCancelled) mViewModel.pollForPaymentStatus(transactionId)
        }

        override fun cancelPolling() {
            mPollingCancelled = true
            mViewModel.cancelPolling()
        }
    }

    val mTxnDetailButtonEvent: InAppPaymentDialog.TxnDetailButtonEvent = object : InAppPaymentDialog.TxnDetailButtonEvent {
        override fun viewDetailPressed() {
        }

    }

    /**
     * Passes each polling status to both the bottom sheet and the dialog. For BBPS, a terminal
     * status detaches all observers. For example, "completed" matches because the comparison
     * ignores case. Non-success events are ignored.
     */
    val mPaymentPollingObserver = Observer<OneTimeEvent<NetworkStatus<RechargeStatusResponse>>> {
        when (val event = it.contentIfNotHandled) {
            is NetworkStatus.Success -> {
                mBottomSheetProgressViewModel.pollingStatusChange(event.body?.status)
                mDialog?.setPollingStatus(event.body?.status)
                if (mOperator.isBBPSTransaction && (event.body?.status.equals("Completed", true) || event.body?.status.equals("Failed", true))) handleDialogRemoved()
            }
            else -> {}
        }
    }

    /**
     * Receives the bill refetched after a retry. It copies both display-field sets from the
     * previous bill onto the new one, then replaces mBillResponse and the view model's copy before
     * calling payBill again.
     */
    val mRepaymentObserver = Observer<OneTimeEvent<NetworkStatus<UtilityBillDetailResponse>>> { t ->
        when (val event = t.contentIfNotHandled) {
            is NetworkStatus.Success -> {
                event.body?.displayFieldsBbps = mBillResponse?.displayFieldsBbps
                event.body?.displayFields = mBillResponse?.displayFields
                mBillResponse = event.body
                mViewModel.mUtilityBillDetail = mBillResponse
                payBill()
            }
            is NetworkStatus.Error -> {
                val wrapper= InAppPaymentDialog.InAppResultWrapper()
                wrapper.resultState = InAppPaymentDialog.InAppResultWrapper.RESULT_STATE_FAILURE
                wrapper.isRetryButtonShown = true
                wrapper.isWriteToUsButtonShown = true
                wrapper.statusByLineText = event.error?.message
                mDialog?.moveToResultState(wrapper)
                // The failure is tagged with an empty transaction id because no payment was
                // attempted on this path.
                EventTagger.tagBBPSBillPaymentStatus("Fail", "", mViewModel.mServiceType, mActivityInterface.getParentActivity() as Context, OlaMoneyActivity.TAG)
            }
            else -> {}
        }
    }

    /**
     * Maps the payment status without regard to case. PAID means success, FAILURE or ERROR means
     * failure, and any other value, including an unknown one, is treated as pending with the
     * amount debited. For example, "paid" gives compareTo 0 and reaches the success branch.
     */
    val mDeductionObserver = Observer<OneTimeEvent<NetworkStatus<UtilityBillPaymentResponse>>> {
        when (val event = it.contentIfNotHandled) {
            is NetworkStatus.Success -> {
                event.body?.let { item ->
                    mViewModel.mUtilityBillPayment = item
                    when {
                        item.status.compareTo("PAID", true) == 0 -> {
                            val wrapper= InAppPaymentDialog.InAppResultWrapper()
                            wrapper.resultState = InAppPaymentDialog.InAppResultWrapper.RESULT_STATE_SUCCESS
                            wrapper.isAmountDebited = true
                            wrapper.transactionId = event.body?.transactionId
                            // The result goes to the bottom sheet for BBPS and to the dialog
                            // otherwise. Only this branch sets mIsTxnSuccessful, which
                            // doneButtonPressed later stores in the session.
                            if (mOperator.isBBPSTransaction) mBottomSheetProgressViewModel.setCallBackData(wrapper)
                            else mDialog?.moveToResultState(wrapper)
                            mIsTxnSuccessful = true
                            EventTagger.tagBBPSBillPaymentStatus("Success", event.body?.transactionId, mViewModel.mServiceType, mActivityInterface.getParentActivity() as Context, OlaMoneyActivity.TAG)
                            if (mOperator.isBBPSTransaction) handleDialogRemoved()
                        }

                        item.status.compareTo("FAILURE", true) == 0 -> {
                            // The failure wrapper is pushed only while OlaClient.getRefreshCount()
                            // is below 3. Tagging and, for BBPS, detaching observers happen either
                            // way.
                            if (OlaClient.getRefreshCount() < 3){
                                val wrapper= InAppPaymentDialog.InAppResultWrapper()
                                wrapper.resultState = InAppPaymentDialog.InAppResultWrapper.RESULT_STATE_FAILURE
                                wrapper.isRetryButtonShown = true
                                wrapper.isAmountDebited = false
                                wrapper.isWriteToUsButtonShown = true
                                if (mOperator.isBBPSTransaction) mBottomSheetProgressViewModel.setCallBackData(wrapper)
                                else mDialog?.moveToResultState(wrapper)
                            }
                            EventTagger.tagBBPSBillPaymentStatus("Fail", event.body?.transactionId, mViewModel.mServiceType, mActivityInterface.getParentActivity() as Context, OlaMoneyActivity.TAG)
                            if (mOperator.isBBPSTransaction) handleDialogRemoved()
                        }
                        // ERROR differs from FAILURE in that it carries the server's error text as
                        // the status byline.
                        item.status.compareTo("ERROR", true) == 0 -> {
                            if (OlaClient.getRefreshCount() < 3) {
                                val wrapper= InAppPaymentDialog.InAppResultWrapper()
                                wrapper.resultState = InAppPaymentDialog.InAppResultWrapper.RESULT_STATE_FAILURE
                                wrapper.isRetryButtonShown = true
                                wrapper.isWriteToUsButtonShown = true
                                wrapper.statusByLineText = item.erorrMessage
                                if (mOperator.isBBPSTransaction) mBottomSheetProgressViewModel.setCallBackData(wrapper)
                                else mDialog?.moveToResultState(wrapper)
                            }
                            EventTagger.tagBBPSBillPaymentStatus("Fail", event.body?.transactionId, mViewModel.mServiceType, mActivityInterface.getParentActivity() as Context, OlaMoneyActivity.TAG)
                            if (mOperator.isBBPSTransaction) handleDialogRemoved()
                        }

                        else -> {
                            // The pending branch does not detach observers for BBPS, so the
                            // polling observer stays attached until a Completed or Failed status
                            // arrives.
                            val wrapper= InAppPaymentDialog.InAppResultWrapper()
                            wrapper.resultState = InAppPaymentDialog.InAppResultWrapper.RESULT_STATE_PENDING
                            if (mActivityInterface.getParentActivity() != null) wrapper.statusByLineText = mActivityInterface.getParentActivity().getString(R.string.confirmation_pending)
                            wrapper.isAmountDebited = true
                            wrapper.transactionId = event.body?.transactionId
                            if (mOperator.isBBPSTransaction) mBottomSheetProgressViewModel.setCallBackData(wrapper)
                            else mDialog?.moveToResultState(wrapper)
                            EventTagger.tagBBPSBillPaymentStatus("Pending", event.body?.transactionId, mViewModel.mServiceType, mActivityInterface.getParentActivity() as Context, OlaMoneyActivity.TAG)
                        }
                    }
                }

            }
            is NetworkStatus.Error -> {
                if (OlaClient.getRefreshCount() < 3) {
                    val wrapper= InAppPaymentDialog.InAppResultWrapper()
                    wrapper.resultState = InAppPaymentDialog.InAppResultWrapper.RESULT_STATE_FAILURE
                    wrapper.isRetryButtonShown = true
                    wrapper.isAmountDebited = false
                    wrapper.isWriteToUsButtonShown = true
                    wrapper.statusByLineText = event.error?.message
                    if (mOperator.isBBPSTransaction) mBottomSheetProgressViewModel.setCallBackData(wrapper)
                    else mDialog?.moveToResultState(wrapper)
                }
                EventTagger.tagBBPSBillPaymentStatus("Fail", event.body?.transactionId, mViewModel.mServiceType, mActivityInterface.getParentActivity() as Context, OlaMoneyActivity.TAG)
                if (mOperator.isBBPSTransaction) handleDialogRemoved()
            }

            else -> {}
        }
    }


    /**
     * Same status mapping as mDeductionObserver, but for mobile recharges. The transaction id
     * comes from uniqueBillId, and no branch detaches the observers or sets the view model's
     * payment record.
     */
    val mMobileResponseObserver = Observer<OneTimeEvent<NetworkStatus<MobileRechargeResponse>>> { it ->
        when (val event = it.contentIfNotHandled) {
            is NetworkStatus.Success -> {
                event.body?.let { item ->
                    when {
                        item.status.compareTo("PAID", true) == 0 -> {
                            val wrapper= InAppPaymentDialog.InAppResultWrapper()
                            wrapper.resultState = InAppPaymentDialog.InAppResultWrapper.RESULT_STATE_SUCCESS
                            wrapper.isAmountDebited = true
                            wrapper.transactionId = event.body?.uniqueBillId
                            if (mOperator.isBBPSTransaction) mBottomSheetProgressViewModel.setCallBackData(wrapper)
                            else mDialog?.moveToResultState(wrapper)
                            mIsTxnSuccessful = true
                            EventTagger.tagBBPSBillPaymentStatus("Success", event.body?.uniqueBillId, mViewModel.mServiceType, mActivityInterface.getParentActivity() as Context, OlaMoneyActivity.TAG)
                        }

                        item.status.compareTo("FAILURE", true) == 0 -> {
                            if (OlaClient.getRefreshCount() < 3){
                                val wrapper= InAppPaymentDialog.InAppResultWrapper()
                                wrapper.resultState = InAppPaymentDialog.InAppResultWrapper.RESULT_STATE_FAILURE
                                wrapper.isRetryButtonShown = true
                                wrapper.isAmountDebited = false
                                wrapper.isWriteToUsButtonShown = true
                                if (mOperator.isBBPSTransaction) mBottomSheetProgressViewModel.setCallBackData(wrapper)
                                else mDialog?.moveToResultState(wrapper)
                            }
                            EventTagger.tagBBPSBillPaymentStatus("Fail", event.body?.uniqueBillId, mViewModel.mServiceType, mActivityInterface.getParentActivity() as Context, OlaMoneyActivity.TAG)
                        }
                        // Unlike the deduction path, ERROR here always shows a failure with fixed
                        // byline text, whatever the refresh count.
                        item.status.compareTo("ERROR", true) == 0 -> {
                            val wrapper= InAppPaymentDialog.InAppResultWrapper()
                            wrapper.resultState = InAppPaymentDialog.InAppResultWrapper.RESULT_STATE_FAILURE
                            wrapper.isRetryButtonShown = true
                            wrapper.isWriteToUsButtonShown = true
                            wrapper.statusByLineText = "Something Went Wrong"
                            if (mOperator.isBBPSTransaction) mBottomSheetProgressViewModel.setCallBackData(wrapper)
                            else mDialog?.moveToResultState(wrapper)
                            EventTagger.tagBBPSBillPaymentStatus("Fail", event.body?.uniqueBillId, mViewModel.mServiceType, mActivityInterface.getParentActivity() as Context, OlaMoneyActivity.TAG)

                        }
                        else -> {
                            val wrapper= InAppPaymentDialog.InAppResultWrapper()
                            wrapper.resultState = InAppPaymentDialog.InAppResultWrapper.RESULT_STATE_PENDING
                            if (mActivityInterface.getParentActivity() != null) wrapper.statusByLineText = mActivityInterface.getParentActivity().getString(R.string.confirmation_pending)
                            wrapper.isAmountDebited = true
                            wrapper.transactionId = event.body?.uniqueBillId
                            if (mOperator.isBBPSTransaction) mBottomSheetProgressViewModel.setCallBackData(wrapper)
                            else mDialog?.moveToResultState(wrapper)
                            EventTagger.tagBBPSBillPaymentStatus("Pending", event.body?.uniqueBillId, mViewModel.mServiceType, mActivityInterface.getParentActivity() as Context, OlaMoneyActivity.TAG)

                        }
                    }
                }
            }
            is NetworkStatus.Error -> {
                // On a network error the body may be absent, so the tagged id can be null.
                if (OlaClient.getRefreshCount() < 3){
                    val wrapper= InAppPaymentDialog.InAppResultWrapper()
                    wrapper.resultState = InAppPaymentDialog.InAppResultWrapper.RESULT_STATE_FAILURE
                    wrapper.isRetryButtonShown = true
                    wrapper.isAmountDebited = false
                    wrapper.isWriteToUsButtonShown = true
                    if (mOperator.isBBPSTransaction) mBottomSheetProgressViewModel.setCallBackData(wrapper)
                    else mDialog?.moveToResultState(wrapper)
                }
                EventTagger.tagBBPSBillPaymentStatus("Fail", event.body?.uniqueBillId, mViewModel.mServiceType, mActivityInterface.getParentActivity() as Context, OlaMoneyActivity.TAG)
            }
            else -> {}
        }

    }

    /**
     * Callback for the low-balance fragment shown by startPayment and startNonBBPSPayment. Every
     * outcome except the juspay path makes the view active again.
     */
    private val mLowBalanceDialogCallback = object : LowBalanceAlertDialogFragment.LowBalanceDialogCallback {
        override fun isActivityFullScreen(): Boolean {
            return false
        }

        override fun onLoadSuccessful() {
            Log.d("Payment","payment is loaded success")
            // When juspayData is set, payment moves to a separate flow. For prepaid it calls
            // onPaymentSuccess only when the parent is a CircleUtilityActivity; otherwise it opens
            // the OTP screen in the view model's navigation.
            if (OMSessionInfo.getInstance().juspayData)
            {
                Log.d("Payment","inside juspay")
                if(OMSessionInfo.getInstance().getisFromPrepaid())
                {
                    if (mActivityInterface.getParentActivity() is com.lorvinor.olamoneyrest.core.activities.CircleUtilityActivity) {
                        (mActivityInterface.getParentActivity() as CircleUtilityActivity).onPaymentSuccess()
                        Log.d("Payment","after opening otp")

                    }
                }
                else
                {
                    mViewModel.launchScreen(R.id.bbps_otp_screen)
                    Log.d("Payment","LowBalanceAlertDialogFragment is being shown")

                }

            } else
                {
                Log.d("Payment","not required")

                mViewModel.makeViewActive(true)
                // The balance is reread because the load may have changed it. The dialog opens
                // when the wallet alone, or the wallet plus the service-usable balance, covers the
                // amount. For example, with an amount of 500, a wallet of 300 and 250 usable, 550
                // is at least 500, so the dialog opens; otherwise nothing further happens.
                mBalance = mOMSessionInfo.getWalletBalance()
                if (mBalance >= mAmount) createDialog()
                else if (mOMSessionInfo.getServiceUsableBalance() + mBalance >= mAmount)
                    createDialog()
            }

        }


        override fun onLoadFailed() {
            mViewModel.makeViewActive(true)
        }

        override fun onLoadCancelled() {
            mViewModel.makeViewActive(true)
            // After a cancel only the wallet balance is checked, not the service-usable balance.
            mBalance = mOMSessionInfo.getWalletBalance()
            if (mBalance >= mAmount) createDialog()
        }

        override fun onAlreadyHadEnoughAmount() {
            mViewModel.makeViewActive(true)
            mBalance = mOMSessionInfo.getWalletBalance()
            // The fragment reported enough funds, so the dialog opens without a balance check
            // here.
            createDialog()
        }
    }




    /**
     * Entry point for BBPS payments. The checks run in this order: positive amount, bill validity,
     * then wallet preference.
     */
    fun startPayment() {
        Utils.hideKeyboard(mActivityInterface.getParentActivity() as Activity)
        val activity = mActivityInterface.getParentActivity() as Activity
        // A zero or negative amount only shows an invalid-amount info dialog.
        if (mAmount > 0) {
            // A bill marked invalid shows the server's message, or a resource string when that
            // message is empty, and stops.
            if (mBillResponse?.valid == false) {
                if (TextUtils.isEmpty(mBillResponse?.errorMessage)) showErrorDialogForFinish(activity.getString(R.string.bill_not_pay_error))
                else showErrorDialogForFinish(mBillResponse?.errorMessage?:"Something Went Wrong")
                return
            }
            // Any preference other than ppOnly or pppOnly goes through the low-balance fragment.
            // The amount is rounded up and passed as text, so 99.2 becomes "100.0".
            if (!OMSessionInfo.getInstance().walletPrefernce.equals("ppOnly") && !OMSessionInfo.getInstance().walletPrefernce.equals("pppOnly")) {
                val balanceDialogFragment = LowBalanceAlertDialogFragment.getInstance(mLowBalanceDialogCallback, Math.ceil(mAmount).toString(), true)
                balanceDialogFragment.show(mActivityInterface.getParentActivity().getSupportFragmentManager(), LowBalanceAlertDialogFragment.TAG)
            } else if (mOMSessionInfo.getServiceUsableBalance() >= mAmount) {
                // ppOnly and pppOnly pay from the postpaid balance alone, as callpaymentPP does.
                createDialog()
            } else showErrorDialogForFinish(activity.getString(R.string.insufficent_pp_balance))
        } else LollipopAlertDialog.showInfoDialog(activity as Context, activity.getString(R.string.error_title), activity.getString(R.string.invalid_amount), activity.getString(R.string.okay), null)
    }

    /**
     * Non-BBPS entry point. It compares against the balance captured at construction, and a zero
     * or negative amount silently does nothing.
     */
    fun startNonBBPSPayment() {
        Utils.hideKeyboard(mActivityInterface.getParentActivity() as Activity)
        if (mAmount > 0) {
            if(mBalance >= mAmount) createDialog()
            else {
                val balanceDialogFragment = LowBalanceAlertDialogFragment.getInstance(mLowBalanceDialogCallback, Math.ceil(mAmount).toString(), true)
                balanceDialogFragment.show(mActivityInterface.getParentActivity().getSupportFragmentManager(), LowBalanceAlertDialogFragment.TAG)
            }
        }

    }

    /**
     * The OK button only dismisses the alert; the caller must not continue the payment.
     */
    private fun showErrorDialogForFinish(message: String) {
        val activity = mActivityInterface.getParentActivity() as Context
        LollipopAlertDialog.showInfoDialog(activity, activity.getString(R.string.alert), message,
                activity.getString(R.string.okay), DialogInterface.OnClickListener { dialog, _ -> dialog?.dismiss() })
    }

    /**
     * Observers must be attached before payBill, or the first response would arrive with nothing
     * to handle it. They are bound to the activity's lifecycle, not to this handler.
     */
    fun createDialog() {
        mViewModel.mUtilityBillPaymentResponse.observe(mActivityInterface.getParentActivity() as LifecycleOwner, mDeductionObserver)
        mViewModel.mUtilityBillDetailResponse.observe(mActivityInterface.getParentActivity() as LifecycleOwner, mRepaymentObserver)
        mViewModel.mMobileRechargeResponse.observe(mActivityInterface.getParentActivity() as LifecycleOwner, mMobileResponseObserver)
        mViewModel.mPaymentPollingStatus.observe(mActivityInterface.getParentActivity() as LifecycleOwner, mPaymentPollingObserver)
        val builder = InAppPaymentDialog.Builder()
        builder.payableAmount(mAmount.toString())
                .pendingStatusDescription(R.string.pending_description_utility_payment)
                .statusTexts(-1, R.string.processing_payment, R.string.bill_payment_success, R.string.bill_payment_fail, R.string.payment_done)
        // The contact label is the operator's first input field label, or the account id string
        // when the operator has no input fields. The value is the subscription detail with that
        // label, or empty if none matches.
        val label = (if (mOperator.inputFields != null && !mOperator.inputFields?.isEmpty()!!) mOperator.inputFields?.get(0)?.label
                    else mActivityInterface.getParentActivity().getString(R.string.account_id))!!
        builder.contactInfo(label, getValueForName(label).orEmpty())
                .merchantLogo(R.drawable.icon_bill_pay_default)
                .merchantLogo(mOperator.getPopImageUrl(mActivityInterface.getParentActivity() as Context))
        if (mOperator.isBBPSTransaction) {
            val bbpsImagePath = mOMSessionInfo.bbpsImagePath
            if (!TextUtils.isEmpty(bbpsImagePath)) builder.bbpsLogo(Utils.formatIconUrl(mActivityInterface.getParentActivity() as Context, bbpsImagePath))
        }
        // For BBPS no dialog is created here: the transaction starts at once and the bottom sheet
        // shows progress and receives polling callbacks.
        if (mOperator.isBBPSTransaction) {
            payBill()
            mBottomSheetProgressViewModel.registerCallBack(mPollingEvents)
        } else {
            builder.initialState(InAppPaymentDialog.InitialState.PROGRESS_STATE)
            // The dialog is shown before payBill, so payBill records mPaymentDialogShown as true.
            mDialog = builder.create(mActivityInterface.getParentActivity() as Context)
            if (mDialog != null) {
                mDialog?.registerViewButtonEventsCallback(mViewButtonEvents)
                mDialog?.registerPollingEventsCallback(mPollingEvents)
                mDialog?.registerBBPSDetailCallback(mTxnDetailButtonEvent)
                mDialog?.show()
                payBill()
            }
        }

    }

    /**
     * Used only by retry. The result comes back through mUtilityBillDetailResponse to
     * mRepaymentObserver.
     */
    private fun makeRepaymentCall(){
        mViewModel.startFetchingBill(createFetchBillRequest())
    }

    private fun createFetchBillRequest(): FetchBillRequest {
        val request = FetchBillRequest()
        // The match on "mobile_postpaid" is case-sensitive. For example, "mobile_postpaid" becomes
        // "mobile", while "electricity" is sent as it is.
        request.deviceType = if (mViewModel.mServiceConstant.equals("mobile_postpaid", false)) "mobile" else mViewModel.mServiceConstant
        request.SubscriptionDetails = ArrayList()
        for (i in mViewModel.mSubscriptionDetail) {
            request.SubscriptionDetails.add(KeyValue(i?.name, i?.value))
        }
        // The device number is the first subscription value. With no subscription details it falls
        // back to the session phone number.
        request.deviceNumber = if (request.SubscriptionDetails.size > 0) request.SubscriptionDetails[0].value else OMSessionInfo.getInstance().getPhoneNumber()
        request.operatorId = mOperator.operator
        request.isBBPSTransaction = mOperator.isBBPSTransaction
        return request
    }

    /**
     * Marks the dialog as gone in the view model and detaches all four observers attached by
     * createDialog. Later responses are then ignored until createDialog runs again.
     */
    private fun handleDialogRemoved() {
        mViewModel.mPaymentDialogShown = false
        mViewModel.mUtilityBillPaymentResponse.removeObserver(mDeductionObserver)
        mViewModel.mUtilityBillDetailResponse.removeObserver(mRepaymentObserver)
        mViewModel.mMobileRechargeResponse.removeObserver(mMobileResponseObserver)
        mViewModel.mPaymentPollingStatus.removeObserver(mPaymentPollingObserver)
    }

    /**
     * Matches on each entry's label, not its name, and returns the first match. It returns null
     * when nothing matches, which createDialog turns into an empty string.
     */
    private fun getValueForName(name: String?): String? {
        if(mViewModel.mSubscriptionDetail!=null)
            for (i in mViewModel.mSubscriptionDetail) {
                if (name == i?.label) return i?.value
            }
        return null
    }

    fun payBill() {
        // Records whether a dialog is visible before starting. On the BBPS path, with no dialog,
        // this is false.
        mViewModel.mPaymentDialogShown = mDialog?.isShowing?:false
        mViewModel.startTransaction(mAmount, mOperator)
    }

    /**
     * Supplies the FragmentActivity that every cast in this class relies on: Activity, Context,
     * LifecycleOwner, ViewModelStoreOwner and, in some paths, BBPSActivity.
     */
    interface PaymentActivityInterface{
        fun getParentActivity(): FragmentActivity
        fun isFragmentAdded(): Boolean
    }
}
