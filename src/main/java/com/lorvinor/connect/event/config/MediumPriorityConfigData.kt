package com.lorvinor.connect.event.config

import com.google.gson.annotations.SerializedName

/**
 * Reply of GET /events/getConfig: the medium-priority event names, the batch size that triggers a
 * send, and the alarm interval in minutes.
 */
data class MediumPriorityConfigData(
    @SerializedName("medium_priority_events") val eventNames: ArrayList<String>,
    @SerializedName("batch_size") val batchSize: Int,
    @SerializedName("time_interval") val timeInterval: Int,
)
