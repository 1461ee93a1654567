/*
 * Checks and requests Android runtime permissions grouped by PermissionsMode, reporting through
 * denied and granted callbacks. Each public method maps a mode to an array of manifest permissions
 * and passes it to a private helper, which asks isPermissionsGranted to test every entry against
 * the application context. checkPermissions also launches a system request through the Fragment or
 * Activity behind the view controller when anything is missing; checkIsPermissionsGranted only
 * reports.
 */
package com.lorvinor.olamoneyrest.presentation.managers

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.Fragment
import com.lorvinor.olamoneyrest.utils.OlaLog

class PermissionManager(private val appContext: Context) : IPermissionManager {

    private val TAG = "PermissionManager"

    override fun checkPermissions(
        viewController: PermissionsViewController,
        mode: PermissionsMode,
        denied: ((Unit) -> Unit),
        granted: (Unit) -> Unit
    ) {
        // Modes without a branch here, such as NOTIFICATION_ACCESS, run neither callback and
        // request nothing.
        when (mode) {
            PermissionsMode.CAMERA -> {
                checkPermissions(
                    viewController,
                    getCameraPermissions(),
                    PERMISSIONS_REQUEST_CAMERA,
                    denied,
                    granted
                )
            }
            PermissionsMode.STORAGE -> {
                checkPermissions(
                    viewController,
                    getStoragePermissions(),
                    PERMISSIONS_REQUEST_STORAGE,
                    denied,
                    granted
                )
            }
            PermissionsMode.LOCATION -> {
                checkPermissions(
                    viewController,
                    getLocationPermissions(),
                    PERMISSIONS_REQUEST_LOCATION,
                    denied,
                    granted
                )
            }
            PermissionsMode.SMS -> {
                checkPermissions(
                    viewController,
                    getSMSPermission(),
                    PERMISSIONS_REQUEST_SMS,
                    denied,
                    granted
                )
            }

            else -> {

            }

        }
    }

    override fun checkIsPermissionsGranted(
        mode: PermissionsMode,
        denied: (Unit) -> Unit,
        granted: (Unit) -> Unit
    ) {
        // Never prompts the user, so no view controller is needed; NOTIFICATION_ACCESS is handled
        // here but not in checkPermissions.
        when (mode) {
            PermissionsMode.CAMERA -> {
                checkIsPermissionsGranted(
                    getCameraPermissions(),
                    denied,
                    granted
                )
            }
            PermissionsMode.STORAGE -> {
                checkIsPermissionsGranted(
                    getStoragePermissions(),
                    denied,
                    granted
                )
            }
            PermissionsMode.LOCATION -> {
                checkIsPermissionsGranted(
                    getLocationPermissions(),
                    denied,
                    granted
                )
            }
            PermissionsMode.SMS -> {
                checkIsPermissionsGranted(
                    getSMSPermission(),
                    denied,
                    granted
                )
            }
            PermissionsMode.NOTIFICATION_ACCESS -> {
                checkNotificationAccessPermission(denied, granted)
            }

            else -> {

            }

        }
    }

    private fun checkPermissions(
        viewController: PermissionsViewController,
        permissions: Array<String>,
        requestCode: Int,
        denied: (Unit) -> Unit,
        granted: (Unit) -> Unit
    ) {
        // denied runs at once, before the user answers the system dialog; the answer comes back to
        // the Fragment's or Activity's permission result callback with requestCode, not to these
        // lambdas.
        if (isPermissionsGranted(permissions)) {
            granted.invoke(Unit)
        } else {
            denied.invoke(Unit)
            // A view controller that is neither a Fragment nor an Activity gets denied, but no
            // request is shown.
            when (viewController) {
                is Fragment -> viewController.requestPermissions(permissions, requestCode)
                is Activity -> ActivityCompat.requestPermissions(
                    viewController,
                    permissions,
                    requestCode
                )
            }
        }
    }

    /**
     * Returns false at the first permission not granted and skips the rest; an empty array returns
     * true. For LOCATION with fine granted but coarse refused, the loop logs fine as Granted, then
     * coarse as Not Granted, and returns false.
     */
    private fun isPermissionsGranted(permissions: Array<String>): Boolean {
        OlaLog.d(TAG, "-------------------------------------------------------------")
        permissions.forEach {
            if (ActivityCompat.checkSelfPermission(
                    appContext,
                    it
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                OlaLog.d(TAG, "Permission -  $it - Not Granted ")
                return false
            } else
                OlaLog.d(TAG, "Permission -  $it - Granted ")
        }
        return true
    }

    private fun getStoragePermissions(): Array<String> {
        // From Android 10 (API 29, Q) onward only read access is requested; older versions also
        // need write access.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
        } else arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )


    }

    private fun getCameraPermissions(): Array<String> {
        return arrayOf(Manifest.permission.CAMERA)
    }

    /**
     * Both are checked, so location counts as granted only when fine and coarse are each granted.
     */
    private fun getLocationPermissions(): Array<String> {
        return arrayOf(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
        )
    }

    private fun checkIsPermissionsGranted(
        permissions: Array<String>,
        denied: (Unit) -> Unit,
        granted: (Unit) -> Unit
    ) {
        if (isPermissionsGranted(permissions)) {
            granted.invoke(Unit)
        } else {
            denied.invoke(Unit)
        }
    }

    /**
     * SMS counts as granted only when both send and read are granted.
     */
    private fun getSMSPermission(): Array<String> {
        return arrayOf(
            Manifest.permission.SEND_SMS,
            Manifest.permission.READ_SMS
        )
    }

    private fun checkNotificationAccessPermission(
        denied: (Unit) -> Unit,
        granted: (Unit) -> Unit
    ) {
        // Notification listener access is granted from system settings, so it is read from the
        // enabled listener package list instead of checkSelfPermission; granted runs only if this
        // app's package appears there.
        val packageNames = NotificationManagerCompat.getEnabledListenerPackages(appContext)
        if (packageNames.contains(appContext.packageName))
            granted.invoke(Unit)
        else
            denied.invoke(Unit)
    }

}
