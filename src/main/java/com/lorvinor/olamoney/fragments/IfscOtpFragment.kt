/*
 * Runs the OTP step of a transfer to a bank account identified by IFSC. It reads the transfer
 * details from its arguments, collects the OTP, and submits a capture request through the
 * activity-scoped BankTransferVM. Results arrive as one-time events on three LiveData streams, one
 * each for OTP resend, capture and status query, and each stream has its own observer. The capture
 * result moves an InAppPaymentDialog into a success, failure or pending state, and the dialog
 * queries the status through pollingEvents. onCreateView must run first, because it fills the
 * lateinit fields and the shared BeneficiaryVM reference that requestTransfer reads.
 */
package com.lorvinor.olamoney.fragments

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.lorvinor.olamoney.R
import com.lorvinor.olamoney.analytics.EventsManager
import com.lorvinor.olamoney.utils.Constants
import com.lorvinor.olamoney.viewModels.BankTransferVM
import com.lorvinor.olamoney.viewModels.BeneficiaryVM
import com.lorvinor.olamoneyrest.core.widgets.InAppPaymentDialog
import com.lorvinor.olamoneyrest.core.widgets.PollingEvents
import com.lorvinor.olamoneyrest.models.OneTimeEvent
import com.lorvinor.olamoneyrest.models.responses.BareBoneResponse
import com.lorvinor.olamoneyrest.models.responses.NetworkStatus
import com.lorvinor.olamoneyrest.models.responses.RemitCaptureResponse
import com.lorvinor.olamoneyrest.models.responses.RemitQueryStatusResponse
import com.lorvinor.olamoneyrest.utils.OlaLog
import com.lorvinor.olamoneyrest.utils.Utils

/**
 * Handles clicks for both the continue and resend buttons itself, telling them apart by view id in
 * onClick.
 */
class IfscOtpFragment : Fragment(), View.OnClickListener {

