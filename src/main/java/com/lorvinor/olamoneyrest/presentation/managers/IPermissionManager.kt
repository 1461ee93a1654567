/*
 * Declares the permission-check contract, whose callbacks default to no-ops, plus request codes
 * for each permission group.
 */
package com.lorvinor.olamoneyrest.presentation.managers

interface IPermissionManager {

    fun checkPermissions(
        viewController: PermissionsViewController,
        mode: PermissionsMode,
        denied: ((Unit) -> Unit) = {},
        granted: (Unit) -> Unit = {}
    )

    fun checkIsPermissionsGranted(
        mode: PermissionsMode,
        denied: (Unit) -> Unit = {},
        granted: (Unit) -> Unit = {}
    )

}

/**
 * Passed as requestCode so a permission result can be matched to its mode.
 */
const val PERMISSIONS_REQUEST_CAMERA = 101
const val PERMISSIONS_REQUEST_STORAGE = 102
const val PERMISSIONS_REQUEST_LOCATION = 106
const val PERMISSIONS_REQUEST_SMS = 107
const val PERMISSIONS_REQUEST_PHONE = 108
