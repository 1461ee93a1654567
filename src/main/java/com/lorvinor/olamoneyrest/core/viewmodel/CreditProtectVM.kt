/*
 * Fetches the credit-protect payment details for a product code and offers them to observers as a
 * OneTimeEvent on mCreditProtectPayment. The request runs in viewModelScope, so it is cancelled if
 * the view model is cleared before the request returns.
 */
package com.lorvinor.olamoneyrest.core.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.lorvinor.olamoneyrest.core.Repository
import com.lorvinor.olamoneyrest.models.OneTimeEvent
import com.lorvinor.olamoneyrest.models.responses.CreditProtectPayment
import com.lorvinor.olamoneyrest.models.responses.NetworkStatus

import kotlinx.coroutines.launch

class CreditProtectVM : ViewModel() {

    private val mRepository =  Repository.getInstance()
    val mCreditProtectPayment = MutableLiveData<OneTimeEvent<NetworkStatus<CreditProtectPayment>>>()
    val mShowErrorSheet = MutableLiveData<Boolean>()

    /**
     * A failed response is posted too; having no body, it makes the observer show its error sheet.
     */
    fun getCreditPayment(productCode: String) {
        viewModelScope.launch {
            // Each call to getCreditPayment starts its own request, so overlapping calls post
            // their results in the order they complete.
            val payment = mRepository.getCreditPayment(productCode)
            mCreditProtectPayment.value = OneTimeEvent(payment)
        }
    }
}
