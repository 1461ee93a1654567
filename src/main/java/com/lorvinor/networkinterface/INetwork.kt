package com.lorvinor.networkinterface

import com.lorvinor.networkinterface.model.PushStatusModel
import java.lang.ref.WeakReference

/**
 * The interface of Network module interface
 */
interface INetwork {

    /**
     * Method to process the network request. All the network requests should use this method to process the network request
     * @param networkCallbackObject the callback object to deliver the result of the network call
     * @param method The request method
     * @param url The url that needs to be processed.
     * @param params The request body that needs to be passed to the server
     * @param requestId The identifier of the request
     */
    fun createServerRequest(networkCallbackObject: WeakReference<NetworkCallbackObject>, method: String?, url: String?, params: ByteArray?, requestId: String?)
    /**
     * The requester is held weakly, so this interface does not keep it alive. If it is collected
     * first, the image result has nowhere to go. The retry-count and URL members below return 0 or
     * null by default, and the default setter drops the value, so an implementer must override
     * them for the values to matter.
     */
    fun getInAppImage(networkCallbackObject: WeakReference<DataRequester>, height: Int, width: Int, url: String?, requestId: String?)

    /**
     * Method to send the push acknowledgement URL to server. All the push acknowledgement to be sent through this method
     * @param pushStatusInfo The model contains the push acknowledgement details
     */
    fun notifyPushStatus(pushStatusInfo: PushStatusModel?)

    /**
     * Method to Cancel request to be sent through this method
     * @param requestId The cancellable request identifier
     */
    fun cancelRequest(requestId: String?)

    /**
     * Method to process the network request. All the network requests should use this method to process the network request
     * @param networkCallbackObject the callback object to deliver the result of the network call
     * @param method The request method
     * @param url The url that needs to be processed.
     * @param params The request body that needs to be passed to the server
     * @param requestId The identifier of the request
     * @param isCompressed Indicates whether it should be compressed or not
     */
    fun createServerRequest(networkCallbackObject: WeakReference<NetworkCallbackObject>, method: String?, url: String?, params: ByteArray?, requestId: String?, isCompressed: Boolean)
    /**
     * Method to provide retry counts for push acknowledgement, max retry count for sending the push acknowledgment, after retry counts of unsuccessful tries
     * @return int for push acknowledgment
     */
    /**
     * Method to set retry counts for push acknowledgement
     * @param retryCount int to set
     */
    @JvmDefault
    var pushAckRetryCount: Int
        get() = 0
        set(retryCount) {}

    /**
     * Method to provide retry counts for config push acknowledgement
     * @return int for  config push acknowledgement
     */
    @JvmDefault
    val configPushAckRetryCount: Int
        get() = 0

    /**
     * Method to provide Push acknowledgement URL (For sending acknowledgement for push notifications)
     * @return String URL path
     */
    @JvmDefault
    val pushAcknowledgeURL: String?
        get() = null
}
