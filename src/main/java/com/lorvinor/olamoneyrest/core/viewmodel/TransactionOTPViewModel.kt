/*
 * Drives a transaction OTP screen by sending two-factor OTP generate, validate and resend
 * requests, plus debit and cancel requests, through the shared Repository on the IO dispatcher.
 * Results reach the UI in two ways. generateOTP, validateOTP and resendOtp post Boolean flags and
 * an error message to LiveData. validateAndDebit, cancelTransaction and resend2FA emit
 * TransactionOtp states on one StateFlow. Successful generate and validate responses also store
 * the returned transaction id in the OMSessionInfo singleton. Every call runs in viewModelScope,
 * so pending work is cancelled when the ViewModel is cleared.
 */
package com.lorvinor.olamoneyrest.core.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.lorvinor.olamoneyrest.core.Repository
import com.lorvinor.olamoneyrest.models.request.CancelTransactionRequest
import com.lorvinor.olamoneyrest.models.request.GenerateOTPRequest
import com.lorvinor.olamoneyrest.models.request.ResendTwoFactorOtpRequest
import com.lorvinor.olamoneyrest.models.request.TwoFAValidateOTPRequest
import com.lorvinor.olamoneyrest.models.request.ValidateAndDebitRequest
import com.lorvinor.olamoneyrest.models.responses.CancelTransactionResponse
import com.lorvinor.olamoneyrest.models.responses.ErrorResponse
import com.lorvinor.olamoneyrest.models.responses.NetworkStatus
import com.lorvinor.olamoneyrest.models.responses.ResendResponse
import com.lorvinor.olamoneyrest.models.responses.TwoFAOTPResponse
import com.lorvinor.olamoneyrest.models.responses.ValidateAndDebitResponse
import com.lorvinor.olamoneyrest.utils.OMSessionInfo

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class TransactionOTPViewModel(application: Application): AndroidViewModel(application) {
    /**
     * States emitted on progressState. Because StateFlow skips values equal to the current one, a
     * data-class result carrying the same payload as the previous state is not delivered again.
     */
    sealed class TransactionOtp {
        data class VALIDATE_OTP(val data : ValidateAndDebitResponse): TransactionOtp()
        data class ERROR_RESPONSE(val data : ErrorResponse): TransactionOtp()
        data class CANCEL_TRANSACTION(val data: CancelTransactionResponse) : TransactionOtp()
        data class CANCEL_ERROR_RESPONSE(val data: ErrorResponse) : TransactionOtp()
        data class RESEND_OTP(val data: ResendResponse) : TransactionOtp()
        data class RESEND_ERROR_RESPONSE(val data: ErrorResponse) : TransactionOtp()
        object EMPTY_STATE : TransactionOtp()
        object PROGRESS_START : TransactionOtp()
        object PROGRESS_STOP : TransactionOtp()
    }

    var repository = Repository.getInstance()

    /**
     * Set to true when validation succeeds and false otherwise. postValue is used because the
     * writes come from an IO thread.
     */
    var validateOTPHttpStatusCode = MutableLiveData<Boolean>()
    var message = MutableLiveData<String>()

    var generateOTPHttpStatusCode = MutableLiveData<Boolean>()
    var disableUI = MutableLiveData<Boolean>()

    init {
        // Within this class disableUI is only ever set here, so it stays true unless outside code
        // changes it.
        disableUI.postValue(true)
    }

    fun generateOTP(generateOTPRequest: GenerateOTPRequest){
        // The handler only reads the throwable's message and discards it, so an exception from the
        // repository ends the call without posting any status.
        viewModelScope.launch(Dispatchers.IO +
                CoroutineExceptionHandler { _, err -> err.message }) {
            val response = repository.generateTwoFAOTP(generateOTPRequest)
            if(response is NetworkStatus.Success) {
                // The body is cast to a nullable type. A null body skips storing the transaction
                // id but still reports success.
                val responseBody = response.body as TwoFAOTPResponse?
                responseBody?.let {
                    OMSessionInfo.getInstance().setTransactionId(responseBody.data.transaction_id)
                }
                generateOTPHttpStatusCode.postValue(true)
            }
            else {
                generateOTPHttpStatusCode.postValue(false)
            }
        }
    }

    fun validateOTP(validateOTPRequest: TwoFAValidateOTPRequest){
        // Unlike generateOTP, no exception handler is installed on this launch.
        viewModelScope.launch(Dispatchers.IO) {
            val response = repository.validateTwoFAOTP(validateOTPRequest)
            if(response is NetworkStatus.Success) {
                val responseBody = response.body as TwoFAOTPResponse?
                responseBody?.let {
                    OMSessionInfo.getInstance().setTransactionId(responseBody.data.transaction_id)
                }
                validateOTPHttpStatusCode.postValue(true)
            }
            else {
                validateOTPHttpStatusCode.postValue(false)
                // The message is posted only for NetworkStatus.Error. Any other non-success result
                // posts false with no message.
                if(response is NetworkStatus.Error){
                    message.postValue(response.error?.message)
                }
            }
        }
    }

    /**
     * Calls the same repository method and posts to the same LiveData as generateOTP, so observers
     * cannot tell a resend from a first request.
     */
    fun resendOtp(generateOTPRequest: GenerateOTPRequest){
        viewModelScope.launch(Dispatchers.IO +
                CoroutineExceptionHandler { _, err -> err.message }) {
            val response = repository.generateTwoFAOTP(generateOTPRequest)
            if(response is NetworkStatus.Success) {
                val responseBody = response.body as TwoFAOTPResponse?
                responseBody?.let {
                    OMSessionInfo.getInstance().setTransactionId(responseBody.data.transaction_id)
                }
                generateOTPHttpStatusCode.postValue(true)
            }
            else {
                generateOTPHttpStatusCode.postValue(false)
            }
        }
    }

    /**
     * Starts at EMPTY_STATE and is shared by the last three calls. The latest emission from any of
     * them replaces the state seen by collectors.
     */
    private val _progressState = MutableStateFlow<TransactionOtp>(TransactionOtp.EMPTY_STATE)
    val progressState: StateFlow<TransactionOtp> = _progressState
    fun validateAndDebit(validateOTPRequest: ValidateAndDebitRequest) {
        // The handler is not a suspending context, so it assigns value directly instead of calling
        // emit.
        viewModelScope.launch(Dispatchers.IO + CoroutineExceptionHandler { _, _ -> _progressState.value = TransactionOtp.PROGRESS_STOP }) {
            _progressState.emit(TransactionOtp.PROGRESS_START)
            val response = repository.validatAandDebit(validateOTPRequest)
            if (response is NetworkStatus.Success) {
                // PROGRESS_STOP and the result are emitted back to back. A slow collector may only
                // see VALIDATE_OTP, because StateFlow keeps just the newest value.
                _progressState.emit(TransactionOtp.PROGRESS_STOP)
                val responseBody = response.body
                _progressState.emit(TransactionOtp.VALIDATE_OTP(responseBody))
            } else {
                // If a failed response carries no error body, only PROGRESS_STOP is emitted and
                // the UI gets no error state.
                val error =  response.error
                if (error != null) {
                    _progressState.emit(TransactionOtp.ERROR_RESPONSE(error))
                } else {
                    _progressState.emit(TransactionOtp.PROGRESS_STOP)
                }
            }
        }
    }

    fun cancelTransaction(cancelTransactionRequest: CancelTransactionRequest) {
        viewModelScope.launch(Dispatchers.IO + CoroutineExceptionHandler { _, _ -> _progressState.value = TransactionOtp.PROGRESS_STOP }) {
            _progressState.emit(TransactionOtp.PROGRESS_START)
            val response = repository.cancelTransaction(cancelTransactionRequest)
            // Unlike validateAndDebit, no PROGRESS_STOP is emitted before the result, so the
            // CANCEL_TRANSACTION state itself must end any progress display.
            if (response is NetworkStatus.Success) {
                    val responseBody = response.body
                    _progressState.emit(TransactionOtp.CANCEL_TRANSACTION(responseBody))
            } else {
                val error =  response.error
                if (error != null) {
                    _progressState.emit(TransactionOtp.CANCEL_ERROR_RESPONSE(error))
                } else {
                    _progressState.emit(TransactionOtp.PROGRESS_STOP)
                }
            }
        }
    }

    fun resend2FA(resendTwoFactorOtpRequest: ResendTwoFactorOtpRequest) {
        viewModelScope.launch(Dispatchers.IO + CoroutineExceptionHandler { _, _ -> _progressState.value = TransactionOtp.PROGRESS_STOP }) {
            _progressState.emit(TransactionOtp.PROGRESS_START)
            val response = repository.resendOtp(resendTwoFactorOtpRequest)
            if (response is NetworkStatus.Success) {
                // A successful resend also sets generateOTPHttpStatusCode to true, so LiveData
                // observers of generateOTP react as well.
                generateOTPHttpStatusCode.postValue(true)
                val responseBody = response.body
                _progressState.emit(TransactionOtp.RESEND_OTP(responseBody))
            } else {
                val error =  response.error
                if (error != null) {
                    _progressState.emit(TransactionOtp.RESEND_ERROR_RESPONSE(error))
                } else {
                    _progressState.emit(TransactionOtp.PROGRESS_STOP)
                }
            }
        }
    }
}
