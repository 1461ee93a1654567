package com.lorvinor.olamoney

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter

fun registerSimStateReceiver(context: Context, simStateReceiver: BroadcastReceiver = SimStateReceiver()) {
    val intentFilter = IntentFilter()
    intentFilter.addAction("android.intent.action.SIM_STATE_CHANGED")
    // (*) `registerReceiver()` returns an `Intent` with
    // information about current state of the filter.
    context.registerReceiver(simStateReceiver, intentFilter)
}

/**
 * Must be given the same instance that was registered. Unregistering a receiver that is not
 * registered throws IllegalArgumentException.
 */
fun unregisterSimStateReceiver(context: Context, receiver: BroadcastReceiver) {
    context.unregisterReceiver(receiver)
}
