/*
 * Reads OM_BATCH_SIZE from Firebase Remote Config at construction. If the value is a positive
 * number, caps it at 10 and sets it on Batcher. For example, "25" gives 10 and "4" gives 4.
 * Otherwise Batcher's value is left unchanged.
 */
package com.lorvinor.connect.event.config

import com.lorvinor.batcher.Batcher
import com.lorvinor.connect.utils.isNumeric
import com.lorvinor.firebase.api.FirebaseApi

class OMConfigHelper {
    private var omBatchSize: Int = 0

    companion object {
        const val OM_BATCH_SIZE = "OM_BATCH_SIZE"
    }

    init {
        getOmBatchSizeConfig()
    }

    private fun getOmBatchSizeConfig() {
        val batchSizeStr = FirebaseApi.remoteConfig.getValue(OM_BATCH_SIZE).asString()
        if (batchSizeStr.isNotEmpty() && batchSizeStr.isNumeric() && batchSizeStr.toInt() > 0) {
            omBatchSize = 10.coerceAtMost(batchSizeStr.toInt())
            Batcher.INSTANCE.omBatchSize = omBatchSize
        }
    }
}
