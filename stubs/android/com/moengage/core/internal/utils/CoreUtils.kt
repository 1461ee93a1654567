// Stand-in for the MoEngage core SDK's utility functions, a marketing SDK that no registry serves:
// the few that the rich notification builder calls.
@file:JvmName("CoreUtils")

package com.moengage.core.internal.utils

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.moengage.core.internal.model.DeviceDimensions
import java.net.HttpURLConnection
import java.net.URL

/** Downloads and decodes an image; null when the download or the decoding fails. */
fun downloadImageBitmap(imageUrl: String): Bitmap? {
    val connection = try {
        URL(imageUrl).openConnection()
    } catch (e: Exception) {
        return null
    }
    return try {
        connection.connectTimeout = 10_000
        connection.readTimeout = 10_000
        connection.getInputStream().use { BitmapFactory.decodeStream(it) }
    } catch (e: Exception) {
        null
    } finally {
        (connection as? HttpURLConnection)?.disconnect()
    }
}

fun getDeviceDimensions(context: Context): DeviceDimensions {
    val metrics = context.resources.displayMetrics
    return DeviceDimensions(metrics.widthPixels, metrics.heightPixels)
}

fun getPendingIntentActivity(context: Context, requestCode: Int, intent: Intent): PendingIntent =
    PendingIntent.getActivity(
        context, requestCode, intent,
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )

fun isTablet(context: Context): Boolean =
    (context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >=
            Configuration.SCREENLAYOUT_SIZE_LARGE
