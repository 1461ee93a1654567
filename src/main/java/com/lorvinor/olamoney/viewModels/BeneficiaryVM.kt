/*
 * Drives a multi-step beneficiary screen flow from one ViewModel. The current screen is a
 * BeneficiaryFragmentState in LiveData, and a private stack of earlier states supports back
 * navigation. Callers are expected to set a new state first and then call appendStateToBackStack,
 * because that method pushes whatever state is current. Repository calls run in viewModelScope,
 * and each result is posted as a OneTimeEvent so it is handled once. Some successful calls also
 * change the current state or refresh the list.
 */
package com.lorvinor.olamoney.viewModels

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.lorvinor.olamoney.R
import com.lorvinor.olamoneyrest.core.Repository
import com.lorvinor.olamoneyrest.models.Beneficiary
import com.lorvinor.olamoneyrest.models.OneTimeEvent
import com.lorvinor.olamoneyrest.models.responses.BareBoneResponse
import com.lorvinor.olamoneyrest.models.responses.BeneficiaryListResponse
import com.lorvinor.olamoneyrest.models.responses.NetworkStatus
import com.lorvinor.olamoneyrest.models.responses.ValidateBeneficiaryOtp
import com.lorvinor.olamoneyrest.utils.BeneficiaryUtils
import java.util.Stack
import kotlinx.coroutines.launch

class BeneficiaryVM(private val mApplication: Application) : AndroidViewModel(mApplication) {
    private var mRepository = Repository.getInstance()

    private val mOngoingStatus = MutableLiveData<BeneficiaryFragmentState>()
    val ongoingStatus = mOngoingStatus as LiveData<BeneficiaryFragmentState>

    val mBeneficiaryList = MutableLiveData<List<Beneficiary>>()

    val mDeleteBeneficiaryResponse = MutableLiveData<OneTimeEvent<NetworkStatus<Beneficiary>>>()

    val mAddBeneficiaryResponse = MutableLiveData<OneTimeEvent<NetworkStatus<ValidateBeneficiaryOtp>>>()

    val mResendOtpResponse = MutableLiveData<OneTimeEvent<NetworkStatus<BareBoneResponse>>>()

    val mValidateOtpResponse = MutableLiveData<OneTimeEvent<NetworkStatus<Beneficiary>>>()

    /**
     * Navigation history kept only in memory, separate from any fragment manager; the top is the
     * most recently pushed state.
     */
    private val mDummyFragmentBackStack = Stack<BeneficiaryFragmentState>()

    /**
     * Empty until an add in the withdrawal or transfer flow succeeds.
     */
    var mBeneficiaryRef:String=""

    init {
        // The first state depends on the stored count: 0 opens the add form, and any other value
        // opens the list.
        if (BeneficiaryUtils.doesBeneficiaryExist(mApplication.applicationContext) == 0) mOngoingStatus.value = BeneficiaryFragmentState.AddBeneficiary()
        else mOngoingStatus.value = BeneficiaryFragmentState.ShowList()
    }

    fun setOngoingStatus(status: BeneficiaryFragmentState) {
        mOngoingStatus.value = status
    }

    /**
     * With add false, the top entry is replaced by the current state; with add true, the current
     * state is stacked on top. Example: stack [ShowList] with current AddBeneficiary gives
     * [AddBeneficiary] when add is false and [ShowList, AddBeneficiary] when add is true.
     */
    fun appendStateToBackStack(add: Boolean) {
        if (!mDummyFragmentBackStack.isEmpty() && !add)
            mDummyFragmentBackStack.pop() //removing the current state from top of stack

        //adding state to back stack
        mDummyFragmentBackStack.push(mOngoingStatus.value)
    }

    /**
     * Pops entries until the top's exact class equals clazz, then shows the new top. Example:
     * stack [ShowList, AddBeneficiary, ShowBankSelection] with clazz AddBeneficiary and inclusive
     * 0 leaves [ShowList, AddBeneficiary] and shows AddBeneficiary. With inclusive 1 it leaves
     * [ShowList] and shows ShowList. A null or absent clazz empties the stack and leaves the state
     * unchanged.
     */
    fun removeItemFromBackStack(clazz: Class<out BeneficiaryFragmentState>?, inclusive: Int) {
        while (!mDummyFragmentBackStack.isEmpty()) {
            if (mDummyFragmentBackStack.peek()::class.java == clazz) {
                if (inclusive == 1)
                    mDummyFragmentBackStack.pop() //removing the top as well
                break
            }
            // Reached only when the top did not match, so this always pops.
            if (mDummyFragmentBackStack.peek()::class.java != clazz) mDummyFragmentBackStack.pop()
        }

        if (!mDummyFragmentBackStack.isEmpty())
            mOngoingStatus.value = mDummyFragmentBackStack.peek()
    }

