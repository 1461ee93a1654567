package com.lorvinor.olamoneyrest.models.request

/**
 * Body of initLoginSignup: the login flow id and the mobile number.
 */
data class VerifyNumberRequest(
    var flowId: String,
    var mobile: String
)
