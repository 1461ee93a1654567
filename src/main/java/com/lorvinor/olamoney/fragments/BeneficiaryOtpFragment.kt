/*
 * Runs OTP verification for a beneficiary, validating either the code the user types or one read
 * automatically from an incoming SMS. The beneficiary id and OTP type come from the fragment
 * arguments, and both are passed with every validate request. Requests go through a BeneficiaryVM
 * shared with the host activity. Results come back through two observers, which dismiss the
 * progress dialog and show success or error feedback. inflateView must run before any click or SMS
 * is handled, because it sets the lateinit view model and continue button.
 */
package com.lorvinor.olamoney.fragments

import android.app.Activity
import android.telephony.SmsMessage
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.lorvinor.olamoney.R
import com.lorvinor.olamoney.SessionInfo
import com.lorvinor.olamoney.analytics.EventsManager
import com.lorvinor.olamoney.common.AutoVerifyOtpAppLogic
import com.lorvinor.olamoney.viewModels.BeneficiaryVM
import com.lorvinor.olamoneyrest.models.Beneficiary
import com.lorvinor.olamoneyrest.models.OneTimeEvent
import com.lorvinor.olamoneyrest.models.responses.BareBoneResponse
import com.lorvinor.olamoneyrest.models.responses.NetworkStatus
import com.lorvinor.olamoneyrest.utils.LollipopAlertDialog
import com.lorvinor.olamoneyrest.utils.Utils
import java.util.Locale

class BeneficiaryOtpFragment : BaseOtpFragment(), View.OnClickListener {

    private lateinit var mBeneficiaryVM: BeneficiaryVM
    private lateinit var mContinueButton: Button
    /**
     * Stays 0 when the argument is missing, and onClick then ignores both buttons because each
     * action needs an id greater than 0.
     */
    private var mBeneficiaryId: Long = 0
    /**
     * Becomes true after the first edit or an auto-read, so "Entered Beneficiary OTP" is tagged at
     * most once per fragment instance.
     */
    private var mOtpEnteredEventSent: Boolean = false
    /**
     * Passed unchanged to every validateBeneficiaryOtp call.
     */
    private var mOtpType: Int = 0

    override fun inflateView(view: View) {
        val descTextView: TextView = otpDescriptionText
        val continueButtonContainer = view.findViewById<View>(R.id.otp_continue_button_container)
        mContinueButton = view.findViewById(R.id.otp_continue_button)
        mToolbar.setTitle(R.string.verify)
        descTextView.text = getString(R.string.enter_otp_descriptive_content_bank, SessionInfo.getInstance(context).phoneNumber)
        continueButtonContainer.visibility = View.VISIBLE
        val resendButtonView = view.findViewById<View>(R.id.resend_button)
        resendButtonView.setOnClickListener(this)
        mContinueButton.setText(R.string.verify)
        // Stays disabled until mTextWatcher sees non-empty text.
        mContinueButton.isEnabled = false
        otpEditText.addTextChangedListener(mTextWatcher)
        mContinueButton.setOnClickListener(this)
        val bundle = arguments
        if (bundle != null) {
            mBeneficiaryId = bundle.getLong(BENEFICIARY_ID, 0)
            mOtpType = bundle.getInt(OTP_TYPE)
        }
        // The view model is scoped to the activity, not the fragment, so the setOngoingStatus call
        // on success reaches the same instance other screens of that activity use.
        mBeneficiaryVM = requireActivity().run {
            ViewModelProvider(this).get(BeneficiaryVM::class.java)
        }
        // Both observers use the fragment as lifecycle owner, so they stop receiving results once
        // the fragment is destroyed.
        mBeneficiaryVM.mResendOtpResponse.observe(this, mResendOtpObserver)
        mBeneficiaryVM.mValidateOtpResponse.observe(this, mOtpValidateObserver)
        startAutoReadingMessage(0L, false)
    }

