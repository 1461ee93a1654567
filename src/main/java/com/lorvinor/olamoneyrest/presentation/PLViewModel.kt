/*
 * Runs each repository call in viewModelScope and reports the outcome to the UI through two
 * channels. The first is progressState, a StateFlow into which the journey-ID, device-sync and
 * SMS-consent calls push spinner start and stop markers and typed payloads. The second is a set of
 * LiveData fields for the pitch page, its loading flag and the button clicks. Button handlers only
 * post true for the view to act on. Because a StateFlow keeps only its latest value and drops a
 * value equal to the current one, collectors can miss short-lived states.
 */
package com.lorvinor.olamoneyrest.presentation

import android.content.Context
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lorvinor.olamoneyrest.core.Repository
import com.lorvinor.olamoneyrest.core.SingleLiveData
import com.lorvinor.olamoneyrest.models.responses.DeviceSyncInfoResponse
import com.lorvinor.olamoneyrest.models.responses.NetworkStatus
import com.lorvinor.olamoneyrest.models.responses.PitchPageResponse
import com.lorvinor.olamoneyrest.models.responses.SmsConsentResponse
import com.lorvinor.olamoneyrest.utils.OlaLog
import java.util.HashMap
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

const val STATUS_FAILED = "FAILED"

class PLViewModel : ViewModel() {
    private val mRepository: Repository = Repository.getInstance()
    /**
     * Four of the five launches below install this handler; getUserJourneyID does not. The lambda
     * only reads the throwable's message, so an exception in those coroutines ends them with
     * nothing emitted or posted.
     */
    val coroutineExceptionHandler by lazy {
        CoroutineExceptionHandler { coroutineContext, throwable ->
            throwable.message
        }
    }
    private val mShowPermissionBtn = SingleLiveData<Boolean>()
    public val showPermissionBtn: LiveData<Boolean> = mShowPermissionBtn


    private val mGetJourneyID = SingleLiveData<HashMap<String, String>>()
    public val getJourneyID: LiveData<HashMap<String, String>> = mGetJourneyID

    var journeyIDFailed = MutableLiveData<Boolean>()

    /**
     * Starts at EMPTY_STATE. A slow collector can miss PROGRESS_STOP when a payload state replaces
     * it immediately, as in the Success branches below.
     */
    private val _progressState = MutableStateFlow<ProgressState>(ProgressState.EMPTY_STATE)
    public val progressState: StateFlow<ProgressState> = _progressState

    private val _pitchPageResponseLiveData = MutableLiveData<PitchPageResponse?>()
    public val pitchPageResponse = _pitchPageResponseLiveData

    private val _pitchPageIsLoadingLiveData = MutableLiveData<Boolean>()
    public val pitchPageIsLoading = _pitchPageIsLoadingLiveData

    private val _retake_btn_clicked = MutableLiveData<Boolean?>()
    public val retake_btn_clicked = _retake_btn_clicked


    fun onGetStartedButtonClick() {
        mShowPermissionBtn.postValue(true)
    }

    fun onRetakeSelfieClicked() {
        _retake_btn_clicked.postValue(true)
    }

    fun getUserJourneyID(sendBody: Boolean, Source: String, whatsappConcent: Boolean) {
        viewModelScope.launch {
            _progressState.emit(ProgressState.PROGRESS_START)
            var status = mRepository.getUserJourneyID(sendBody, Source, whatsappConcent)
            Log.e("response is", status.toString())
            when (status) {
                is NetworkStatus.Success -> {
                    _progressState.emit(ProgressState.PROGRESS_STOP)
                    var hashmap = status.body
                    _progressState.emit(ProgressState.INITIATE_API_RESPONSE(hashmap))
                    // viewModelScope dispatches on the main thread, so value can be assigned
                    // directly. Observers of getJourneyID get the same map that
                    // INITIATE_API_RESPONSE carried.
                    mGetJourneyID.value = status.body
                }
                is NetworkStatus.Error -> {
                    // On error only the spinner is stopped; getJourneyID and journeyIDFailed are
                    // left unchanged.
                    _progressState.emit(ProgressState.PROGRESS_STOP)

                }
            }
        }
    }

