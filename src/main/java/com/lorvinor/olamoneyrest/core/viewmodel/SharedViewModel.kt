/*
 * Starts a payment by saving the map's transaction id in the session and opening
 * RazorpayPaymentActivity with the whole map, then passes payment results to observers through two
 * LiveData fields.
 */
package com.lorvinor.olamoneyrest.core.viewmodel

import android.app.Activity
import android.content.Intent

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.lorvinor.olamoney.activities.RazorpayPaymentActivity
import com.lorvinor.olamoneyrest.utils.OMSessionInfo

import java.io.Serializable
import java.util.HashMap

class SharedViewModel : ViewModel() {
    var transactionID: String = ""
    lateinit var activity: Activity
    var successStringLiveData: MutableLiveData<String> = MutableLiveData()
    var errorStringLiveData: MutableLiveData<String> = MutableLiveData()

    fun initiatePayment(callingActivity: Activity, hashMap: HashMap<String, Any>) {
        // A missing transaction_id key yields the string "null", because toString is called on a
        // nullable value.
        transactionID = hashMap["transaction_id"].toString()
        OMSessionInfo.getInstance().setTransactionIdForPostpaid(transactionID)
        val intent = Intent(callingActivity, RazorpayPaymentActivity::class.java)
        intent.putExtra("payment_data", hashMap as Serializable)
        callingActivity.startActivity(intent)
    }

    fun onRazorPayPaymentSuccess(paymentId: String?) {
        successStringLiveData.postValue(paymentId)
    }

    /**
     * Only the description is posted, and postValue lets these callbacks run off the main thread.
     */
    fun onRazorPayPaymentError(errorCode: Int, errorDescription: String?) {
        errorStringLiveData.postValue(errorDescription)
    }
}
