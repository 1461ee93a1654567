/*
 * Runs a phone-number onboarding flow in a view model and reports each step to observers through
 * LiveData. startVerifyingNumber stores the phone number and the server's request id. Resend, OTP
 * validation, final signup and IVR polling reuse both values and do not run when either is empty.
 * Most network calls first post a Loading event, then run on viewModelScope and post the resulting
 * NetworkStatus wrapped in a OneTimeEvent, while mOngoingStatus moves through the Status codes.
 * The flow string returned by OTP validation picks the next step, sim-binding responses are stored
 * in OMSessionInfo, and failures are tagged through EventsManager with mFlowId.
 */
package com.lorvinor.olamoney.viewModels

import android.app.Application
import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.lorvinor.olamoney.R
import com.lorvinor.olamoney.analytics.EventsManager
import com.lorvinor.olamoneyrest.core.Repository
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback
import com.lorvinor.olamoneyrest.models.OneTimeEvent
import com.lorvinor.olamoneyrest.models.request.CompleteSignUpRequest
import com.lorvinor.olamoneyrest.models.responses.InitLoginSignupResponse
import com.lorvinor.olamoneyrest.models.responses.InputField
import com.lorvinor.olamoneyrest.models.responses.IvrStatusResponse
import com.lorvinor.olamoneyrest.models.responses.NetworkStatus
import com.lorvinor.olamoneyrest.models.responses.OlaResponse
import com.lorvinor.olamoneyrest.models.responses.SimBindingData
import com.lorvinor.olamoneyrest.models.responses.ValidateOTPResponseNew
import com.lorvinor.olamoneyrest.utils.OMSessionInfo
import com.lorvinor.olamoneyrest.utils.OlaLog
import com.lorvinor.olamoneyrest.utils.Utils
import kotlinx.coroutines.launch
import java.util.HashMap
import java.util.UUID

/**
 * Holds the state of one onboarding attempt, so the phone number, request id and flow persist
 * across the successive calls made by the screens.
 */
class OnBoardingVM(private val mApplication: Application) : AndroidViewModel(mApplication) {

    /**
     * Current step as one of the Status codes; it starts at INIT_DONE and is only ever set from
     * the main-thread coroutines below.
     */
    val mOngoingStatus = MutableLiveData<Int>()

    // Values posted to mOngoingStatus as the onboarding flow advances
    @Retention(AnnotationRetention.SOURCE)
    annotation class Status {
        companion object {
            const val INIT_DONE = 1
            const val PHONE_VERIFIED = 2
            const val INIT_SIGNUP = 3
            const val INIT_IVR = 4
            const val LOGIN_DONE = 5

            const val SIM_BINDING = 6
        }
    }

    /**
     * Shared by startVerifyingNumber and startResendOTP, so observers receive both the initial
     * request result and resend results through this one stream.
     */
    val initNetworkResponse = MutableLiveData<OneTimeEvent<NetworkStatus<InitLoginSignupResponse>>>()
    /**
     * Carries OTP validation results and also final signup results, including the Loading event
     * each of them posts first.
     */
    val validateNetworkResponse =
        MutableLiveData<OneTimeEvent<NetworkStatus<ValidateOTPResponseNew>>>()
    val ivrStatusResponse =
        MutableLiveData<OneTimeEvent<NetworkStatus<IvrStatusResponse>>>()
    private val mOlaClient: OlaClient = OlaClient.getInstance(mApplication)

    private val mRepository = Repository.getInstance()
    /**
     * Set by startVerifyingNumber; every later request reads it with !! after first checking that
     * it is not empty.
     */
    var mPhoneNumber: String? = null
    /**
     * Assigned from the initLoginSignup response, then replaced by the validation response's
     * requestId whenever that value is non-null.
     */
    private lateinit var mRequestId: String
    var inputFields: List<InputField>? = null
    /**
     * A random UUID generated once per view model instance; it is sent with initLoginSignup and
     * attached to every tagged failure and event.
     */
    lateinit var mFlowId: String
    /**
     * Set from the OTP validation response; startFinalSignUp needs it to be non-empty, and
     * pollForIvrStatus runs only when it equals "ivr".
     */
    private lateinit var mFlow: String

