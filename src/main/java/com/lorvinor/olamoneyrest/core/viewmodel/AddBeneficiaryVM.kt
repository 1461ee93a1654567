/*
 * Runs the add-beneficiary request for a bank account in a coroutine tied to the view model's
 * lifetime and hands the result to observers through LiveData. The screen calls addBeneficiary
 * with the account details. The singleton repository makes the request, and whatever it returns,
 * success or not, is wrapped in a OneTimeEvent and posted to mAddBeneficiaryResponse.
 */
package com.lorvinor.olamoneyrest.core.viewmodel

import android.app.Application
import android.content.Context

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.lorvinor.olamoneyrest.core.Repository
import com.lorvinor.olamoneyrest.models.OneTimeEvent
import com.lorvinor.olamoneyrest.models.responses.NetworkStatus
import com.lorvinor.olamoneyrest.models.responses.ValidateBeneficiaryOtp

import kotlinx.coroutines.launch

class AddBeneficiaryVM(private val mApplication: Application) : AndroidViewModel(mApplication) {

    var mRepository: Repository
    /**
     * Written with setValue inside viewModelScope, which runs on the main thread, so observers get
     * each result as soon as the request returns.
     */
    val mAddBeneficiaryResponse: MutableLiveData<OneTimeEvent<NetworkStatus<ValidateBeneficiaryOtp>>> =
        MutableLiveData()

    init {
        mRepository = Repository.getInstance()
    }

    fun addBeneficiary(
        accountNumber: String,
        accountName: String, ifscCode: String?,
        bankName: String?, type: String,
        context: Context,
        is_from_withdrawal_or_transfer: Boolean
    ) {
        viewModelScope.launch {
            // Holds the repository result before it is posted
            var response: NetworkStatus<ValidateBeneficiaryOtp>? = null
            var isaddBeneificarySuccess = false
            // The repository is called for every flow, and the flag is passed on to it.
            run {
                response = mRepository.addBeneficiary(
                    accountNumber,
                    accountName,
                    ifscCode,
                    bankName,
                    type,
                    context,
                    is_from_withdrawal_or_transfer
                )
            }
            // This is posted before the success check, so observers receive failures as well as
            // successes.
            mAddBeneficiaryResponse.value = OneTimeEvent(response)
            if (response is NetworkStatus.Success) {
                isaddBeneificarySuccess = true
            }
        }
    }
}
