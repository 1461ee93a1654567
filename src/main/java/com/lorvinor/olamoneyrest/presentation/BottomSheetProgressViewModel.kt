/*
 * Carries bottom-sheet payment events from callers to the UI: each method writes one value into a
 * private SingleLiveData that is exposed read-only as LiveData. The result wrapper and the polling
 * status are set with setValue, so those updates reach active observers at once and must be made
 * on the main thread. The done, close and polling-registration events are posted instead, and are
 * delivered on a later main-thread pass.
 */
package com.lorvinor.olamoneyrest.presentation

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import com.lorvinor.olamoneyrest.core.SingleLiveData
import com.lorvinor.olamoneyrest.core.widgets.InAppPaymentDialog
import com.lorvinor.olamoneyrest.core.widgets.PollingEvents

class BottomSheetProgressViewModel : ViewModel() {
    private val mPopUpCallBack = SingleLiveData<InAppPaymentDialog.InAppResultWrapper>()
    val popUpCallBack: LiveData<InAppPaymentDialog.InAppResultWrapper> = mPopUpCallBack
    private val mDoneButtonClick = SingleLiveData<Boolean>()
    val doneButtonClick: LiveData<Boolean> = mDoneButtonClick
    private val mCloseClick = SingleLiveData<Boolean>()
    val closeButtonClick: LiveData<Boolean> = mCloseClick
    private val mPollingStatus = SingleLiveData<String>()
    val pollingStatus: LiveData<String> = mPollingStatus
    private val mRegisterPolling = SingleLiveData<PollingEvents>()
    val registerPolling: LiveData<PollingEvents> = mRegisterPolling
    var pollingEvents_: PollingEvents? = null
    val mTAG = "BottomSheetProgressViewModel"

    fun pollingStatusChange(status: String?) {
        mPollingStatus.setValue(status)
    }

    fun setCallBackData(bottomSheetCallBack: InAppPaymentDialog.InAppResultWrapper) {
        mPopUpCallBack.setValue(bottomSheetCallBack)
    }

    sealed class BottomSheetFragmentTargets {
        object PopUpStackBack : BottomSheetFragmentTargets()
    }

    fun onPendingDoneButtonClick() {
        mDoneButtonClick.postValue(true)
    }

    fun onPendingCloseButtonClick() {
        mCloseClick.postValue(true)
    }

    /**
     * Stores the events object in pollingEvents_ before posting it. This lets getPollingData
     * return it at once, even before observers of registerPolling receive it.
     */
    fun registerCallBack(mPollingEvents: PollingEvents) {
        pollingEvents_ = mPollingEvents
        mRegisterPolling.postValue(mPollingEvents)
    }

    fun getPollingData(): PollingEvents? {
        return pollingEvents_
    }

}
