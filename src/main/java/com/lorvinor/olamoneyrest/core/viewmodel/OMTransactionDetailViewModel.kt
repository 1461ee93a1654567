/*
 * Keeps the current screen name for a transaction detail view in LiveData for observers, and holds
 * an OlaClient obtained from the application when the ViewModel is created.
 */
package com.lorvinor.olamoneyrest.core.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient

class OMTransactionDetailViewModel(application: Application) : AndroidViewModel(application) {

    var mScreenStatus: MutableLiveData<String> = MutableLiveData()

    lateinit var mOlaClient: OlaClient

    init {
        mOlaClient = OlaClient.getInstance(application)
    }

    /**
     * Initiate screen changes
     */
    fun initiateScreen(screen: String) {
        // Setting value must happen on the main thread, and observers see only the latest screen
        // string.
        mScreenStatus.value = screen
    }
}
