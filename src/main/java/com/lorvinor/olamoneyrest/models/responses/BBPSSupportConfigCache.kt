/*
 * Caches a ComplaintConfig as JSON in the default shared preferences, paired with the complaint
 * list version that OMSessionInfo holds at save time. getBBPSSupportCache writes the entry.
 * getVersion and getComplaintConfig each parse it again with a new Gson instance, so both reflect
 * the last save.
 */
package com.lorvinor.olamoneyrest.models.responses

import android.content.Context
import androidx.preference.PreferenceManager
import com.google.gson.Gson
import com.lorvinor.olamoneyrest.models.ComplaintConfig
import com.lorvinor.olamoneyrest.utils.OMSessionInfo

class BBPSSupportConfigCache(var version: String, var complaintConfig: ComplaintConfig) {
    companion object {
        /**
         * This is declared var, so changing it moves every read and write below to another
         * preference entry.
         */
        var SUPPORT_CONFIG_KEY = "bbps_support_config"

        /**
         * Saves rather than reads: a null complaintConfig returns null and leaves any earlier
         * cached entry unchanged.
         */
        fun getBBPSSupportCache(context: Context, complaintConfig: ComplaintConfig?): BBPSSupportConfigCache? {
            var bbpsSupportConfigCache: BBPSSupportConfigCache? = null
            if (complaintConfig != null) {
                bbpsSupportConfigCache =
                    BBPSSupportConfigCache(OMSessionInfo.getInstance().bbpsComplaintListVersion, complaintConfig)
                val pref = PreferenceManager.getDefaultSharedPreferences(context)
                val editor = pref.edit()

                editor.putString(
                    SUPPORT_CONFIG_KEY,
                    Gson().toJson(bbpsSupportConfigCache)
                )

                editor.apply()
            }
            return bbpsSupportConfigCache
        }

        fun getVersion(context: Context): String {
            val pref = PreferenceManager.getDefaultSharedPreferences(context)
            val cache = pref.getString(SUPPORT_CONFIG_KEY, "")
            val bbpsSupportConfigCache =
                Gson().fromJson(cache, BBPSSupportConfigCache::class.java)
            // With nothing stored, Gson parses the empty default to null, so this falls back to an
            // empty string.
            return bbpsSupportConfigCache?.version ?: ""
        }

        fun getComplaintConfig(context: Context): ComplaintConfig? {
            val pref = PreferenceManager.getDefaultSharedPreferences(context)
            val cache = pref.getString(SUPPORT_CONFIG_KEY, "")
            val bbpsSupportConfigCache =
                Gson().fromJson(cache, BBPSSupportConfigCache::class.java)
            return bbpsSupportConfigCache?.complaintConfig
        }

    }
}