    private val mTextWatcher: TextWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable) {
            // The entered-OTP event is to be sent only once
            if (!mOtpEnteredEventSent) {
                EventsManager.tagEvent("Entered Beneficiary OTP")
                mOtpEnteredEventSent = true
            }
            // The button state follows the text, so clearing the field disables it again.
            mContinueButton.isEnabled = s.isNotEmpty()
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
    }

    /**
     * Each PDU is parsed as its own message. A message is used only if its body contains both "ola
     * money" and "otp", ignoring case. The first code of exactly getOtpLength() characters (6) is
     * submitted, and the method then returns, so later PDUs are skipped. A code of another length,
     * for example 4 digits, only shows the invalid-OTP toast and the loop moves on.
     */
    override fun onMessageReceived(pdus: Array<Any>) {
        val smsMessages = arrayOfNulls<SmsMessage>(pdus.size)
        for (i in pdus.indices) {
            smsMessages[i] = SmsMessage.createFromPdu(pdus[i] as ByteArray)
            val sms: String? = smsMessages[i]?.displayMessageBody
            if (!TextUtils.isEmpty(sms)) {
                if (sms!!.toLowerCase(Locale.ENGLISH).contains("ola money")) {
                    if (sms.toLowerCase(Locale.ENGLISH).contains("otp")) {
                        val otpFromSms = AutoVerifyOtpAppLogic.extractOTP(sms)
                        if (!TextUtils.isEmpty(otpFromSms)) {
                            if (otpFromSms.length == getOtpLength()) {
                                // Automatically set OTP here
                                mOtpEnteredEventSent = true
                                otpEditText.setText(otpFromSms)
                                EventsManager.tagEvent("Beneficiary OTP auto read event")
                                mBeneficiaryVM.validateBeneficiaryOtp(otpFromSms, mBeneficiaryId, mOtpType, requireContext())
                                stopAutoReadingMessage()
                                return
                            }
                            Utils.showCustomTextToast(context, getString(R.string.invalid_otp_6))
                        }
                    }
                }
            }
        }
    }

    override fun onClick(v: View) {
        val viewId = v.id
        if (viewId == R.id.resend_button) {
            if (mBeneficiaryId > 0) {
                EventsManager.tagEvent("Clicked on Resend Beneficiary OTP")
                showDialog(R.string.requesting_resend)
                mBeneficiaryVM.resendBeneficiaryOtp(mBeneficiaryId)
            }
        } else if (viewId == R.id.otp_continue_button) {
            // An empty field shows a toast instead of sending a request, even though the disabled
            // button normally prevents that case.
            if (mBeneficiaryId > 0 && otpEditText != null) {
                val otp = otpEditText.text.toString()
                if (otp.isNotEmpty()) {
                    Utils.hideKeyboard(activity as Activity?)
                    EventsManager.tagEvent("Clicked Beneficiary OTP Verify")
                    showDialog(R.string.wait_for_otp)
                    mBeneficiaryVM.validateBeneficiaryOtp(otp, mBeneficiaryId, mOtpType, requireContext())
                } else {
                    Utils.showCustomTextToast(context, getString(R.string.invalid_otp_6))
                }
            }
        }
    }

    /**
     * Acts only when contentIfNotHandled returns non-null, and dismisses the dialog shown by
     * onClick in both outcomes.
     */
    private val mOtpValidateObserver: Observer<OneTimeEvent<NetworkStatus<Beneficiary>>> = Observer {
        it.contentIfNotHandled?.let { networkStatus ->
            dismissDialog()
            if (networkStatus is NetworkStatus.Success) {
                val beneficiary = networkStatus.body
                // A success body with beneficiaryId of 0 or less only tags the failure event and
                // shows no dialog.
                if (beneficiary!!.beneficiaryId > 0) {
                    EventsManager.tagEvent("Beneficiary OTP Verification successful")
                    // The success text comes from the arguments and may be null. Only the dialog
                    // callback moves the shared view model to ShowList(true).
                    showSuccessDialog(arguments?.getString(SUCCESS_STRING)) {
                        mBeneficiaryVM.setOngoingStatus(BeneficiaryVM.BeneficiaryFragmentState.ShowList(true))
                    }
                } else {
                    EventsManager.tagEvent("Beneficiary OTP verification failed")
                }
            } else {
                EventsManager.tagEvent("Beneficiary OTP verification failed")
                val errorDialogTitle: String
                var errorDialogMessage: String
                val positiveButton: String
                var negativeButton: String? = null
                val errorResponse = networkStatus.error

                errorDialogTitle = getString(R.string.alert)
                // If the error has no message, the generic message is shown instead.
                errorDialogMessage = errorResponse?.message ?: getString(com.lorvinor.olamoneyrest.R.string.something_went_wrong)
                positiveButton = getString(com.lorvinor.olamoneyrest.R.string.okay)
                LollipopAlertDialog.showAlertDialog(context, errorDialogTitle, errorDialogMessage, positiveButton, null, negativeButton, null)
            }
        }
    }

    private val mResendOtpObserver: Observer<OneTimeEvent<NetworkStatus<BareBoneResponse>>> = Observer {
        it.contentIfNotHandled?.let { networkStatus ->
            dismissDialog()
            // A successful resend only dismisses the progress dialog, with no toast.
            if (networkStatus is NetworkStatus.Error) {
                Utils.showCustomTextToast(context, getString(R.string.otp_request_failed))
            }
        }
    }

    override fun getOtpLength(): Int {
        // The 6 here is the exact length onMessageReceived requires of an auto-read code.
        return OTP_LENGTH
    }

    companion object {

        @JvmStatic
        fun newInstance(beneficiaryId: Long, successString: String?, type: Int): BeneficiaryOtpFragment {
            return BeneficiaryOtpFragment().apply {
                arguments = bundleOf(
                        BENEFICIARY_ID to beneficiaryId,
                        SUCCESS_STRING to successString,
                        OTP_TYPE to type
                )
            }
        }

        private const val OTP_LENGTH = 6
        private const val BENEFICIARY_ID = "beneficiary_id"
        private const val SUCCESS_STRING = "success_string"
        private const val OTP_TYPE = "otp_type"
    }
}
