/*
 * Marker type; permission requests launch only for Fragment or Activity implementers.
 */
package com.lorvinor.olamoneyrest.presentation.managers

interface PermissionsViewController {
}
