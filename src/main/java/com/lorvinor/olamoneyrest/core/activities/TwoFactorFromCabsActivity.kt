package com.lorvinor.olamoneyrest.core.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import com.lorvinor.olamoneyrest.R
import com.lorvinor.olamoneyrest.core.TwoFactorConstants
import com.lorvinor.olamoneyrest.core.viewmodel.TransactionOTPViewModel
import com.lorvinor.olamoneyrest.customviews.CustomOtpTextView
import com.lorvinor.olamoneyrest.databinding.ActivityCabsTwoFactorBinding
import com.lorvinor.olamoneyrest.models.UserDetails
import com.lorvinor.olamoneyrest.models.request.CancelTransactionRequest
import com.lorvinor.olamoneyrest.models.request.ResendTwoFactorOtpRequest
import com.lorvinor.olamoneyrest.models.request.ValidateAndDebitRequest
import com.lorvinor.olamoneyrest.models.responses.ErrorResponse
import com.lorvinor.olamoneyrest.models.responses.TwoFactorUserResponse
import com.lorvinor.olamoneyrest.utils.CustomMovementMethod
import com.lorvinor.olamoneyrest.utils.LollipopAlertDialog
import com.lorvinor.olamoneyrest.utils.Utils

import kotlinx.coroutines.flow.collectLatest

/**
 * Two-factor confirmation of a cabs payment, opened by the host through
 * Utils.get2faActivityIntent with the UserDetails under USER_REQUEST_DATA. The OTP of the
 * transaction has already been sent; the user enters it and the wallet debits the transaction.
 * The host gets a TwoFactorUserResponse under OLA_MONEY_2FA_RESPONSE: SUCCESSFUL with RESULT_OK,
 * CANCELLED or FAILURE (with the error) with RESULT_CANCELED.
 */
class TwoFactorFromCabsActivity : BaseOMActivity(), CustomOtpTextView.OTPChangeNotifier {

    companion object {
        /**
         * Resend lock in milliseconds, as on the other OTP screens.
         */
        private const val MAX_WAIT_TIME = 15000L
        private const val ERROR_TIME = 4000L
    }

    private lateinit var binding: ActivityCabsTwoFactorBinding
    private lateinit var viewModel: TransactionOTPViewModel
    private var userDetails: UserDetails? = null
    private var resendTimer: CountDownTimer? = null
    private var screenTimer: CountDownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCabsTwoFactorBinding.inflate(layoutInflater)
        setContentView(binding.root)
        viewModel = ViewModelProvider(this)[TransactionOTPViewModel::class.java]
        binding.model = viewModel

        userDetails = intent.getSerializableExtra(TwoFactorConstants.USER_REQUEST_DATA) as? UserDetails
        val transactionId = userDetails?.mTransactionID
        // Without a transaction there is nothing to confirm.
        if (TextUtils.isEmpty(transactionId)) {
            finishWithResult(TwoFactorConstants.FAILURE_CODE,
                    errorResponse(R.string.api_failiure_transaction_error_code, R.string.api_failiure_transaction_two_fa, null))
            return
        }

        binding.otpToolbar.setNavigationOnClickListener { onOverrideBackPress() }
        binding.otpHeadingTv.text = getString(R.string.otp_sent_to_text, userDetails?.mPhoneNumber ?: "")
        binding.tncText.movementMethod = CustomMovementMethod.getInstance()
        binding.otpTv.setOTPChangeNotifier(this)
        binding.otpProgressButton.isEnabled = false
        binding.otpProgressButton.setOnClickListener {
            if (binding.otpTv.isComplete) {
                Utils.hideKeyboard(this)
                viewModel.validateAndDebit(ValidateAndDebitRequest(transactionId!!, binding.otpTv.text))
            }
        }
        binding.otpResend.setOnClickListener {
            viewModel.resend2FA(ResendTwoFactorOtpRequest(transactionId!!))
        }
        blockResendOTP()
        startScreenTimer(userDetails?.mScreenTimer)