    init {
        mOngoingStatus.value = Status.INIT_DONE
        if (!::mFlowId.isInitialized) {
            mFlowId = UUID.randomUUID().toString()
        }
    }


    /**
     * Posts Loading, calls initLoginSignup, and on success stores the request id and advances to
     * PHONE_VERIFIED; on error it only tags the failure.
     */
    fun startVerifyingNumber(phoneNumber: String, context: Context) {
        initNetworkResponse.value =
            OneTimeEvent(NetworkStatus.Loading(724))
        mPhoneNumber = phoneNumber
        viewModelScope.launch {
            val networkStatus =
                mRepository.initLoginSignup(mFlowId, mPhoneNumber!!, context)
            if (networkStatus is NetworkStatus.Success) {
                // The request id is required here because resend, validation and signup all refuse
                // to run without it.
                mRequestId = networkStatus.body?.requestId!!
                mOngoingStatus.value = Status.PHONE_VERIFIED
            } else if (networkStatus is NetworkStatus.Error) {

                // A missing error message is replaced with generic text, so the failure tag always
                // carries a message.
                if (networkStatus.error?.message == null) {
                    EventsManager.tagApiFailiure(
                        "api failure",
                        "https://api.example/v1/users/initLoginSignup",
                        "Something went wrong",
                        context
                        ,
                        mFlowId,
                        true,
                        mOlaClient.connectPublicUrl
                    );
                } else
                    EventsManager.tagApiFailiure(
                        "api failure",
                        "https://api.example/v1/users/initLoginSignup",
                        networkStatus.error?.message, context,
                        mFlowId,
                        true,
                        mOlaClient.connectPublicUrl
                    )
            }
            // Posted for every outcome, after any status change, so observers of mOngoingStatus
            // are updated before this event arrives.
            initNetworkResponse.value = OneTimeEvent(networkStatus)

        }

    }

    /**
     * No Loading event is posted here; the result replaces the init response event, and a toast
     * confirms success.
     */
    fun startResendOTP() {
        if (!TextUtils.isEmpty(mPhoneNumber) && !TextUtils.isEmpty(mRequestId)) {
            viewModelScope.launch {
                val resendOTPResponse = mRepository.resendOTP(mPhoneNumber!!, mRequestId)
                initNetworkResponse.value = (OneTimeEvent(resendOTPResponse))
                if (resendOTPResponse is NetworkStatus.Success) {
                    Utils.showCustomTextToast(
                        mApplication,
                        mApplication.getString(R.string.otp_sent)
                    )
                }
            }
        } else {
            OlaLog.e(TAG, "Failed to start resend otp request!")
        }
    }


