package com.lorvinor.networkinterface

/**
 * The Callback interface object for Network module callback object
 */
interface NetworkCallbackObject {

    /**
     * Method to deliver the result from the network processor to the caller
     * @param respObj the response from the server in POJO object
     * @param requestId the identifier for the response result
     * @param url the requestHttp url for the call
     *
     */
    @JvmDefault
    fun onSuccess(respObj: Any?, requestId: String?, url: String?) {
        // Drops the url and forwards to the two-argument form, so implementers need only that one.
        onSuccess(respObj, requestId)
    }

    /**
     * Method to deliver the error from the network processor to the caller
     * @param error the error from the server in a POJO object
     * @param requestId the identifier for the error
     * @param url the requestHttp url for the call
     *
     */
    @JvmDefault
    fun onFailure(error: Throwable?, requestId: String?, url: String?) {
        // Drops the url and forwards to the two-argument form, the same as onSuccess.
        onFailure(error, requestId)
    }

    /**
     * Required. The url-taking default above forwards here.
     */
    fun onFailure(error: Throwable?, requestId: String?)
    /**
     * Required. The url-taking default above forwards here.
     */
    fun onSuccess(respObj: Any?, requestId: String?)
}
