/*
 * Holds mutable OTP request fields; tenant and source fall back to defaults when omitted.
 */
package com.lorvinor.olamoneyrest.models.request

data class GenerateOTPRequest(
    var phone_number: String,
    var amount: String,
    var tenant: String? = "ola_money",
    var source: String? = "app",
    var flow: String,
    var transaction_id: String
)
