package com.lorvinor.olamoneyrest.models.request

/**
 * Body of resendLoginSignupOtp for an open login request.
 */
data class ResendOTPRequest(
    var mobile: String,
    var requestId: String
)
