/*
 * Sends a logout request on the IO dispatcher and records the result as a status string. It
 * returns the status field as soon as the coroutine is launched.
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

class ProfileViewModel (app: Application) : AndroidViewModel(app) {
    var repository = Repository.getInstance()
    var status: String = ""

    fun logout(accessToken: String): String {
        // The handler catches exceptions thrown in the coroutine, but it only evaluates the
        // message and does not store it, so status is left unchanged when a call throws.
        val handler = CoroutineExceptionHandler { _, exception ->
            exception.message
        }

        viewModelScope.launch(Dispatchers.IO + handler) {
            // Every result other than Success sets the same failure text, whether or not an error
            // body is present.
            when (val networkStatus = repository.logout(accessToken)) {
                is NetworkStatus.Success -> status = "Success"
                else -> {
                    if (networkStatus.error != null) {
                        //error response
                        status = "Failiure"
                    } else {
                        //error handling
                        status = "Failiure"
                    }
                }
            }
        }
        return status
    }
}
