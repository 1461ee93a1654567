// Stand-in for the MoEngage push SDK's notification meta data, a marketing SDK that no registry
// serves: the payload, the builder and the id of the notification being built.
package com.moengage.pushbase.internal.model

import androidx.core.app.NotificationCompat
import com.moengage.pushbase.model.NotificationPayload

class NotificationMetaData(
    val payload: NotificationPayload,
    val notificationBuilder: NotificationCompat.Builder,
    val notificationId: Int
)
