/*
 * Bill receipt with a status, reference numbers read from the metaData key, and amount rows.
 */
package com.lorvinor.olamoneyrest.models.responses

import com.google.gson.annotations.SerializedName
import com.lorvinor.olamoneyrest.models.KeyValue

data class BillReceiptResponse(
    var status: String,
    @SerializedName("metaData")
    var refNumbers: List<KeyValue>,
    var amountData: List<KeyValue>
)
