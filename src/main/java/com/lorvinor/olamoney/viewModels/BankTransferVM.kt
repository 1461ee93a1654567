/*
 * Holds the screen state and network results for a bank remittance flow. Each action method starts
 * a coroutine in viewModelScope, calls the shared Repository, and posts the result to its own
 * LiveData, mostly wrapped in OneTimeEvent. Navigation is modelled as a RemitFragmentState posted
 * through mOngoingStatus. A private stack keeps earlier states so that back presses and jumps can
 * restore them. Callers record the current state with appendStateToBackStack before moving on,
 * then use handleBackPress or removeItemFromBackStack to go back.
 */
package com.lorvinor.olamoney.viewModels

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.lorvinor.olamoneyrest.core.Repository
import com.lorvinor.olamoneyrest.models.OneTimeEvent
import com.lorvinor.olamoneyrest.models.responses.AccountSummary
import com.lorvinor.olamoneyrest.models.responses.BareBoneResponse
import com.lorvinor.olamoneyrest.models.responses.IFSCSearchResponse
import com.lorvinor.olamoneyrest.models.responses.IFSCValidateResponse
import com.lorvinor.olamoneyrest.models.responses.NetworkStatus
import com.lorvinor.olamoneyrest.models.responses.RemitBreakupResponse
import com.lorvinor.olamoneyrest.models.responses.RemitCaptureResponse
import com.lorvinor.olamoneyrest.models.responses.RemitInitResponse
import com.lorvinor.olamoneyrest.models.responses.RemitQueryStatusResponse
import java.util.Stack
import kotlinx.coroutines.launch

class BankTransferVM(mApplication: Application) : AndroidViewModel(mApplication) {

    private val mRepository: Repository = Repository.getInstance()
    private val mOngoingStatus = MutableLiveData<RemitFragmentState>()
    val mBalanceUpdateEvent = MutableLiveData<OneTimeEvent<NetworkStatus<AccountSummary>>>()
    val mValidateIfscResponse = MutableLiveData<OneTimeEvent<NetworkStatus<IFSCValidateResponse>>>()
    val mRemitBreakupResponse = MutableLiveData<OneTimeEvent<NetworkStatus<RemitBreakupResponse>>>()
    val mRemitInitResponse = MutableLiveData<OneTimeEvent<NetworkStatus<RemitInitResponse>>>()
    val mRemitBankList = MutableLiveData<NetworkStatus<IFSCSearchResponse>>()
    val mRemitIFSCSearchList = MutableLiveData<OneTimeEvent<NetworkStatus<IFSCSearchResponse>>>()
    val mResendRemitOtpResponse = MutableLiveData<OneTimeEvent<NetworkStatus<BareBoneResponse>>>()
    val mCaptureRemitResponse = MutableLiveData<OneTimeEvent<NetworkStatus<RemitCaptureResponse>>>()
    val mQueryRemitStatus = MutableLiveData<OneTimeEvent<NetworkStatus<RemitQueryStatusResponse>>>()
    /**
     * Holds only the states pushed by appendStateToBackStack, apart from mOngoingStatus, so the
     * current state is on the stack only if it was pushed.
     */
    private val mDummyFragmentBackStack = Stack<RemitFragmentState>()

    init {
        // Starts on ShowRemit with an empty ifsc, so observers receive a state as soon as they
        // subscribe.
        mOngoingStatus.value = RemitFragmentState.ShowRemit("")
    }

    fun getOngoingStatusLiveData(): LiveData<RemitFragmentState> = mOngoingStatus

    /**
     * Does not touch the stack, so appendStateToBackStack must be called first if the previous
     * state should stay reachable by back press.
     */
    fun setOngoingStatus(fragmentState: RemitFragmentState) {
        mOngoingStatus.value = fragmentState
    }

    /**
     * With add true, the current state is pushed on top. With add false, the top entry, if there
     * is one, is replaced. Example: stack [A] with current B and add false gives [B].
     */
    fun appendStateToBackStack(add: Boolean) {
        if (!mDummyFragmentBackStack.isEmpty() && !add)
            mDummyFragmentBackStack.pop()
        mDummyFragmentBackStack.push(mOngoingStatus.value)
    }

