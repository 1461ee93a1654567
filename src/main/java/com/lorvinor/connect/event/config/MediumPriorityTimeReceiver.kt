/*
 * On each alarm broadcast, runs Batcher's medium-priority processing on a new thread instead of
 * inside onReceive.
 */
package com.lorvinor.connect.event.config

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.lorvinor.batcher.Batcher

class MediumPriorityTimeReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        Thread {
            Batcher.INSTANCE.processMediumRequest()
        }.start()
    }
}
