/*
 * Holds a two-factor OTP response whose JSON "data" object is read into a DataGenerateValidateOTP
 * through Gson.
 */
package com.lorvinor.olamoneyrest.models.responses

import com.google.gson.annotations.SerializedName

data class TwoFAOTPResponse(
        val status: String,
        val code: String,
        val message: String,
        @SerializedName("data")
    val data: DataGenerateValidateOTP) {
}
