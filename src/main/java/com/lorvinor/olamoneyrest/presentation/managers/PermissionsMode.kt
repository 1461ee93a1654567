/*
 * Permission groups that PermissionManager maps to manifest permission sets.
 */
package com.lorvinor.olamoneyrest.presentation.managers

enum class PermissionsMode {
    CAMERA,
    STORAGE,
    LOCATION,
    NOTIFICATION_ACCESS,
    SMS
}