        lifecycleScope.launchWhenStarted {
            viewModel.progressState.collectLatest {
                when (it) {
                    is TransactionOTPViewModel.TransactionOtp.PROGRESS_START -> binding.otpProgressButton.startProgress()
                    is TransactionOTPViewModel.TransactionOtp.PROGRESS_STOP -> binding.otpProgressButton.stopProgress()
                    is TransactionOTPViewModel.TransactionOtp.VALIDATE_OTP -> {
                        binding.otpProgressButton.stopProgress()
                        finishWithResult(TwoFactorConstants.SUCCESS_CODE, null)
                    }
                    is TransactionOTPViewModel.TransactionOtp.ERROR_RESPONSE -> {
                        // A wrong or expired OTP can be typed again.
                        binding.otpProgressButton.stopProgress()
                        binding.otpTv.setInlineError(it.data.message
                                ?: getString(R.string.api_failiure_transaction_two_fa))
                    }
                    is TransactionOTPViewModel.TransactionOtp.CANCEL_TRANSACTION -> {
                        binding.otpProgressButton.stopProgress()
                        finishWithResult(TwoFactorConstants.CANCELLED_CODE,
                                errorResponse(R.string.canceled_transaction_error_code,
                                        R.string.canceled_transaction_two_fa, getString(R.string.canceled_transaction_two_fa_message)))
                    }
                    is TransactionOTPViewModel.TransactionOtp.CANCEL_ERROR_RESPONSE -> {
                        binding.otpProgressButton.stopProgress()
                        finishWithResult(TwoFactorConstants.FAILURE_CODE,
                                errorResponse(R.string.api_failiure_transaction_error_code,
                                        R.string.api_failiure_transaction_two_fa, it.data.message))
                    }
                    is TransactionOTPViewModel.TransactionOtp.RESEND_OTP -> {
                        binding.otpProgressButton.stopProgress()
                        binding.otpTv.clear()
                        Utils.showCustomTextToast(this@TwoFactorFromCabsActivity, getString(R.string.otp_sent_successfully))
                        blockResendOTP()
                    }
                    is TransactionOTPViewModel.TransactionOtp.RESEND_ERROR_RESPONSE -> {
                        binding.otpProgressButton.stopProgress()
                        Utils.showError(binding.errorText, it.data.message
                                ?: getString(R.string.api_failiure_transaction_two_fa), ERROR_TIME)
                    }
                    else -> {
                    }
                }
            }
        }
    }

    override fun onOTPChanged() {
        binding.otpProgressButton.isEnabled = binding.otpTv.isComplete
    }

    /**
     * Leaving asks first; a confirmed leave cancels the transaction on the server.
     */
    override fun onOverrideBackPress() {
        val transactionId = userDetails?.mTransactionID
        if (TextUtils.isEmpty(transactionId)) {
            finish()
            return
        }
        LollipopAlertDialog.showAlertDialog(this, getString(R.string.cancel_transaction_two_fa),
                getString(R.string.cancel_transaction_message), getString(R.string.yes),
                { _, _ -> viewModel.cancelTransaction(CancelTransactionRequest(transactionId!!)) },
                getString(R.string.no), null)
    }

    private fun blockResendOTP() {
        binding.otpResend.isEnabled = false
        resendTimer?.cancel()
        resendTimer = object : CountDownTimer(MAX_WAIT_TIME, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                binding.otpResend.text = getString(R.string.resend_otp_timer_text, (millisUntilFinished / 1000).toString())
            }

            override fun onFinish() {
                binding.otpResend.text = getString(R.string.otp_resend_text)
                binding.otpResend.isEnabled = true
            }
        }.start()
    }

    /**
     * The host gives the screen a time limit in milliseconds; when it runs out the payment fails.
     */
    private fun startScreenTimer(timeout: Long?) {
        if (timeout == null || timeout <= 0) {
            return
        }
        screenTimer = object : CountDownTimer(timeout, 1000) {
            override fun onTick(millisUntilFinished: Long) {
            }

            override fun onFinish() {
                finishWithResult(TwoFactorConstants.FAILURE_CODE,
                        errorResponse(R.string.timeout_transaction_error_code, R.string.api_failiure_transaction_two_fa, null))
            }
        }.start()
    }

    private fun errorResponse(errorCode: Int, header: Int, message: String?): ErrorResponse {
        val error = ErrorResponse()
        error.errorCode = getString(errorCode)
        error.header = getString(header)
        error.message = message
        return error
    }

    private fun finishWithResult(status: String, error: ErrorResponse?) {
        resendTimer?.cancel()
        screenTimer?.cancel()
        val data = Intent()
        data.putExtra(TwoFactorConstants.OLA_MONEY_2FA_RESPONSE, TwoFactorUserResponse(status, userDetails, error))
        setResult(if (TwoFactorConstants.SUCCESS_CODE == status) Activity.RESULT_OK else Activity.RESULT_CANCELED, data)
        finish()
    }

    override fun onDestroy() {
        resendTimer?.cancel()
        screenTimer?.cancel()
        super.onDestroy()
    }
}