    fun syncInfo(context: Context, journey_ID: String) {
        viewModelScope.launch(coroutineExceptionHandler) {
            _progressState.emit(ProgressState.PROGRESS_START)
            var status = mRepository.getSyncInfo(context, journey_ID)
            // Stopping before the branch clears the spinner for both outcomes. The Error branch's
            // second PROGRESS_STOP equals the current value, so the StateFlow does not emit it
            // again.
            _progressState.emit(ProgressState.PROGRESS_STOP)
            when (status) {
                is NetworkStatus.Success -> {
                    var response = status.body
                    _progressState.emit(ProgressState.DEVICE_SYNC_DATA(response))
                }
                is NetworkStatus.Error -> {
                    _progressState.emit(ProgressState.PROGRESS_STOP)

                }
            }
        }
    }

    fun getPitchPage() {
        // Posted before launching, so the flag turns on even if the coroutine fails. Both handled
        // branches turn it off, but the else branch throws into the handler and leaves it true.
        _pitchPageIsLoadingLiveData.postValue(true)
        viewModelScope.launch(coroutineExceptionHandler) {
            mRepository.getPitchPage().let {
                when (it) {
                    is NetworkStatus.Success -> {
                        // A null body leaves the previous pitchPageResponse value in place; only
                        // the loading flag changes.
                        it.body.let {
                            if (it != null)
                                _pitchPageResponseLiveData.postValue(it)
                        }
                        _pitchPageIsLoadingLiveData.postValue(false)

                    }
                    is NetworkStatus.Error -> {
                        _pitchPageIsLoadingLiveData.postValue(false)

                    }
                    else -> throw Exception("No Valid State")
                }
            }
        }
    }

    fun sendAadhaarZipFile(
        aadhaarZipRequest: String,
        adhaarUploadUrl: String,
        mHttpParams: HashMap<String, String>
    ) {
        viewModelScope.launch(coroutineExceptionHandler) {
            val status = mRepository.postAadhaarZip(aadhaarZipRequest, adhaarUploadUrl, mHttpParams)
            // The body is read whatever the status type. Kotlin's nullable equals returns false
            // for a null body or null status, so only an exact, case-sensitive "FAILED" (the same
            // text as STATUS_FAILED) triggers the second post. The result of that second post is
            // not checked.
            val aadhaarOkycData = status.body
            // Retry the upload once when the server reports a failure
            if (aadhaarOkycData?.status.equals("FAILED")) {
                OlaLog.v(
                    "Aadhaar Okyc",
                    "aadhaar okyc zip download failed"
                )
                mRepository.postAadhaarZip(aadhaarZipRequest, adhaarUploadUrl, mHttpParams)
            }

        }
    }

    fun getSmsConsent() {
        viewModelScope.launch(coroutineExceptionHandler) {
            _progressState.emit(ProgressState.PROGRESS_START)
            var status = mRepository.getSmsConsent()
            when (status) {
                is NetworkStatus.Success -> {
                    _progressState.emit(ProgressState.PROGRESS_STOP)
                    var response = status.body
                    _progressState.emit(ProgressState.SMS_CONSENT_RESPONSE(response))
                    var st = status.body
                }
                is NetworkStatus.Error -> {
                    _progressState.emit(ProgressState.PROGRESS_STOP)

                }
                else -> {
                    // The handler absorbs this exception after PROGRESS_START was emitted, so
                    // progressState stays at PROGRESS_START.
                    throw Exception("No Valid State")
                }
            }
        }
    }

    /**
     * Object cases mark spinner transitions. Data-class cases carry a response and compare by
     * content, so two identical responses in a row reach a StateFlow collector only once.
     */
    sealed class ProgressState() {
        object EMPTY_STATE : ProgressState()
        object PROGRESS_START : ProgressState()
        object PROGRESS_STOP : ProgressState()
        data class INITIATE_API_RESPONSE(val data: HashMap<String, String>) : ProgressState()
        data class DEVICE_SYNC_DATA(val data: DeviceSyncInfoResponse) : ProgressState()
        data class SMS_CONSENT_RESPONSE(val data: SmsConsentResponse) : ProgressState()


    }

}
