/*
 * Callback contract notified when the app moves between foreground and background.
 */
package com.lorvinor.olamoneyrest.interfaces

interface AppLifeCycleListener {
    fun onAppForeground()
    fun onAppBackground()
}
