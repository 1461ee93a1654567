/*
 * Immutable request body whose single field is the transaction id for resending a two-factor OTP.
 */
package com.lorvinor.olamoneyrest.models.request

data class ResendTwoFactorOtpRequest(
    val transactionId: String
)
