/*
 * Drives a bill-payment complaint flow. It loads the complaint configuration, sends an OTP to a
 * chosen contact number, and then posts the complaint request together with that OTP. Each
 * repository result is wrapped in a OneTimeEvent and pushed to its own LiveData for the UI to
 * observe. Callers set the identifier fields, the config and the request from outside.
 * registerComplaint does nothing until mComplaintRequest is set, and resendComplaintOtp expects
 * callToGenerateOTP to have run first.
 */
package com.lorvinor.olamoneyrest.core.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.lorvinor.olamoneyrest.core.endpoints.BBPSRepository
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient
import com.lorvinor.olamoneyrest.models.ComplaintConfig
import com.lorvinor.olamoneyrest.models.OneTimeEvent
import com.lorvinor.olamoneyrest.models.request.ComplaintRequest
import com.lorvinor.olamoneyrest.models.responses.BareBoneResponse
import com.lorvinor.olamoneyrest.models.responses.ComplaintResponse
import com.lorvinor.olamoneyrest.models.responses.NetworkStatus
import com.lorvinor.olamoneyrest.utils.OMSessionInfo
import kotlinx.coroutines.launch

class RegisterComplaintViewModel(application: Application) : AndroidViewModel(application) {

    var mType: String? = null
    var mTransactionId: String = "UNKNOWN"
    var mPaymentRefNo: String = ""
    var mUniqueBillID: String = ""
    var mBillerID: String = ""

    /**
     * The generate and resend OTP calls share one LiveData, so an observer cannot tell which call
     * produced a result.
     */
    var mComplaintConfigResponse: MutableLiveData<OneTimeEvent<NetworkStatus<ComplaintConfig>>> =
        MutableLiveData()
    var mBareBoneResponse: MutableLiveData<OneTimeEvent<NetworkStatus<BareBoneResponse>>> =
        MutableLiveData()
    var mComplaintResponse: MutableLiveData<OneTimeEvent<NetworkStatus<ComplaintResponse>>> =
        MutableLiveData()
    var mScreenChangeAction: MutableLiveData<Int> = MutableLiveData()

    var mComplaintConfig : ComplaintConfig ?= null

    lateinit var mOlaClient: OlaClient
    lateinit var mBBPSRepo: BBPSRepository

    var mComplaintRequest: ComplaintRequest? = null
    var mSelectedNumber: String? = null
    var mVerficationId : String? = null

    init {
        mOlaClient = OlaClient.getInstance(application)
        mBBPSRepo = BBPSRepository.getInstance()
    }

    /**
     * Initialize screens changes
     */
    fun launchScreen(action: Int) {
        mScreenChangeAction.value = action
    }

    fun fetchComplaintConfig() {
        viewModelScope.launch {
            // viewModelScope runs on the main dispatcher, so assigning value here is allowed. The
            // launch is cancelled when the ViewModel is cleared.
            mComplaintConfigResponse.value = OneTimeEvent(mBBPSRepo.getComplaintConfig(getApplication()))
        }
    }


    /**
     * Contact number is selected so lets generate otp for it.
     */
    fun callToGenerateOTP(number: String) {
        // The number is stored before the request so that resendComplaintOtp can send to the same
        // number again.
        mSelectedNumber = number
        viewModelScope.launch {
            mBareBoneResponse.value = OneTimeEvent(mBBPSRepo.generateOTP(number))
        }
    }

    /**
     * Resend Complaint OTP
     */
    fun resendComplaintOtp() {
        viewModelScope.launch {
            // If callToGenerateOTP has not set a number, the !! operator throws a
            // NullPointerException.
            mBareBoneResponse.value =
                OneTimeEvent(mBBPSRepo.generateOTP(mSelectedNumber!!))
        }
    }

    /**
     * Post complaint Req
     */
    fun registerComplaint(Otp: String) {
        // When no request has been set, nothing is sent and no LiveData changes.
        mComplaintRequest?.let {
            // The request object is changed in place. It takes the OTP, and the contact number
            // comes from the session phone number, not from mSelectedNumber.
            it.otp = Otp
            it.contactNo = OMSessionInfo.getInstance().phoneNumber
            viewModelScope.launch {
                mComplaintResponse.value = OneTimeEvent(mBBPSRepo.postComplaint(it))
            }
        }
    }
}
