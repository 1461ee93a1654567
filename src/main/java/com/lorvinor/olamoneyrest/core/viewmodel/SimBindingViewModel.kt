/*
 * Cancels a SIM binding through the repository on the IO dispatcher inside viewModelScope, and
 * records the outcome as "Success" or "Failure" in status.
 */
package com.lorvinor.olamoneyrest.core.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import com.lorvinor.olamoneyrest.core.Repository
import com.lorvinor.olamoneyrest.models.responses.NetworkStatus

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SimBindingViewModel(application: Application) : AndroidViewModel(application) {
    var repository: Repository = Repository.getInstance()
    var status: String = ""

    fun cancelSimBinding(requestID: String): String {

        val handler = CoroutineExceptionHandler { _, exception ->
            exception.message
        }

        viewModelScope.launch(Dispatchers.IO + handler) {

            // Any NetworkStatus other than Success, errors included, is recorded as "Failure".
            when (val result = repository.cancelSimBinding(requestID)) {
                is NetworkStatus.Success<*> -> {
                    status = "Success"
                }
                else -> {
                    result.error
                    status = "Failure"
                }
            }
        }
        // Returns status as it stands at this point, and the launched coroutine updates it when
        // the repository answers.
        return status
    }
}