    /**
     * Pops from the top until it finds an entry of exactly clazz. With inclusive 1 that entry is
     * popped too, and any other value keeps it. The new top then becomes the current state without
     * being removed. Example: stack [A, B, C] and clazz B gives [A, B] showing B with inclusive 0,
     * or [A] showing A with inclusive 1. If nothing matches, the stack empties and the current
     * state stays the same.
     */
    fun <T : RemitFragmentState> removeItemFromBackStack(clazz: Class<T>, inclusive: Int) {
        while (!mDummyFragmentBackStack.isEmpty()) {
            if (mDummyFragmentBackStack.peek()::class.java == clazz) {
                if (inclusive == 1)
                    mDummyFragmentBackStack.pop()
                break
            }
            mDummyFragmentBackStack.pop()
        }
        if (mDummyFragmentBackStack.isNotEmpty())
            mOngoingStatus.value = mDummyFragmentBackStack.peek()
    }

    /**
     * Removes the top entry and shows it. On an empty stack the press changes nothing.
     */
    fun handleBackPress() {
        if (!mDummyFragmentBackStack.isEmpty())
            mOngoingStatus.value = mDummyFragmentBackStack.pop()
    }

    /**
     * Both calls run one after the other in one coroutine. The event is posted if either call
     * succeeds, but it always carries the getBalance result, which may itself be a failure.
     */
    fun getAllBalance(context : Context) {
        viewModelScope.launch {
            val olaBankBalance = mRepository.getBalance(context)
            val olaMoneyBalance = mRepository.getBalanceSplit(context)
            if(olaBankBalance is NetworkStatus.Success || olaMoneyBalance is NetworkStatus.Success)
                mBalanceUpdateEvent.value = OneTimeEvent(olaBankBalance)
        }
    }

    fun verifyIFSC(ifscCode : String) {
        viewModelScope.launch {
            // viewModelScope runs on the main dispatcher, so assigning value directly is allowed
            // here and in the other launch blocks.
            mValidateIfscResponse.value = OneTimeEvent(mRepository.validateIFSC(ifscCode))
        }
    }

    fun initiateRemit(beneficiaryId : Long?, amount: Int, name: String, accountNumber: String, ifscCode: String, refNumber : String) {
        viewModelScope.launch {
            mRemitInitResponse.value = OneTimeEvent(
                mRepository.initiateRemit(
                    beneficiaryId, amount, name, accountNumber, ifscCode, refNumber = refNumber))
        }
    }

    fun getRemitBreakup(amount : Int) {
        viewModelScope.launch {
            mRemitBreakupResponse.value = OneTimeEvent(mRepository.getRemitBreakup(amount))
        }
    }

    fun getAllBanks() {
        viewModelScope.launch {
            // Posted without a OneTimeEvent wrapper, so LiveData replays the latest list to each
            // new observer.
            mRemitBankList.value = mRepository.searchIFSC()
        }
    }

    fun searchIfsc(bank : String?, state: String? = null, city: String? = null, branch : String? = null) {
        viewModelScope.launch {
            mRemitIFSCSearchList.value = OneTimeEvent(mRepository.searchIFSC(bank, state, city, branch))
        }
    }

    fun resendOtp(uniqueBillId: String) {
        viewModelScope.launch {
            mResendRemitOtpResponse.value = OneTimeEvent(mRepository.resendRemitOtp(uniqueBillId))
        }
    }

    /**
     * remarks may be null and is passed to the repository as it is.
     */
    fun captureRemit(amount : Int, accountName : String, accountNumber : String, ifscCode : String, uniqueBillId : String, otp: String, remarks: String?, refNumber: String) {
        viewModelScope.launch {
            mCaptureRemitResponse.value = OneTimeEvent(mRepository.captureRemit(amount, accountName, accountNumber, ifscCode, uniqueBillId, otp, remarks, refNumber))
        }
    }

    fun queryRemitStatus(uniqueBillId: String) {
        viewModelScope.launch {
            mQueryRemitStatus.value = OneTimeEvent(mRepository.queryRemitStatus(uniqueBillId))
        }
    }

    /**
     * Each subtype carries what its screen needs. ShowOtpScreen keeps amounts as strings, along
     * with the uniqueBillId that resendOtp, captureRemit and queryRemitStatus take.
     */
    sealed class RemitFragmentState {
        object ShowBankSelectionScreen : RemitFragmentState()
        data class ShowIfscSearch(val bankName : String) : RemitFragmentState()
        data class ShowOtpScreen(val accountName : String, val accountNumber : String, val ifscCode: String, val remarks : String?, val bankName: String, val phoneNumber: String,
                                val amount: String, val netPayable: String, val serviceCharge: String, val uniqueBillId: String) : RemitFragmentState()
        data class ShowRemit(val ifsc : String) : RemitFragmentState()
        data class StartBeneficiaryRemit(val beneficiaryId: Long, val name : String, val accountNumber: String, val ifscCode: String, val bankName : String) : RemitFragmentState()
    }

}
