package com.lorvinor.olamoneyrest.models.request

/**
 * Body of the IVR status poll for an open login request.
 */
data class IVRStatusRequest(
    var mobile: String,
    var requestId: String
)
