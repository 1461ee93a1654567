package com.lorvinor.olamoneyrest.core.dataextraction;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.google.gson.JsonObject;

/**
 * Device facts for analytics: the device description sent with the session start event, and the
 * last known location when the app holds the location permission.
 */
public class DataUtils {

    /** The device as JSON text; withLocation adds the last known location. */
    public static String getDeviceInfo(Context context, boolean withLocation) {
        JsonObject info = new JsonObject();
        info.addProperty("manufacturer", Build.MANUFACTURER);
        info.addProperty("model", Build.MODEL);
        info.addProperty("os_version", Build.VERSION.RELEASE);
        info.addProperty("sdk_int", Build.VERSION.SDK_INT);
        if (withLocation) {
            info.addProperty("location", getLocation(context));
        }
        return info.toString();
    }

    /** "latitude,longitude" of the newest last-known fix, or "" without permission or fix. */
    public static String getLocation(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return "";
        }
        Location newest = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest == null ? "" : newest.getLatitude() + "," + newest.getLongitude();
    }
}
