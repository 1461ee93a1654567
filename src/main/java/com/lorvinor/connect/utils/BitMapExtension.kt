/*
 * Turns a URL into a Bitmap and reports a failed-notification event through ConnectWrapper when
 * the download throws an IOException.
 */
package com.lorvinor.connect.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.lorvinor.connect.wrapper.ConnectWrapper
import com.lorvinor.networkinterface.model.PushStatusModel
import java.io.IOException
import java.net.URL

fun URL.toBitmap(): Bitmap? {
    return try {
        // use closes the stream even if decoding throws, and decodeStream itself returns null for
        // data it cannot decode.
        openStream().use { BitmapFactory.decodeStream(it) }
    } catch (e: IOException) {
        tagFailure(e.toString())
        null
    }
}

private fun tagFailure(reason: String) {
    val tagMap: MutableMap<String, String> = HashMap()
    tagMap["reason"] = reason
    tagMap["template_id"] = "t18"
    tagMap["rx_id"] = ""
    ConnectWrapper.tagEvent(PushStatusModel.PushStatusEnum.NOTIFICATION_FAILED.value, tagMap)
}
