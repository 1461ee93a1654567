/*
 * Builds the HTTP header maps that describe the device, app and session on outgoing API calls. The
 * constructor gathers values that stay fixed for the object's life into mCommonHeaderMap once.
 * getDefaultHeaders copies that map and adds identity fields and a fresh nonce on each call, and
 * getAuthHeaders adds a bearer token on top of those. Each caller gets a new mutable map, so edits
 * to it never reach the shared base map. For cabs-app sessions the base map holds only the seven
 * basic entries.
 */
package com.lorvinor.olamoneyrest.core.endpoints

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build

import com.lorvinor.olamoneyrest.utils.Device
import com.lorvinor.olamoneyrest.utils.OMSessionInfo
import com.lorvinor.olamoneyrest.utils.PermissionUtil
import com.lorvinor.olamoneyrest.utils.Settings
import com.lorvinor.olamoneyrest.utils.Wifi

import java.util.UUID

class HeaderHelper {
    companion object{
        const val AUTHORIZATION_HEADER = "Authorization"
        private const val DEVICE_TYPE = "Device-Type"
        private const val DEVICE_MODEL_NAME = "Device-Model-Name"
        private const val DEVICE_MANUFACTURER_NAME = "Device-Manufacturer-Name"
        private const val USER_AGENT = "user_agent"
        private const val DEVICE_ID = "Device-Id"
        private const val SSID = "Ssid"
        private const val X_IMEI = "X-imei"
        private const val IS_ROOTED = "Is-Rooted"
        private const val WIFI_MAC = "Wifi-Mac"
        private const val IS_DEV = "Is-Dev"
        private const val UNKNOWN_SOURCES = "Unknown-Sources"
        private const val DEVICE_SCREEN_RESOLUTION = "Device-Screen-Resolution"
        private const val APP_VERSION = "App-Version"
        private const val CARRIER_NAME = "Carrier-Name"
        private const val DEVICE_LOCACTION = "Device-Location"
        private const val FIRST_INSTALL_TIME = "First-Install-Time"
        private const val ANDROID_ID = "X-Android-Id"
        private const val RANDOM_ID = "X-App-Nonce"
        private const val ADVERTISEMENT_ID = "advertisement_id"
        const val BEARER = "Bearer "
    }
    private var mCommonHeaderMap: MutableMap<String, String>? = null
    private val mOmSessionInfo: OMSessionInfo = OMSessionInfo.getInstance()

    /**
     * Runs once per HeaderHelper, so the network, settings, carrier and location values read here
     * are snapshots and are not refreshed for later requests.
     */
    init {
        mCommonHeaderMap = mutableMapOf(
            DEVICE_TYPE to "Android:" + Build.VERSION.SDK_INT,
            DEVICE_MODEL_NAME to Build.MODEL,
            DEVICE_MANUFACTURER_NAME to Build.MANUFACTURER,
            USER_AGENT to "Android",
            IS_ROOTED to Device.isDeviceRooted().toString(),
            APP_VERSION to mOmSessionInfo.appVersionCode.toString(),
            "tenant" to mOmSessionInfo.appName)

        // Only non-cabs sessions get the Wi-Fi, developer-setting, screen, carrier, install-time
        // and location entries.
        if (!mOmSessionInfo.isThisCabsApp) {
            val wifi = Wifi(mOmSessionInfo.application.applicationContext)
            mCommonHeaderMap?.put(SSID, wifi.ssid)
            mCommonHeaderMap?.put(WIFI_MAC, wifi.mac)
            val settings = Settings(mOmSessionInfo.application.applicationContext)
            mCommonHeaderMap?.put(IS_DEV, settings.adbEnabled().toString())
            mCommonHeaderMap?.put(UNKNOWN_SOURCES, settings.nonMarketAppsEnabled().toString())
            val displayMetrics = mOmSessionInfo.application.applicationContext.resources.displayMetrics
            // Height comes first, so a 1080x2400 portrait display gives "2400X1080".
            val deviceResolutionText = "${displayMetrics.heightPixels}X${displayMetrics.widthPixels}"
            mCommonHeaderMap!![DEVICE_SCREEN_RESOLUTION] = deviceResolutionText
            val carrierName = Device.getCarrierName(mOmSessionInfo.application.applicationContext)
            mCommonHeaderMap!![CARRIER_NAME] = carrierName
            // If the package lookup throws NameNotFoundException, the First-Install-Time entry is
            // left out and construction carries on.
            try {
                val packageInfo = mOmSessionInfo.application.applicationContext.packageManager.getPackageInfo(
                    mOmSessionInfo.application.applicationContext.packageName, 0)
                val installTime = packageInfo.firstInstallTime
                mCommonHeaderMap!![FIRST_INSTALL_TIME] = installTime.toString()
            } catch (e: PackageManager.NameNotFoundException) {
            }
            try {
                val locationManager = mOmSessionInfo.application.applicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager

                // Location is added only when coarse location permission is granted and a last
                // known fix exists. The SecurityException catch leaves the entry out if the lookup
                // is still refused.
                if (PermissionUtil.isPermissionGranted(mOmSessionInfo.application.applicationContext, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    val location: android.location.Location? =
                        PermissionUtil.getLastKnownLocation(mOmSessionInfo.application.applicationContext, locationManager)
                    if (location != null)
                        // Longitude comes before latitude, for example "77.59,12.97".
                        mCommonHeaderMap!![DEVICE_LOCACTION] = location.longitude.toString() + "," + location.latitude.toString()
                }
            } catch (e: SecurityException) {
            }
        }
    }

    fun getDefaultHeaders(): MutableMap<String, String> {
        // Works on a copy, so per-request entries are never written into the shared base map.
        val headerMap = mCommonHeaderMap?.toMutableMap() ?: mutableMapOf()
        // Device-Id and advertisement_id both carry the same advertising id value.
        headerMap[DEVICE_ID] = mOmSessionInfo.advertisingId
        headerMap[ANDROID_ID] = mOmSessionInfo.androidId
        // A new random UUID on every call, so two maps from the same helper never share a nonce.
        headerMap[RANDOM_ID] = UUID.randomUUID().toString()
        headerMap[ADVERTISEMENT_ID] = mOmSessionInfo.advertisingId
        headerMap[X_IMEI] = mOmSessionInfo.getmImeiNumber()
        return headerMap
    }

    fun getAuthHeaders(): MutableMap<String, String>{
        val headerMap = getDefaultHeaders()
        // Holds every default header plus the session token, for example token "abc" gives "Bearer
        // abc".
        headerMap[AUTHORIZATION_HEADER] =  BEARER + mOmSessionInfo.getAccessToken()
        return headerMap
    }

}
