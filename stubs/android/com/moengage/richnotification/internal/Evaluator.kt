// Stand-in for the MoEngage rich notification SDK's template checks, a marketing SDK that no
// registry serves.
package com.moengage.richnotification.internal

import com.moengage.core.internal.logger.Logger
import com.moengage.richnotification.internal.models.Card
import com.moengage.richnotification.internal.models.DefaultText

class Evaluator(private val logger: Logger) {

    /** A template needs a title and a message to be shown. */
    fun hasMinimumText(defaultText: DefaultText): Boolean =
        defaultText.title.isNotBlank() && defaultText.message.isNotBlank()

    /**
     * An image banner with text needs its image (widget 0) and at least one of its header
     * (widget 1) or message (widget 2).
     */
    fun isValidBannerTextTemplate(card: Card): Boolean {
        val hasImage = card.widgetList.any {
            it.id == 0 && it.type == "image" && it.content.isNotBlank()
        }
        val hasText = card.widgetList.any {
            (it.id == 1 || it.id == 2) && it.type == "text" && it.content.isNotBlank()
        }
        if (!hasImage || !hasText) {
            logger.log(Logger.LOG_LEVEL_ERROR) {
                "Evaluator isValidBannerTextTemplate() : image: $hasImage, text: $hasText"
            }
        }
        return hasImage && hasText
    }
}