    /**
     * Validates the OTP and lets the returned flow choose the next step.
     */
    fun startVerifyingOTP(otp: String, autoRead: Boolean, context: Context) {
        if (!TextUtils.isEmpty(mPhoneNumber) && !TextUtils.isEmpty(mRequestId)) {

            validateNetworkResponse.value =
                OneTimeEvent(NetworkStatus.Loading(125))
            viewModelScope.launch {
                val data: NetworkStatus<ValidateOTPResponseNew> = mRepository.validateLoginSignupOtp(
                    mPhoneNumber!!, otp, autoRead, mRequestId
                )
                if (data is NetworkStatus.Success) {
                    try {
                        // If the response has no requestId, the earlier id is kept for the
                        // following calls.
                        data.body!!.requestId?.let {
                            mRequestId = it                        }
                        // Posted before the flow switch, so observers receive the response body
                        // before mOngoingStatus changes.
                        validateNetworkResponse.value = OneTimeEvent(data)
                        mFlow = data.body!!.flow
                        Log.e("Login",mFlow)
                        inputFields = data.body!!.inputFields
                        // A flow string outside these four cases leaves mOngoingStatus unchanged.
                        when (mFlow) {
                            "login" -> {
                                mOngoingStatus.value = Status.LOGIN_DONE
                            }
                            "ivr" -> {
                                mOngoingStatus.value = Status.INIT_IVR
                            }
                            "signup" -> {
                                // Signup with no input fields skips the form.
                                // startFinalSignUp(null) becomes an empty list through the null
                                // fallback, so it completes signup with no inputs.
                                if (inputFields != null && inputFields!!.isNotEmpty())
                                {
                                    mOngoingStatus.value = Status.INIT_SIGNUP
                                }
                                 else {
                                    startFinalSignUp(null)
                                }
                            }
                            "sim_binding" -> {
                                mOngoingStatus.value = Status.SIM_BINDING
                                // The sim-binding details go into OMSessionInfo so later steps can
                                // read them.
                                val simBindingData = SimBindingData(data.body?.requestId, data.body?.flow, data.body?.actionUrl)
                                OMSessionInfo.getInstance().setSimBindingStatus(simBindingData);
                            }


                        }

                    } catch (e: Exception) {
                        OlaLog.d("OnBoardingVM", e.message)
                    }
                } else if (data is NetworkStatus.Error) {
                    // A null message falls back to generic text for the failure tag.
                    val error_mesg=data.error?.message
                    EventsManager.tagApiFailiure(
                        "api failure",
                        "https://api.example/v1/users/loginSignupValidateOtp",
                        error_mesg ?: "Something Went Wrong",
                        context
                        ,
                        mFlowId,
                        true,
                        mOlaClient.getConnectPublicUrl()
                    );

                    validateNetworkResponse.value = OneTimeEvent(data)
                } else {
                    validateNetworkResponse.value = OneTimeEvent(data)
                }
            }
        } else {
            OlaLog.e(TAG, "Failed to start Verifying OTP")
        }
    }

    /**
     * Null entries in userInputs are dropped, and a null list is sent as an empty list. The call
     * needs mFlow, the phone number and the request id.
     */
    fun startFinalSignUp(userInputs: List<CompleteSignUpRequest.InputBody?>?) {
        if (!TextUtils.isEmpty(mFlow) && !TextUtils.isEmpty(mPhoneNumber) && !TextUtils.isEmpty(
                mRequestId
            )
        ) {
            validateNetworkResponse.value =
                OneTimeEvent(NetworkStatus.Loading(764))
            viewModelScope.launch {
                val data: NetworkStatus<ValidateOTPResponseNew> = mRepository.completeSignup(
                    userInputs?.filterNotNull() ?: emptyList(),
                    mFlow,
                    mRequestId,
                    mPhoneNumber!!
                )
                if (data is NetworkStatus.Success) {
                    // A sim_binding flow is checked first. Otherwise a status of "success" with a
                    // non-null session finishes login, and any other response changes no status
                    // but is still posted below.
                    if(data.body!!.flow!=null && data.body?.flow.equals("sim_binding")) {
                        mOngoingStatus.value = Status.SIM_BINDING
                        val simBindingData = SimBindingData(data.body?.requestId, data.body?.flow, data.body?.actionUrl)
                        OMSessionInfo.getInstance().setSimBindingStatus(simBindingData);
                    }else if ("success" == data.body?.status && data.body!!.session != null) {
                        mOngoingStatus.value = Status.LOGIN_DONE
                        Log.e("SimBinding_floq","12")
                    }
                }
                // Posted for success, error and any other status alike.
                validateNetworkResponse.value = OneTimeEvent(data)
            }
        } else {
            OlaLog.e(TAG, "Failed to start Final SignUp")
        }
    }

