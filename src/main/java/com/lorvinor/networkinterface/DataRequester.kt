package com.lorvinor.networkinterface

/**
 * Callback of INetwork.getInAppImage. On success the data is an InAppImageResponse: the bitmap
 * with the tag it was requested under.
 */
interface DataRequester {

    fun onSuccess(data: Any?)

    fun onFailure(error: Throwable?)
}