    /**
     * Loads the locally stored beneficiary list.
     */
    fun initBeneficiaryList() {
        mBeneficiaryList.value = BeneficiaryUtils.beneficiaryList
    }

    /**
     * Passes null to the repository. Only a Success with a body replaces the list; errors leave
     * the current list as it is.
     */
    fun getBeneficiary() {
        viewModelScope.launch {
            val response = mRepository.getBeneficiariesList(null)
            if (response is NetworkStatus.Success<BeneficiaryListResponse>) {
                response.body?.let { mBeneficiaryList.value = it.list.toList() }
            }
        }
    }

    fun deleteBeneficiary(beneficiaryId: Long) {
        viewModelScope.launch {
            val response = mRepository.deleteBeneficiary(getApplication(), beneficiaryId)
            // Posted before the refresh, so observers get the delete result whatever happens next.
            mDeleteBeneficiaryResponse.value = OneTimeEvent(response)
            if (response is NetworkStatus.Success<Beneficiary>) {
                // Shows the stored list at once, then the network fetch replaces it when it
                // completes.
                initBeneficiaryList()
                getBeneficiary()
            }
        }
    }

    fun handleBackPress() {
        if (!mDummyFragmentBackStack.isEmpty())
            mOngoingStatus.value = mDummyFragmentBackStack.pop()
    }


    fun addBeneficiary(accountNumber: String, accountName: String, ifscCode: String?, bankName: String?, type: String, context: Context,is_from_withdrawal_or_transfer:Boolean) {
        viewModelScope.launch {
            val response = mRepository.addBeneficiary(accountNumber, accountName, ifscCode, bankName, type, context,is_from_withdrawal_or_transfer)
            mAddBeneficiaryResponse.value = OneTimeEvent(response)
            // In the withdrawal or transfer flow the reference is stored in mBeneficiaryRef
            // instead of opening the verification screen.
            if (response is NetworkStatus.Success<ValidateBeneficiaryOtp>)
            {
            if(!is_from_withdrawal_or_transfer)
            {

                // Type 1 marks a newly added beneficiary; the !! throws if a Success has a null
                // body.
                mOngoingStatus.value = BeneficiaryFragmentState.ShowVerificationScreen(response.body!!.beneficiaryRef, mApplication.getString(R.string.verified_text), 1)}
             else
            {
                // If the body is null, toString on the null value stores the text "null".
                mBeneficiaryRef=response.body?.beneficiaryRef.toString()
                getBeneficiaryRef()

            }
        }
        }
    }
    fun getBeneficiaryRef():String{
        return  mBeneficiaryRef
    }

    fun resendBeneficiaryOtp(beneficiaryId: Long) {
        viewModelScope.launch {
            mResendOtpResponse.value = OneTimeEvent(mRepository.resendBeneficiaryOtp(beneficiaryId))
        }
    }

    fun validateBeneficiaryOtp(otp: String, beneficiaryId: Long, operationType: Int, context: Context) {
        viewModelScope.launch {
            mValidateOtpResponse.value = OneTimeEvent(mRepository.validateBeneficiaryOtp(mApplication, otp, beneficiaryId, operationType, context))
        }
    }

    fun updateBeneficiary(beneficiaryId: Long, limit: Long, count: Int, context: Context) {
        viewModelScope.launch {
            val response = mRepository.updateBeneficiary(beneficiaryId, limit, count, context)
            // Shares the add event stream, so observers of mAddBeneficiaryResponse receive both
            // add and update results.
            mAddBeneficiaryResponse.value = OneTimeEvent(response)

            if (response is NetworkStatus.Success<ValidateBeneficiaryOtp>)
                // Type 2 marks an update, with a different success message from the add path.
                mOngoingStatus.value = BeneficiaryFragmentState.ShowVerificationScreen(response.body!!.beneficiaryRef, mApplication.getString(R.string.verified_and_saved_details), 2)
        }
    }


    /**
     * Objects are screens without data; data classes carry what their screen needs, and equality
     * compares those fields.
     */
    sealed class BeneficiaryFragmentState {
        object ShowContactSelection : BeneficiaryFragmentState()
        object ShowBankSelection : BeneficiaryFragmentState()
        data class AddBeneficiary(val ifsc: String? = null, val contactName: String? = null, val contactNumber: String? = null) : BeneficiaryFragmentState()
        data class ShowList(val isFromOtpVerification: Boolean = false) : BeneficiaryFragmentState()
        data class ShowIFSCSearch(val bankName: String) : BeneficiaryFragmentState()
        data class ShowVerificationScreen(val beneficiaryRef: Long, val successMessage: String, val type: Int) : BeneficiaryFragmentState()
        data class SetBeneficiaryLimit(val beneficiary: Beneficiary) : BeneficiaryFragmentState()
    }
}
