package com.lorvinor.olamoneyrest.core.dataextraction;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Device facts for analytics: the device description sent with the session start event, and the
 * last known location when the app holds the location permission. For the personal loan, the
 * permissions that a device-data request (DeviceSyncInfoResponse as JSON) needs, and the worker
 * that reads and uploads that data.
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

    /** The runtime permission a task of task_info needs, or null when it needs none. */
    private static String permissionFor(String task) {
        switch (task) {
            case "sms_inbox":
                return Manifest.permission.READ_SMS;
            case "sim_info":
                return Manifest.permission.READ_PHONE_STATE;
            default:
                return null;
        }
    }

    /** The permissions of the request's tasks; mandatoryOnly keeps those of mandatory tasks. */
    private static List<String> permissions(JsonObject request, boolean mandatoryOnly) {
        List<String> result = new ArrayList<>();
        if (request == null || !request.has("task_info") || !request.get("task_info").isJsonObject()) {
            return result;
        }
        for (java.util.Map.Entry<String, JsonElement> task : request.getAsJsonObject("task_info").entrySet()) {
            String permission = permissionFor(task.getKey());
            JsonElement mandatory = task.getValue().isJsonObject() ? task.getValue().getAsJsonObject().get("mandatory") : null;
            if (permission != null && !result.contains(permission)
                    && (!mandatoryOnly || (mandatory != null && mandatory.getAsBoolean()))) {
                result.add(permission);
            }
        }
        return result;
    }

    /**
     * True when every permission the request needs is held; else asks the fragment's user for the
     * missing ones (the answer reaches its onRequestPermissionsResult) and returns false.
     */
    public static boolean checkRequiredPermissionsForFragment(Fragment fragment, JsonObject request, int requestCode) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions(request, false)) {
            if (ContextCompat.checkSelfPermission(fragment.requireContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        fragment.requestPermissions(missing.toArray(new String[0]), requestCode);
        return false;
    }

    /** {"STATUS": "GRANTED"} when the mandatory tasks' permissions are held, else "DENIED". */
    public static JsonObject areMandatoryPermissionsGranted(Activity activity, JsonObject request) {
        String status = "GRANTED";
        for (String permission : permissions(request, true)) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                status = "DENIED";
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("STATUS", status);
        return result;
    }

    /**
     * The same after a permission request: a mandatory permission refused there is "DENIED", or
     * "REJECTED" when the system will not ask again.
     */
    public static JsonObject areMandatoryPermissionsGranted(Activity activity, JsonObject request,
                                                            String[] permissions, int[] grantResults) {
        JsonObject result = areMandatoryPermissionsGranted(activity, request);
        List<String> asked = Arrays.asList(permissions);
        for (String permission : permissions(request, true)) {
            int index = asked.indexOf(permission);
            if (index >= 0 && index < grantResults.length && grantResults[index] != PackageManager.PERMISSION_GRANTED) {
                boolean askAgain = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
                result.addProperty("STATUS", askAgain ? "DENIED" : "REJECTED");
                if (!askAgain) {
                    return result;
                }
            }
        }
        return result;
    }

    /** Queues DeviceDataWorker, which reads the request's tasks and uploads them. */
    public static void registerWorker(Context context, String packageName, JsonObject request) {
        if (request == null) {
            return;
        }
        Data input = new Data.Builder()
                .putString(DeviceDataWorker.KEY_REQUEST, request.toString())
                .putString(DeviceDataWorker.KEY_PACKAGE, packageName)
                .build();
        WorkManager.getInstance(context).enqueue(
                new OneTimeWorkRequest.Builder(DeviceDataWorker.class).setInputData(input).build());
    }
}
