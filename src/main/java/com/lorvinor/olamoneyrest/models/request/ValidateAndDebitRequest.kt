package com.lorvinor.olamoneyrest.models.request

/**
 * This is the validate and debit request class
 *
 * @param transactionId: The transaction ID to validate and debit
 * @param otp: OTP received by user
 */
data class ValidateAndDebitRequest(
    var transactionId: String,
    var otp: String
)
