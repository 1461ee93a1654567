/*
 * Holds the status, error header, message and error code of a response, each bound by Gson to the
 * JSON key of the same name.
 */
package com.lorvinor.olamoneyrest.models.responses

import com.google.gson.annotations.SerializedName

data class OkycAaadhaarResponse(
    @SerializedName("status")
    var status: String,
    @SerializedName("error_header")
    var error_header: String,
    @SerializedName("message")
    var message: String,
    @SerializedName("error_code")
    var error_code: String
)
