// Stand-in for the MoEngage core SDK's configuration, a marketing SDK that no registry serves:
// only the push notification settings that the rich notification builder reads.
package com.moengage.core.config

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes

class InitConfig(val push: PushConfig = PushConfig())

class PushConfig(val meta: NotificationMetaConfig = NotificationMetaConfig())

/** -1 in either field means "not set". */
class NotificationMetaConfig(
    @DrawableRes val smallIcon: Int = -1,
    @ColorRes val notificationColor: Int = -1
)
