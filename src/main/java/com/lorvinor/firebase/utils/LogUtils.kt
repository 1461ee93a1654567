/*
 * Prefixes each debug message with "===>In App Update " and passes it to OLog.d.
 */
package com.lorvinor.firebase.utils

import com.lorvinor.customer.app.OLog

object LogUtils {
    fun d(message : String) {
        OLog.d("===>In App Update $message")
    }
}