    private lateinit var mOtpNumberInput: EditText
    private lateinit var mContinueButton: Button
    private lateinit var mAccountName: String
    private lateinit var mPhoneNumber: String
    private lateinit var mUniqueBillId: String
    private var mRemarks: String? = null
    private lateinit var mAmount: String
    /**
     * Parsed from the SERVICE_CHARGE argument. It stays 0.0 when that argument is null or empty,
     * and it is shown as the fee in the payment dialog.
     */
    private var mServiceCharge: Double = 0.0
    private var mNetPayable: Double = 0.0
    private lateinit var mAccountNumber: String
    private lateinit var mBankName: String
    private lateinit var mIfsc: String
    private lateinit var mBankTransferVm: BankTransferVM
    /**
     * Progress dialog shown while an OTP resend is in flight. It is replaced on each resend click
     * and dismissed by the resend or query observers.
     */
    private var mWaitDialog: WaitDialog? = null
    /**
     * Payment dialog, created anew on each continue click. The observers and button callbacks act
     * on whichever instance is current, and their null-safe calls do nothing before the first
     * click.
     */
    private var mDialog: InAppPaymentDialog? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_otp_ifsc, container, false)

        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        val enterOtpDescriptionText = view.findViewById<TextView>(R.id.enter_otp_description_text)
        mOtpNumberInput = view.findViewById(R.id.otp_number_input)
        mContinueButton = view.findViewById(R.id.continue_button)
        val resendButton = view.findViewById<Button>(R.id.resend_button)

        // Scoped to the activity, so the same BeneficiaryVM instance is shared with other
        // fragments of that activity. It is stored in the companion, so every instance of this
        // fragment reads the latest assignment.
        mbeneModel = ViewModelProvider(requireActivity()).get(BeneficiaryVM::class.java)
        val arguments = arguments
        // Without arguments, or if any required string argument is missing, the method returns
        // null and no view is shown. Only remarks may be absent.
        if (arguments != null) {
            mAccountName = arguments.getString(NAME) ?: return null
            mPhoneNumber = arguments.getString(MOBILE_NUMBER) ?: return null
            mRemarks = arguments.getString(REMARKS)
            mAmount = arguments.getString(AMOUNT) ?: return null
            mAccountNumber = arguments.getString(ACCOUNT_NUMBER) ?: return null
            mIfsc = arguments.getString(IFSC_CODE) ?: return null
            mBankName = arguments.getString(BANK_NAME) ?: return null
            if (!TextUtils.isEmpty(arguments.getString(NET_PAYABLE))) {
                mNetPayable = arguments.getString(NET_PAYABLE)!!.toDouble()
            }
            if (!TextUtils.isEmpty(arguments.getString(SERVICE_CHARGE))) {
                mServiceCharge = arguments.getString(SERVICE_CHARGE)!!.toDouble()
            }
            mUniqueBillId = arguments.getString(UNIQUE_BILL_ID) ?: return null

            toolbar.setNavigationOnClickListener { handleBackPress() }

            // Tied to the view lifecycle owner, so the callback is removed when this fragment's
            // view is destroyed and stops intercepting back presses.
            requireActivity().onBackPressedDispatcher.addCallback(
                viewLifecycleOwner,
                object : OnBackPressedCallback(true) {
                    override fun handleOnBackPressed() {
                        handleBackPress()
                    }
                })
            enterOtpDescriptionText.text =
                resources.getString(R.string.enter_otp_descriptive_content_bank, mPhoneNumber)
            mOtpNumberInput.addTextChangedListener(mTextWatcher)
            mContinueButton.setOnClickListener(this)
            resendButton.setOnClickListener(this)
            // Posted so the keyboard request runs after the field is attached to the window.
            mOtpNumberInput.post { Utils.showKeyboard(mOtpNumberInput) }
            // Activity scope lets the transfer state outlive this fragment's view.
            mBankTransferVm = ViewModelProvider(requireActivity()).get(
                BankTransferVM::class.java
            )
            // Observed with the fragment itself as owner rather than the view lifecycle owner, so
            // delivery stops only when the fragment is destroyed.
            mBankTransferVm.mResendRemitOtpResponse.observe(
                this, mResendRemitOtpObserver
            )
            mBankTransferVm.mCaptureRemitResponse.observe(this, mCaptureRemitObserver)
            mBankTransferVm.mQueryRemitStatus.observe(this, mQueryRemitStatusObserver)
        } else return null
        return view
    }

    /**
     * Pops the back stack if it holds any entry. Otherwise this fragment is the root screen of the
     * flow, and the activity is finished.
     */
    private fun handleBackPress() {
        if (parentFragmentManager.backStackEntryCount > 0) {
            parentFragmentManager.popBackStack()
        } else requireActivity().finish()
    }

    /* Listener for on click actions */
    override fun onClick(v: View) {
        when (v.id) {
            // Does nothing when the phone number is empty.
            R.id.resend_button -> if (mPhoneNumber.isNotEmpty()) {
                EventsManager.tagEvent("Withdrawal Resend OTP clicked")

                mWaitDialog = WaitDialog.newInstance(R.string.requesting_resend)
                mWaitDialog?.isCancelable = false
                // The dialog is shown only while the activity is alive. show can still throw
                // IllegalStateException, for instance after state is saved; that is logged rather
                // than crashing, and the resend request goes out either way.
                if (activity != null && !requireActivity().isFinishing) {
                    try {
                        mWaitDialog?.show(childFragmentManager, null)
                    } catch (e: IllegalStateException) {
                        OlaLog.e(TAG, "", e)
                    }
                }
                mBankTransferVm.resendOtp(mUniqueBillId)
            }
            R.id.continue_button -> {
                EventsManager.tagEvent("Withdrawal OTP verify clicked")
                // The dialog must exist before requestTransfer runs, so the capture observer has a
                // dialog to move into a result state.
                createDialog()
                requestTransfer()
            }
        }
    }


    private fun createDialog() {
        // The amount string is used as both the payable and the transfer amount. The fee is
        // mServiceCharge converted with toString, so 10.0 shows as "10.0".
        mDialog = InAppPaymentDialog.Builder()
            .payableAmount(mAmount)
            .feeAmount(mServiceCharge.toString())
            .transferAmount(mAmount)
            .initialState(InAppPaymentDialog.InitialState.PROGRESS_STATE)
            .inAppType(InAppPaymentDialog.BANK_TRANSFER_TYPE)
            .contactInfo(mAccountNumber, "")
            .merchantLogo(com.lorvinor.olamoneyrest.R.drawable.icon_withdraw)
            .statusTexts(
                -1,
                com.lorvinor.olamoneyrest.R.string.processing_transfer,
                R.string.money_transfer_success,
                R.string.transfer_fail,
                R.string.transfer_pending
            )
            .create(context)
        // Callbacks are registered before show, so polling requests and button presses from the
        // dialog reach this fragment.
        mDialog?.apply {
            registerPollingEventsCallback(pollingEvents)
            registerViewButtonEventsCallback(buttonEvents)
            show()
        }
    }

    override fun onPause() {
        super.onPause()
        // Polling is halted whenever the fragment pauses.
        mDialog?.stopPolling()
    }

    /**
     * Hides the wait dialog and reports success or failure with a toast. Null content means the
     * event was already handled, so nothing repeats when the observer is attached again.
     */
    private val mResendRemitOtpObserver =
        Observer<OneTimeEvent<NetworkStatus<BareBoneResponse>>> { networkStatusOneTimeEvent ->
            val networkStatus = networkStatusOneTimeEvent.getContentIfNotHandled()
            if (networkStatus != null) {
                mWaitDialog?.dismissAllowingStateLoss()
                if (networkStatus is NetworkStatus.Success<*>) {
                    Utils.showCustomTextToast(context, getString(R.string.otp_request_sent))
                } else {
                    Utils.showCustomTextToast(context, getString(R.string.otp_request_failed))
                }
            }
        }

    /**
     * Maps the capture response status to a dialog result, ignoring case. "success" or "Success"
     * counts as success, "FAILURE" as failure, and any other value, null included, as pending. A
     * non-success network status always becomes a failure result carrying the error message.
     */
    private val mCaptureRemitObserver: Observer<OneTimeEvent<NetworkStatus<RemitCaptureResponse>>> =
        Observer { bareBoneResponseOneTimeEvent ->
            val networkStatus = bareBoneResponseOneTimeEvent.getContentIfNotHandled()
            if (networkStatus != null) {
                if (networkStatus is NetworkStatus.Success<*>) {
                    val resultResponse =
                        (networkStatus as NetworkStatus.Success<RemitCaptureResponse?>).body!!
                    val inAppResultWrapper = InAppPaymentDialog.InAppResultWrapper()
                    if ("SUCCESS".equals(
                            resultResponse.status,
                            ignoreCase = true
                        )
                    ) {
                        inAppResultWrapper.resultState = InAppPaymentDialog.InAppResultWrapper.RESULT_STATE_SUCCESS
                        inAppResultWrapper.statusByLineText = resultResponse.response
                        inAppResultWrapper.isAmountDebited = true
                        inAppResultWrapper.transactionId = resultResponse.uniqueBillId
                        inAppResultWrapper.amountPaid = mAmount
                        inAppResultWrapper.mmessage = resultResponse.message
                        // This second assignment replaces the response text set above, so on
                        // success the by-line shows the message.
                        inAppResultWrapper.statusByLineText = resultResponse.message
                        EventsManager.tagEvent("Withdrawal success")
                    } else if ("FAILURE".equals(
                            resultResponse.status,
                            ignoreCase = true
                        )
                    ) {
                        inAppResultWrapper.resultState = InAppPaymentDialog.InAppResultWrapper.RESULT_STATE_FAILURE
                        inAppResultWrapper.statusByLineText = resultResponse.response
                        inAppResultWrapper.mmessage = resultResponse.message
                        // The failure reason falls back to the capture_failed string when the
                        // response text is null.
                        EventsManager.tagEvent(
                            "Withdrawal failed",
                            mutableMapOf(
                                "Withdrawal failed reason" to (inAppResultWrapper.statusByLineText
                                    ?: getString(R.string.capture_failed))
                            )
                        )
                    } else {
                        inAppResultWrapper.resultState = InAppPaymentDialog.InAppResultWrapper.RESULT_STATE_PENDING
                        inAppResultWrapper.statusByLineText = resultResponse.response
                        // The transaction id is kept on pending so the dialog can pass it back
                        // through pollForStatusUpdate.
                        inAppResultWrapper.transactionId = resultResponse.uniqueBillId
                        inAppResultWrapper.amountPaid = mAmount
                        inAppResultWrapper.mmessage = resultResponse.message
                    }
                    mDialog?.moveToResultState(inAppResultWrapper)
                } else {
                    val inAppResultWrapper = InAppPaymentDialog.InAppResultWrapper()
                    inAppResultWrapper.resultState = InAppPaymentDialog.InAppResultWrapper.RESULT_STATE_FAILURE
                    inAppResultWrapper.statusByLineText = networkStatus.error?.message
                    mDialog?.moveToResultState(inAppResultWrapper)
                }
            }
        }

    /**
     * Callbacks the payment dialog uses while polling. Each poll calls queryRemitStatus, and its
     * result arrives in mQueryRemitStatusObserver.
     */
    private val pollingEvents: PollingEvents = object : PollingEvents {
        override fun pollForStatusUpdate(transactionId: String?) {
            // A null id skips the query.
            if (transactionId != null) {
                mBankTransferVm.queryRemitStatus(transactionId)
            }
        }

        override fun cancelPolling() {
        }

        override fun isDialogShown(): Boolean {
            // False once the fragment is detached from its activity, before any dialog is created,
            // or while the dialog is not showing.
            return activity != null && mDialog != null && mDialog!!.isShowing
        }
    }

    private val buttonEvents: InAppPaymentDialog.ViewButtonEvents =
        object : InAppPaymentDialog.ViewButtonEvents {
            // Closes the dialog and ends the whole activity, not just this fragment.
            override fun doneButtonPressed() {
                mDialog?.cancel()
                activity?.finish()
            }

            // Confirm and retry both resubmit the capture with the OTP currently in the field,
            // after moving the dialog to the progress or restart state respectively.
            override fun confirmButtonPressed() {
                mDialog?.moveToProgressState()
                requestTransfer()
            }

            override fun cancelButtonPressed() {
                mDialog?.cancel()
            }

            override fun retryButtonPressed() {
                mDialog?.moveToToRestartState()
                requestTransfer()
            }
        }

    /**
     * Reacts to each polled status. SUCCESS moves the dialog to success. REFUNDED or FAILED stops
     * polling and shows failure with the fixed bank_failure_subtext. Any other status only labels
     * the dialog as pending and leaves its state unchanged. A network error dismisses the wait
     * dialog only if it is attached.
     */
    private val mQueryRemitStatusObserver: Observer<OneTimeEvent<NetworkStatus<RemitQueryStatusResponse>>> =
        Observer { networkStatusOneTimeEvent ->
            val networkStatus = networkStatusOneTimeEvent.getContentIfNotHandled()
            if (networkStatus != null) {
                if (networkStatus is NetworkStatus.Success<*>) {
                    val resouceResponse =
                        (networkStatus as NetworkStatus.Success<RemitQueryStatusResponse?>).body!!
                    val mInAppResultWrapper = InAppPaymentDialog.InAppResultWrapper()
                    if (Constants.BankQueryStatus.SUCCESS.getName().equals(
                            resouceResponse.status, ignoreCase = true
                        )
                    ) {
                        mInAppResultWrapper.resultState = InAppPaymentDialog.InAppResultWrapper.RESULT_STATE_SUCCESS
                        mInAppResultWrapper.statusByLineText = resouceResponse.response
                        mDialog?.setPollingStatus("Completed")
                        mDialog?.moveToResultState(mInAppResultWrapper)
                        EventsManager.tagEvent("Withdrawal success")
                    } else if (Constants.BankQueryStatus.REFUNDED.getName().equals(
                            resouceResponse.status,
                            ignoreCase = true
                        ) || Constants.BankQueryStatus.FAILED.getName().equals(resouceResponse.status, ignoreCase = true)
                    ) {
                        // The analytics reason uses the server response text, falling back to
                        // query_status_failed when it is null, while the dialog shows a fixed
                        // message.
                        EventsManager.tagEvent(
                            "Withdrawal failed",
                            mutableMapOf(
                                "Withdrawal failed reason" to (resouceResponse.response
                                    ?: getString(R.string.query_status_failed))
                            )
                        )
                        mInAppResultWrapper.resultState = InAppPaymentDialog.InAppResultWrapper.RESULT_STATE_FAILURE
                        mInAppResultWrapper.statusByLineText = getString(R.string.bank_failure_subtext)
                        mDialog?.stopPolling()
                        mDialog?.setPollingStatus("Failed")
                        mDialog?.moveToResultState(mInAppResultWrapper)
                    } else {
                        mDialog?.setPollingStatus("Pending")
                    }
                } else if (mWaitDialog != null && mWaitDialog!!.isAdded) {
                    mWaitDialog?.dismissAllowingStateLoss()
                }
            }
        }

    /* TextWatcher enabling the continue button once the OTP field is not empty */
    private val mTextWatcher: TextWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable) {
            // Enables continue only while the OTP field holds at least one character.
            mContinueButton.isEnabled = s.isNotEmpty()
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
    }

    /**
     * Builds the capture request from fragment state and from the OTP as it is at call time.
     */
    private fun requestTransfer() {
        // The amount string must be a whole number: "500" gives 500, while "500.50" throws
        // NumberFormatException.
        val amount = mAmount.toInt()
        val otp = mOtpNumberInput.text.toString()
        val remarks = mRemarks
        // Passes remarks, which may be null, and the beneficiary reference from the companion
        // BeneficiaryVM, which onCreateView must have assigned first.
        mBankTransferVm.captureRemit(
            amount,
            mAccountName,
            mAccountNumber,
            mIfsc,
            mUniqueBillId,
            otp,
            remarks,
            mbeneModel.getBeneficiaryRef()
        )
    }

    companion object {
        private const val TAG = "IfscOtpFragment"
        private const val NAME = "name"
        private const val MOBILE_NUMBER = "phoneNumber"
        private const val AMOUNT = "amount"
        private const val ACCOUNT_NUMBER = "accountNumber"
        private const val IFSC_CODE = "ifscCode"
        private const val REMARKS = "remarks"
        private const val BANK_NAME = "bankName"
        private const val NET_PAYABLE = "netPayable"
        private const val SERVICE_CHARGE = "serviceCharge"
        private const val UNIQUE_BILL_ID = "uniqueBillId"
        /**
         * Assigned in onCreateView and read in requestTransfer.
         */
        private lateinit var mbeneModel: BeneficiaryVM

        /**
         * Packs every value into the argument bundle as a string under the keys above.
         * onCreateView reads them back and parses netPayable and serviceCharge as doubles, so
         * those two must be empty or numeric.
         */
        @JvmStatic
        fun newInstance(
            accountName: String,
            phoneNumber: String,
            remarks: String?,
            amount: String,
            accountNumber: String,
            ifsc: String,
            bankName: String,
            netPayable: String,
            serviceCharge: String,
            uniqueBillId: String
        ): IfscOtpFragment {
            val fragment = IfscOtpFragment()
            fragment.arguments = bundleOf(
                NAME to accountName,
                MOBILE_NUMBER to phoneNumber,
                REMARKS to remarks,
                AMOUNT to amount,
                ACCOUNT_NUMBER to accountNumber,
                IFSC_CODE to ifsc,
                BANK_NAME to bankName,
                NET_PAYABLE to netPayable,
                SERVICE_CHARGE to serviceCharge,
                UNIQUE_BILL_ID to uniqueBillId
            )
            return fragment
        }
    }
}
