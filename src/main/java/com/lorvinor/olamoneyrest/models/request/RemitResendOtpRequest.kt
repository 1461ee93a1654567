package com.lorvinor.olamoneyrest.models.request

/**
 * This is the request body structure for remit resend OTP
 *
 * @param uniqueBillId: unique bill id of the remit transaction
 */
data class RemitResendOtpRequest(
    val uniqueBillId: String
)
