/*
 * Holds state for a complaint flow and fetches complaint data through a repository obtained in
 * init. Fetch results are posted to LiveData wrapped in OneTimeEvent from coroutines on
 * viewModelScope, so pending work is cancelled when the ViewModel is cleared. fetchComplaintDetail
 * needs mSelectedComplaint set first. mScreenChangeAction carries an integer action for observers
 * to react to.
 */
package com.lorvinor.olamoney.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lorvinor.olamoneyrest.core.endpoints.BBPSRepository
import com.lorvinor.olamoneyrest.models.ComplaintBasicDetails
import com.lorvinor.olamoneyrest.models.ComplaintConfig
import com.lorvinor.olamoneyrest.models.OneTimeEvent
import com.lorvinor.olamoneyrest.models.request.ComplaintRequest
import com.lorvinor.olamoneyrest.models.responses.ComplaintStatusResponse
import com.lorvinor.olamoneyrest.models.responses.NetworkStatus
import com.lorvinor.olamoneyrest.models.responses.RecentComplaintResponse
import kotlinx.coroutines.launch

class BBPSComplaintViewModel : ViewModel() {

    lateinit var mBBPSRepo: BBPSRepository

    // Holds the initial complaint request object
    var mComplaintRequest: ComplaintRequest? = null
    var mConfig: ComplaintConfig? = null

    var mSelectedComplaint: ComplaintBasicDetails? = null
    var mSelectedNumber: String? = null
    var mType: String? = null

    // Holds the verification id.
    var mVerficationId: String? = null

    var mRecentComplaintResponse = MutableLiveData<OneTimeEvent<NetworkStatus<RecentComplaintResponse>>>()
    var mComplaintStatusResponse = MutableLiveData<OneTimeEvent<NetworkStatus<ComplaintStatusResponse>>>()

    // Emits the screen action to launch
    var mScreenChangeAction = MutableLiveData<Int>()

    init {
        // The repository is assigned at construction, so the lateinit field is ready before any
        // fetch.
        mBBPSRepo = BBPSRepository.getInstance()
    }

    fun launchScreen(action: Int) {
        // LiveData.setValue must run on the main thread.
        mScreenChangeAction.value = action
    }

    fun fetchComplaints() {
        viewModelScope.launch {
            val response = mBBPSRepo.getRecentComplaint();
            // viewModelScope runs on the main dispatcher, so setting value directly after the
            // suspend call is allowed.
            mRecentComplaintResponse.value = OneTimeEvent(response);
        }
    }

    fun fetchComplaintDetail() {
        viewModelScope.launch {
            // Without a selected complaint, the coroutine ends before any network call and no
            // status is posted.
            val selectedComplaint = mSelectedComplaint ?: return@launch;
            val response = mBBPSRepo.getComplaintStatus(
                    selectedComplaint.complaintId,
                    selectedComplaint.complaintType,
                    selectedComplaint.uniqueBillId);
            mComplaintStatusResponse.value = OneTimeEvent(response);
        }
    }

    // The request type is currently unused.
    fun sendComplaintRequest(requestType: String) {
        viewModelScope.launch {
            val selectedComplaint = mSelectedComplaint ?: return@launch;
        }
    }
}
