package com.lorvinor.olamoneyrest.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * class to handle all permission checks
 */
public class PermissionUtil {


    /**
     * Chosen once at class initialization from the running SDK. From API 33 the set also includes
     * READ_PHONE_NUMBERS and SEND_SMS.
     */
    public static String[] MANDATORY_PERMISSIONS = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) ?
            new String[]{
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.READ_CONTACTS,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.READ_PHONE_NUMBERS,
                    Manifest.permission.SEND_SMS
            } :
            new String[]{
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.READ_CONTACTS,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
            };

    /**
     * check if all the permission at array is granted already
     */
    public static boolean checkIfAllPermissionGranted(Activity ctx,String[] permissionArray) {
        // An empty array counts as not granted rather than vacuously granted.
        if (permissionArray.length == 0) {
            return false;
        }
        for (String permission : permissionArray) {
            if (!isPermissionGranted(ctx, permission)) return false;
        }
        return true;
    }

    /**
     * check if given permission has already been granted
     */
    public static boolean isPermissionGranted(Context ctx, String permission) {
        // Below API 23 permissions are granted at install time, so this is always true there.
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) || ContextCompat.checkSelfPermission(ctx, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * check if GPS location is enabled on device
     */
    public static boolean locationGpsEnabled(Context context) {
        boolean isEnabled = false;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // A missing LocationManager, or any exception from the provider query, reports GPS as
        // disabled.
        if (locationManager != null) {
            try {
                isEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch (Exception e) {
            }
        }
        return isEnabled;
    }

    /**
     * check if user settings enable location
     */
    public static boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return locationManager != null && locationManager.isLocationEnabled();
        } else {
            // Before API 28 the secure LOCATION_MODE setting is read. A missing value counts as
            // off, and any other mode counts as enabled.
            int locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE,
                    Settings.Secure.LOCATION_MODE_OFF);
            return !(locationMode == Settings.Secure.LOCATION_MODE_OFF);
        }
    }

    /**
     * Trigger the runtime permission request
     */
    public static void requestMandatoryPermissions(Activity ctx, int requestCode) {
        if (ctx != null) {
            // The outcome arrives in the activity's onRequestPermissionsResult with this
            // requestCode.
            ActivityCompat.requestPermissions(ctx,
                    MANDATORY_PERMISSIONS,
                    requestCode);
        }
    }

    /**
     * open the settings screen for the app, expecting a result
     */
    public static void startSettingsActivityForResult(Activity activity, int requestCode) {
        if (activity != null) {
            Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null));
            activity.startActivityForResult(i, requestCode);
        }
    }

    /**
     * open the settings screen for the app
     */
    public static void startSettingsActivity(Context applicationContext) {
        if (applicationContext != null) {
            Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", applicationContext.getPackageName(), null));
            // Needed because the context may not be an Activity, and starting an activity from
            // elsewhere requires a new task.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            applicationContext.startActivity(i);
        }
    }

    /**
     * interface to allow display of correct UI for permission denied scenarios
     */
    public interface IPermissionStatusCallback {
        public void isGranted();

        public void isDenied();

        public void isBlocked();
    }

    /**
     * given a permission, checks if it is granted or denied/blocked
     * - blocked: no rationale should be shown, so the request will not be asked again
     * <p>
     * meant to be called with the results of a permission request
     */
    public static void getPermissionResultStatus(Activity activity, String permission, int[] grantResults, IPermissionStatusCallback callback) {
        // A null activity, an empty permission or no results returns without calling back.
        if (activity == null || TextUtils.isEmpty(permission) || grantResults.length <= 0)
            return;

        // Only the first result is read, so the given permission's result must sit at index 0.
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (callback != null)
                callback.isGranted();
        } else {
            // After a denial, no rationale means the user has blocked further prompts.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                if (callback != null)
                    callback.isDenied();
            } else {
                if (callback != null) {
                    callback.isBlocked();
                }
            }
        }
    }

    /**
     * check if the permission is given before making an action
     * @param context - current activity Context
     * @param permission - string for requested permission (string const defined for permission in android.manifest.permissions)
     */
    public static void getPermissionStatus(Activity context, String permission, IPermissionStatusCallback callback) {
        // callback is not null-checked here and must be non-null.
        if (context == null || TextUtils.isEmpty(permission)) return;

        if (isPermissionGranted(context, permission)) {
            callback.isGranted();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // Here the rationale check also returns false for a permission never requested, which
            // is then reported as blocked.
            if (context.shouldShowRequestPermissionRationale(permission)) {
                callback.isDenied();
            } else {
                callback.isBlocked();
            }
        } else {
            callback.isDenied();
        }
    }

    /**
     * Utility method to launch the location settings screen when location is disabled
     */
    public static void enableLocationIfDisabled(Activity activity, int requestCode) {
        if (!isLocationEnabled(activity)) {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @SuppressLint("MissingPermission")
    public static Location getLastKnownLocation(Context context, LocationManager locationManager) throws SecurityException {
        Location location = null;
        // Either coarse or fine permission suffices, and locationManager must then be non-null.
        // Only the network provider is read, so the result is null without permission or without a
        // cached fix.
        if (isPermissionGranted(context, Manifest.permission.ACCESS_COARSE_LOCATION) || isPermissionGranted(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        return location;
    }

}
