/*
 * Holds remittance details plus an OTP; amount is an integer, and only remarks may be null.
 */
package com.lorvinor.olamoneyrest.models.request

data class RemitCaptureRequest(
    val amount: Int,
    val name: String,
    val accountNo: String,
    val ifscCode: String,
    val uniqueId: String,
    val otp: String,
    val remarks: String?,
    val beneficiary_intermediate_ref: String
)
