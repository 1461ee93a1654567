/*
 * Holds mCreditConsent, a LiveData of credit-consent network results wrapped in OneTimeEvent,
 * together with the repository singleton. Both are set up once for each view model instance.
 */
package com.lorvinor.olamoneyrest.core.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.lorvinor.olamoneyrest.core.Repository
import com.lorvinor.olamoneyrest.models.OneTimeEvent
import com.lorvinor.olamoneyrest.models.responses.CreditConsent
import com.lorvinor.olamoneyrest.models.responses.NetworkStatus

import kotlinx.coroutines.launch

class CreditConsentVM(mApplication: Application) : AndroidViewModel(mApplication) {

    private val mRepository: Repository = Repository.getInstance()
    /**
     * It has no initializer, so the init block must assign it.
     */
    val mCreditConsent: MutableLiveData<OneTimeEvent<NetworkStatus<CreditConsent>>>

    init {
        mCreditConsent = MutableLiveData()
    }

    fun getCreditConsent() {
        viewModelScope.launch {
        }
    }

}
