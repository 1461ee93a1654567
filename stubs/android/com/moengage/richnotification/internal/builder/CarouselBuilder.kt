// Stand-in for the MoEngage rich notification SDK's carousel builder, a marketing SDK that no
// registry serves. The stand-in builds no carousel: it answers false, so the push falls back to
// its plain style.
package com.moengage.richnotification.internal.builder

import android.content.Context
import com.moengage.core.internal.model.SdkInstance
import com.moengage.pushbase.internal.model.NotificationMetaData
import com.moengage.richnotification.internal.models.Template

internal class CarouselBuilder(
    private val context: Context,
    private val template: Template,
    private val metaData: NotificationMetaData,
    private val sdkInstance: SdkInstance
) {
    fun buildSimpleCarousel(): Boolean {
        sdkInstance.logger.log {
            "CarouselBuilder buildSimpleCarousel() : carousel not supported, " +
                    "template: ${template.templateName}, notification: ${metaData.notificationId}"
        }
        return false
    }
}