    /**
     * Makes a single status request per call, so polling depends on the caller repeating it;
     * nothing happens outside the ivr flow.
     */
    fun pollForIvrStatus(context: Context) {
        if ("ivr" == mFlow && !TextUtils.isEmpty(
                mPhoneNumber
            ) && !TextUtils.isEmpty(mRequestId)
        ) {
            ivrStatusResponse.value =
                OneTimeEvent(NetworkStatus.Loading(765))
            viewModelScope.launch {
                val data: NetworkStatus<IvrStatusResponse> =
                    mRepository.getIvrStatus(mPhoneNumber!!, mRequestId, context)
                if (data is NetworkStatus.Success) {
                    // Only an "accepted" status changes mOngoingStatus; any other status is just
                    // posted to ivrStatusResponse.
                    if ("accepted" == data.body!!.status) {
                        Log.e("SimBinding_floq","1")
                            if(data.body!!.flow!=null && data.body!!.flow.equals("sim_binding")) {
                                Log.e("SimBinding_floq","2")
                                // Sim binding starts only when both requestId and actionUrl are
                                // present; otherwise the status stays unchanged.
                                if(data.body!!.requestId!=null && data.body!!.actionUrl!=null) {
                                    val simBindingData = SimBindingData(data.body!!.requestId, data.body!!.flow, data.body!!.actionUrl)
                                    OMSessionInfo.getInstance().setSimBindingStatus(simBindingData);
                                    mOngoingStatus.value = Status.SIM_BINDING
                                }
                            }else {

                                // An accepted response with no sim_binding flow counts as a
                                // completed login.
                                mOngoingStatus.value = Status.LOGIN_DONE
                                Log.e("SimBinding_floq","3")
                            }
                    }
                    ivrStatusResponse.value = OneTimeEvent(data)
                } else if (data is NetworkStatus.Error) {
                    Log.e("SimBinding_floq","4")

                    // A missing error message is replaced with generic text, as in
                    // startVerifyingNumber.
                    if (data.error?.message == null) {
                        EventsManager.tagApiFailiure(
                            "api failure",
                            "https://api.example/v1/users/ivrStatus",
                            "Something went wrong!",
                            context
                            ,
                            mFlowId,
                            true,
                            mOlaClient.connectPublicUrl
                        );
                    } else
                        EventsManager.tagApiFailiure(
                            "api failure",
                            "https://api.example/v1/users/ivrStatus",
                            data.error?.message, context
                            ,
                            mFlowId,
                            true,
                            mOlaClient.connectPublicUrl
                        )

                    ivrStatusResponse.value = OneTimeEvent(data)
                } else {
                    ivrStatusResponse.value = OneTimeEvent(data)
                }
            }
        }
    }


    /**
     * A null map is replaced by a new HashMap. A map the caller passes is changed in place to add
     * flow_id and os_version, and the same attributes go to EventsManager and, as a Bundle with
     * app_version added, to the Firebase event.
     */
    fun tagEvent(eventName: String?, attr: MutableMap<String, String>?) {
        val attributes = attr ?: HashMap()
        attributes["flow_id"] = mFlowId
        attributes["os_version"] = Build.VERSION.SDK_INT.toString()
        EventsManager.tagEvent(eventName, attributes, true, mOlaClient.connectPublicUrl)
        OMSessionInfo.getInstance().tagFirebaseEvent(eventName,
            com.lorvinor.olamoney.utils.Utils.appendToBundle(Utils.hashmapToBundle(attributes),"app_version", "2.4.5"))
    }

    /**
     * Requests the profile, but both callbacks are empty, so the result is not used here.
     */
    fun fetchProfile() {
        mOlaClient.getProfile(object : OlaMoneyCallback {
            override fun onFailure(response: OlaResponse) {}
            override fun onSuccess(response: OlaResponse) {}
        })
    }

    companion object {
        private const val TAG = "OnBoardingVM"
    }
}
