// Stand-in for the MoEngage push SDK's parsed push payload, a marketing SDK that no registry
// serves: the push data as a Bundle and its add-on features.
package com.moengage.pushbase.model

import android.os.Bundle

class NotificationPayload(
    val payload: Bundle,
    val addOnFeatures: AddOnFeatures = AddOnFeatures(false)
)

class AddOnFeatures(private val persistent: Boolean) {
    /** A persistent push stays until the user closes it with its close button. */
    fun isPersistent(): Boolean = persistent
}
