/*
 * Stores one flag in a private preferences file: whether adding from contacts is supported.
 * Reading it gives true until a value has been written.
 */
package com.lorvinor.olamoneyrest.utils.inputcaching

import android.content.Context
import android.content.SharedPreferences

class AppSharedPreference constructor(context: Context) {

    private val mAppSharedPreferences: SharedPreferences = context.getSharedPreferences(OMSDKAPPSharedPreferenceFileName, Context.MODE_PRIVATE)

    fun putIsAddFromContactSupported(isAddFromContactSupported: Boolean) {
        mAppSharedPreferences?.edit()?.putBoolean(KeyIsAddFromContactSupported, isAddFromContactSupported)?.apply()
    }

    /**
     * A missing key reads as true, so the feature counts as supported until false is stored.
     */
    fun isAddFromContactSupported(): Boolean = mAppSharedPreferences?.getBoolean(KeyIsAddFromContactSupported, true) == true

    companion object {
        private const val OMSDKAPPSharedPreferenceFileName = "OMSDKAPPPreferenceFileName"
        private const val KeyIsAddFromContactSupported = "IsAddFromContactSupported"
    }
}
