package com.lorvinor.olamoney

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

/**
 * Registered by the application for SIM_STATE_CHANGED. The check and the logout run in
 * SimChangeWorker, off the main thread.
 */
class SimStateReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == "android.intent.action.SIM_STATE_CHANGED") {
            WorkManager.getInstance(context.applicationContext)
                .enqueue(OneTimeWorkRequest.Builder(SimChangeWorker::class.java).build())
        }
    }
}
