/*
 * Holds one Gson-mapped push flag, which stays false when the key is absent.
 */
package com.lorvinor.connect.models

import com.google.gson.annotations.SerializedName

data class FeedbackPushConfigData(@SerializedName("enable_moengage_push") val enableMoengagePush: Boolean = false)
