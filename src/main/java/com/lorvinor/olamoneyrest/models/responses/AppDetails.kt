/*
 * Describes one app by its label, package name, icon bitmap and whether it is the default.
 */
package com.lorvinor.olamoneyrest.models.responses

import android.graphics.Bitmap

data class AppDetails(
    val name: String,
    val packageName: String,
    val iconImage: Bitmap,
    val isDefault: Boolean
)
