/*
 * Gson model for one in-app item that maps snake_case JSON keys to these fields through
 * SerializedName.
 */
package com.lorvinor.firebase.model.defaults

import com.google.gson.annotations.SerializedName

data class InAppItem(
    @SerializedName("version_codes") val versionCodes: ArrayList<String>,
    @SerializedName("priority") val priority: Int,
    @SerializedName("staleness_in_days") val stalenessInDays: Int
)
