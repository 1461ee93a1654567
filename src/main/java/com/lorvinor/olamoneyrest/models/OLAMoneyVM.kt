/*
 * ViewModel that loads about text from the shared repository on creation and exposes it as
 * read-only LiveData. A coroutine in viewModelScope calls the repository; a success with a
 * non-null body posts aboutDescription as a string, while an error leaves the LiveData unchanged.
 */
package com.lorvinor.olamoneyrest.models

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.lorvinor.olamoneyrest.core.Repository
import com.lorvinor.olamoneyrest.models.responses.NetworkStatus

import kotlinx.coroutines.launch

class OLAMoneyVM : ViewModel() {
    private var mRepository: Repository = Repository.getInstance()


    private val mAboutTextLiveData = MutableLiveData<String>()
    /**
     * The upcast keeps observers from posting or setting values themselves.
     */
    fun getAboutTextLiveData() = mAboutTextLiveData as LiveData<String>

    init {
        fetchAbout()
    }


    fun fetchAbout() {
        viewModelScope.launch {
            when (val resource = mRepository.fetchAbout()) {
                is NetworkStatus.Success -> {
                    if(resource.body != null)
                    mAboutTextLiveData.postValue(resource.body.data.aboutDescription.toString())
                }
                is NetworkStatus.Error -> {
                    resource.error.toString()
                }
            }
        }
    }
}
