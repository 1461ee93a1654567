package com.lorvinor.olamoneyrest.models.request

/**
 * Body of loginSignupValidateOtp; autoRead tells whether the OTP was read from the SMS.
 */
data class ValidateOTPRequest(
    var mobile: String,
    var otp: String,
    var autoRead: Boolean,
    var requestId: String
)
