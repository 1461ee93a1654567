/*
 * Reads the Wi-Fi connection info once, in the constructor. All getters answer from that snapshot,
 * so later network changes are not seen.
 */
package com.lorvinor.olamoneyrest.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

public class Wifi {
    private WifiManager mWifiManager;
    private WifiInfo mWifiInfo;

    public Wifi(Context context) {
        this.mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        this.mWifiInfo = this.mWifiManager.getConnectionInfo();
    }

    public String getBssid() {
        return this.mWifiInfo != null ? this.mWifiInfo.getBSSID() : null;
    }

    public String getSsid() {
        if (this.mWifiInfo != null) {
            String ssid = this.mWifiInfo.getSSID();
            if (!TextUtils.isEmpty(ssid)) {
                // Surrounding quotes are stripped, so the value "home" with its quotes comes back
                // as home. Unquoted names are returned as they are.
                if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
                    ssid = ssid.substring(1, ssid.length() - 1);
                }

                return ssid;
            } else {
                return ssid;
            }
        } else {
            return null;
        }
    }

    public int getIp() {
        // The IPv4 address comes back packed into an int, and -1 is returned when there is no
        // connection info.
        return this.mWifiInfo != null ? this.mWifiInfo.getIpAddress() : -1;
    }

    public String getMac() {
        return this.mWifiInfo != null ? this.mWifiInfo.getMacAddress() : null;
    }
}
