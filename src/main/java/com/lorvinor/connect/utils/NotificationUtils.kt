/*
 * Picks the PendingIntent flag by API level: FLAG_IMMUTABLE from API 23, which added it, and
 * FLAG_UPDATE_CURRENT below that.
 */
package com.lorvinor.connect.utils

import android.app.PendingIntent
import android.os.Build

class NotificationUtils {
    companion object{
        @JvmStatic
        val intentMutabilityFlag: Int
            get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_UPDATE_CURRENT
    }
}
