// Stand-in for the MoEngage core SDK's logger, a marketing SDK that no registry serves: writes
// each message to android.util.Log under one tag.
package com.moengage.core.internal.logger

import android.util.Log

class Logger(private val tag: String = "MoEngage") {

    fun log(logLevel: Int = LOG_LEVEL_VERBOSE, throwable: Throwable? = null, message: () -> String) {
        val text = message()
        when (logLevel) {
            LOG_LEVEL_ERROR -> Log.e(tag, text, throwable)
            LOG_LEVEL_WARN -> Log.w(tag, text, throwable)
            LOG_LEVEL_INFO -> Log.i(tag, text, throwable)
            LOG_LEVEL_DEBUG -> Log.d(tag, text, throwable)
            else -> Log.v(tag, text, throwable)
        }
    }

    companion object {
        const val LOG_LEVEL_ERROR = 1
        const val LOG_LEVEL_WARN = 2
        const val LOG_LEVEL_INFO = 3
        const val LOG_LEVEL_DEBUG = 4
        const val LOG_LEVEL_VERBOSE = 5
    }
}
