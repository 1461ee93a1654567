/*
 * Mutable request body: all five string fields are var, so callers can change them after
 * construction.
 */
package com.lorvinor.olamoneyrest.models.request

data class TwoFAValidateOTPRequest(
    var otp: String,
    var tenant: String,
    var source: String,
    var flow: String,
    var transaction_id: String
)
