package com.lorvinor.olamoneyrest.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Facts about the device that the request headers and sign-up events carry.
 */
public class Device {

    /**
     * True when an su binary is present.
     */
    public static boolean isDeviceRooted() {
        return new Root().getSuFile();
    }

    /**
     * The network operator's name, or an empty string when there is none.
     */
    public static String getCarrierName(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String carrierName = telephonyManager == null ? null : telephonyManager.getNetworkOperatorName();
        return carrierName == null ? "" : carrierName;
    }
}
