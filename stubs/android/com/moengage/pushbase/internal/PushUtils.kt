// Stand-in for the MoEngage push SDK's internal helper functions, a marketing SDK that no registry
// serves: the intents a rich push opens, and unit conversion. A click opens the app's launcher
// activity with the push data as extras.
@file:JvmName("PushUtils")

package com.moengage.pushbase.internal

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import com.moengage.pushbase.internal.model.TemplateTrackingMeta
import org.json.JSONObject

const val EXTRA_NOTIFICATION_ID = "moe_notification_id"
const val EXTRA_SNOOZE = "moe_snooze"

fun getRedirectIntent(context: Context, payload: Bundle, notificationId: Int): Intent {
    val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)
        ?: Intent().setPackage(context.packageName)
    intent.putExtras(payload)
    intent.putExtra(EXTRA_NOTIFICATION_ID, notificationId)
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    return intent
}

/** The same redirect, marked as a "remind me later" click. */
fun getIntentForSnooze(context: Context, payload: Bundle, notificationId: Int): Intent =
    getRedirectIntent(context, payload, notificationId).putExtra(EXTRA_SNOOZE, true)

fun templateTrackingMetaToJsonString(meta: TemplateTrackingMeta): String =
    JSONObject()
        .put("templateName", meta.templateName)
        .put("cardId", meta.cardId)
        .put("widgetId", meta.widgetId)
        .toString()

/** dp to pixels on this device. */
fun transformToPx(context: Context, dp: Int): Int =
    TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), context.resources.displayMetrics
    ).toInt()
