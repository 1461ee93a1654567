package com.moengage.richnotification.internal.builder

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.widget.RemoteViews
import androidx.annotation.IdRes
import androidx.annotation.Px
import androidx.core.text.HtmlCompat
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.utils.downloadImageBitmap
import com.moengage.core.internal.utils.getDeviceDimensions
import com.moengage.core.internal.utils.getPendingIntentActivity
import com.moengage.core.internal.utils.isTablet
import com.moengage.pushbase.internal.getIntentForSnooze
import com.moengage.pushbase.internal.getRedirectIntent
import com.moengage.pushbase.internal.model.NotificationMetaData
import com.moengage.pushbase.internal.model.TemplateTrackingMeta
import com.moengage.pushbase.internal.templateTrackingMetaToJsonString
import com.moengage.pushbase.internal.transformToPx
import com.moengage.pushbase.model.action.Action
import com.moengage.richnotification.R
import com.moengage.richnotification.internal.Evaluator
import com.moengage.richnotification.internal.getAppName
import com.moengage.richnotification.internal.getHtmlText
import com.moengage.richnotification.internal.getTemplateLayout
import com.moengage.richnotification.internal.models.Card
import com.moengage.richnotification.internal.models.Template
import com.moengage.richnotification.internal.models.Widget
import kotlin.math.min

internal class ExpandedTemplateBuilder(
    private val context: Context,
    private val template: Template,
    private val metaData: NotificationMetaData,
    private val sdkInstance: SdkInstance
) {
    private val tag: String = "RichPush_3.1.1_ExpandedTemplateBuilder"

    private val actionButtonIdArray = intArrayOf(
        R.id.actionButton1, R.id.actionButton2
    )

    /**
     * Builds the template.
     *
     * @return - true if template is built. False otherwise.
     */
    fun build(): Boolean {
        // A missing expanded template means no expanded view is built, and the caller gets false.
        if (template.expandedTemplate == null) {
            return false
        }
        // An unrecognised type is logged and returns false, so no expanded view is set.
        when (template.expandedTemplate.type) {
            "stylizedBasic" -> {
                return buildStylizedBasic()
            }
            "imageCarousel" -> {
                val carouselBuilder =
                    CarouselBuilder(context, template, metaData, sdkInstance)
                return carouselBuilder.buildSimpleCarousel()
            }
            "imageBanner" -> {
                return buildImageBanner()
            }
            "imageBannerText" -> {
                return buildImageBannerText()
            }
            else -> {
                // not supported
                sdkInstance.logger.log {
                    "$tag build() : Given expanded state not supported. " +
                            "Mode: ${template.expandedTemplate.type}"
                }
                return false
            }
        }
    }

    private fun buildStylizedBasic(): Boolean {
        try {
            if (template.expandedTemplate == null) {
                return false
            }

            // Templates without the minimum default text are rejected before any layout is
            // inflated.
            val hasMinimumText = Evaluator(sdkInstance.logger)
                .hasMinimumText(template.defaultText)
            if (!hasMinimumText) {
                sdkInstance.logger.log(1) {
                    "$tag buildStylizedBasic() : Does not have minimum text."
                }
                return false
            }
            sdkInstance.logger.log { "$tag buildStylizedBasic() : Will build stylized basic template." }
            sdkInstance.logger.log {
                "$tag buildStylizedBasic() : Template: ${template.expandedTemplate}"
            }

            // The layout variant depends only on whether action buttons exist; getTemplateLayout
            // chooses between the two given layouts.
            val remoteViews = getStylizedBasicRemoteView(
                template.expandedTemplate.actionButtonList.isNotEmpty()
            )
            // Inflating the layout first is harmless because it is discarded on this return. A
            // template needs at least an image card or an action button.
            if (template.expandedTemplate.cardList.isNotEmpty()) {
                // need not verify cardList
            } else if (template.expandedTemplate.actionButtonList.isEmpty()) {
                // both cardList and actionButtons are empty. Not showing this template
                return false
            }

            // based on empty card list and availability of action button, the style of the
            // message is tweaked

            if (template.expandedTemplate.cardList.isEmpty() &&
                template.expandedTemplate.actionButtonList.isNotEmpty()
            ) {
                // No image and has action button. So should show more lines and not 1 line.
                remoteViews.setBoolean(R.id.message, "setSingleLine", false)
                remoteViews.setInt(R.id.message, "setMaxLines", 10)
            } else {
                remoteViews.setBoolean(R.id.message, "setSingleLine", true)
                remoteViews.setInt(R.id.message, "setMaxLines", 1)
            }

            val helper = TemplateHelper(sdkInstance)

            if (template.expandedTemplate.layoutStyle != null) {
                helper.setBackgroundColor(
                    template.expandedTemplate.layoutStyle, remoteViews, R.id.expandedRootView
                )
            }

            // set default header, message and style
            helper.setDefaultTextAndStyle(
                remoteViews, template.defaultText,
                getAppName(context), template.headerStyle
            )

            // set assets
            helper.setAssetsIfRequired(remoteViews, template, metaData.payload)

            // Skipped when smallIcon is -1; the icon view then stays as the layout defines it.
            if (sdkInstance.initConfig.push.meta.smallIcon != -1) {
                remoteViews.setImageViewResource(
                    R.id.smallIcon, sdkInstance.initConfig.push.meta.smallIcon
                )
                helper.setSmallIconColor(context, remoteViews)
            }

            helper.addLargeIcon(remoteViews, template, metaData.payload)

            // Only persistent notifications get a handler for the cross click.
            if (metaData.payload.addOnFeatures.isPersistent()) {
                // is persistent, so add cross button for the notification
                helper.addActionToCrossClick(remoteViews, context, metaData)
            }

            if (template.expandedTemplate.actionButtonList.isNotEmpty()) {
                addActionButton(remoteViews, template.expandedTemplate.actionButtonList)
            }

            if (template.expandedTemplate.cardList.isNotEmpty()) {
                // The image gets less height when the button row is present. The same value is
                // later used to choose between crop and fit views.
                @Px val maxHeight =
                    if (template.expandedTemplate.actionButtonList.isNotEmpty()) {
                        // action button is present, smaller image height
                        transformToPx(context, 152)
                    } else {
                        // action button is not present, larger image height
                        transformToPx(context, 192)
                    }
                val card = template.expandedTemplate.cardList[0]

                // no widget, nothing to show
                if (card.widgetList.isEmpty()) {
                    return false
                }
                val widget = card.widgetList[0]
                if ("image" != widget.type) {
                    return false
                }

                val isTablet: Boolean = isTablet(context)

                // download the bitmap
                var bitmap = downloadImageBitmap(widget.content) ?: return false

                // Tablets keep the original bitmap and always use the center-crop view, so the
                // shape checks below apply only to phones.
                if (!isTablet) {
                    bitmap = helper.scaleBitmap(context, bitmap, maxHeight)
                }

                // choose the image view based on the bitmap's shape
                @IdRes var imageId = if (isTablet) {
                    R.id.horizontalCenterCropImage
                } else if (bitmap.height >= bitmap.width) {
                    // vertical image
                    R.id.verticalImage
                } else if (bitmap.height >= maxHeight) {
                    // horizontal image larger than given height.
                    R.id.horizontalCenterCropImage
                } else {
                    // get preferred fit
                    R.id.horizontalFitCenterImage
                }

                remoteViews.setImageViewBitmap(imageId, bitmap)
                remoteViews.setViewVisibility(imageId, View.VISIBLE)

                // With no action on either the widget or the card, only the image view becomes
                // clickable and opens the default redirect.
                if (widget.actions.isEmpty() && card.actions.isEmpty()) {
                    // add default action for the notification

                    addDefaultAction(card, remoteViews, imageId)
                } else {
                    helper.addActionToWidget(
                        context,
                        metaData,
                        template.templateName,
                        remoteViews,
                        card,
                        widget,
                        imageId
                    )
                    helper.addActionToCard(
                        context, metaData, template.templateName, remoteViews, card, R.id.card
                    )
                }
            }

            // Both ids are -1, so a click anywhere but the buttons is not tied to any card or
            // widget.
            val templateMeta = TemplateTrackingMeta(
                template.templateName, -1, -1
            )

            // on click of anywhere other than action buttons
            val intent = getRedirectIntent(
                context,
                metaData.payload.payload,
                metaData.notificationId
            )

            // template meta helps to uniquely identify an element on the template.
            intent.putExtra(
                "moe_template_meta",
                templateTrackingMetaToJsonString(templateMeta)
            )

            // Uses its own request code, apart from addDefaultAction and the buttons, so its
            // extras do not replace those of the image click.
            val pendingIntentActivity =
                getPendingIntentActivity(
                    context, metaData.notificationId + 999, intent
                )

            remoteViews.setOnClickPendingIntent(
                R.id.collapsedRootView,
                pendingIntentActivity
            )
            // The custom view is set on the builder only here, after every check has passed. Every
            // early return and every exception leaves the notification builder untouched.
            metaData.notificationBuilder.setCustomBigContentView(remoteViews)
            return true
        } catch (e: Exception) {
            // Catches failures from image download, scaling, colour parsing and the button check,
            // so build() reports false instead of crashing notification display.
            sdkInstance.logger.log(1, e) {
                "$tag buildStylizedBasic() : Exception "
            }
            return false
        }
    }

    private fun getStylizedBasicRemoteView(hasActionButton: Boolean): RemoteViews {
        return if (hasActionButton) RemoteViews(
            context.packageName,
            getTemplateLayout(
                R.layout.moe_rich_push_stylized_basic_big_picture_with_action_button,
                R.layout.moe_rich_push_stylized_basic_big_picture_with_action_button_layout_big,
                sdkInstance
            )
        )
        else RemoteViews(
            context.packageName,
            getTemplateLayout(
                R.layout.moe_rich_push_stylized_basic_big_picture_without_action_button,
                R.layout.moe_rich_push_stylized_basic_big_picture_without_action_button_layout_big,
                sdkInstance
            )
        )
    }

    /**
     * Adds action buttons for notification if the action button is given.<br></br>
     * - At most 2 action buttons are shown. If there are more than 2, only the first 2 are shown.<br></br>
     *
     * @param remoteViews - remote view of the notification.
     * @param actionButton - Action button models.
     */
    private fun addActionButton(remoteViews: RemoteViews, actionButton: List<Widget>) {
        // Only reached with a non-empty list, so there is no division by zero. Example: a 1080 px
        // wide screen and 2 buttons give each button a max width of 540 px. The divisor is the
        // full list size, not the shown count.
        val maxWidth = getDeviceDimensions(context).width / actionButton.size
        // At most two buttons fit the layout, matching the two ids in actionButtonIdArray; extra
        // buttons are ignored.
        val actionCount = min(actionButton.size, 2)
        for (i in 0 until actionCount) {
            val widget = actionButton[i]

            if ("button" != widget.type) {
                // Throwing here is caught in buildStylizedBasic, so one non-button widget fails
                // the whole template rather than skipping that button.
                throw IllegalStateException("Only button widget expected.")
            }

            remoteViews.setViewVisibility(actionButtonIdArray[i], View.VISIBLE)
            remoteViews.setInt(actionButtonIdArray[i], "setMaxWidth", maxWidth)

            @Suppress("DEPRECATION")
            remoteViews.setTextViewText(
                actionButtonIdArray[i], HtmlCompat.fromHtml(
                    widget.content, HtmlCompat.FROM_HTML_MODE_COMPACT
                )
            )

            if (widget.style?.backgroundColor != null && widget.style?.backgroundColor.isNullOrBlank().not()
            ) {
                // Color.parseColor throws on a string it cannot parse; that also ends in the
                // caller's catch and the template is not shown.
                remoteViews.setInt(
                    actionButtonIdArray[i], "setBackgroundColor",
                    Color.parseColor(widget.style?.backgroundColor)
                )
            }

            val templateMeta = TemplateTrackingMeta(
                template.templateName, -1, widget.id
            )

            var intent = getRedirectIntent(
                context, metaData.payload.payload, metaData.notificationId
            )
            // The snooze intent replaces the redirect intent, but the template meta and moe_action
            // extras below are still added to it.
            if (containsSnoozeAction(widget.actions)) {
                // snooze action, so use the snooze intent.
                intent = getIntentForSnooze(
                    context, metaData.payload.payload, metaData.notificationId
                )
            }

            intent.putExtra(
                "moe_template_meta",
                templateTrackingMetaToJsonString(templateMeta)
            )

            if (widget.actions.isNotEmpty()) {
                intent.putExtra(
                    "moe_action",
                    TemplateHelper(sdkInstance).actionListToActionJson(widget.actions)
                        .toString()
                )
            }

            // Each button gets its own request code so its PendingIntent is not matched with the
            // body click, which uses notificationId alone. Android compares PendingIntents by
            // request code and intent but not extras, so a shared code would make buttons share
            // their moe_action and template meta. Example: notificationId 5 and widget id 2 give
            // 1007.
            val pendingIntent = getPendingIntentActivity(
                context,
                metaData.notificationId + 1000 + widget.id, intent
            )
            remoteViews.setOnClickPendingIntent(actionButtonIdArray[i], pendingIntent)
        }
    }

    /**
     * Returns true on the first "remindLater" action. A null array or an array without such an
     * action gives false.
     */
    private fun containsSnoozeAction(actions: Array<Action>?): Boolean {
        if (actions == null) {
            return false
        }

        for (action in actions) {
            // check for null in case the actions array contains empty values
            if (action == null) {
                continue
            }

            if ("remindLater" == action.actionType) {
                return true
            }
        }

        return false
    }

    /**
     * Builder image banner template. The structure is as follows (please refer for any update)<br></br>
     * --- Top container has the following structure <br></br>
     * - --- Background color <br></br>
     * - --- Cross button for persistent pushes <br></br>
     * --- The whole notification is a single image. The image is kept in different dedicated image views,
     * chosen by the shape of the scaled image.<br></br>
     *
     * @return true if successful false otherwise.
     */
    private fun buildImageBanner(): Boolean {
        try {
            sdkInstance.logger.log { "$tag buildImageBanner() : Will try to build image banner." }
            if (template.expandedTemplate == null) {
                return false
            }
            sdkInstance.logger.log {
                "$tag buildImageBanner() : Template: ${template.expandedTemplate}"
            }

            if (template.expandedTemplate.cardList.isEmpty()) {
                return false
            }
            val remoteView = RemoteViews(
                context.packageName, R.layout.moe_rich_push_image_banner_expanded
            )

            val helper = TemplateHelper(sdkInstance)
            helper.addLayoutStyle(
                template.expandedTemplate.layoutStyle, remoteView, R.id.expandedRootView
            )
            // The close button is made visible only for persistent notifications and stays hidden
            // otherwise.
            if (metaData.payload.addOnFeatures.isPersistent()) {
                // is persistent, so add cross button for the notification
                helper.addPersistenceAsset(template.assetColor, remoteView, R.id.closeButton)
                helper.addActionToCrossClick(remoteView, context, metaData)
                remoteView.setViewVisibility(R.id.closeButton, View.VISIBLE)
            }

            // only the first card is used.
            val card = template.expandedTemplate.cardList[0]
            if (card.widgetList.isEmpty()) {
                return false
            }

            val widget = card.widgetList[0]
            if ("image" != widget.type) {
                // unknown widget or the type not supported for image banner
                return false
            }

            val imageBitmap = downloadImageBitmap(widget.content) ?: return false
            @Px val maxHeight = transformToPx(context, 256)
            // A null scaled bitmap ends the build with false, just like a failed download.
            val scaledBitmap = helper.scaleBitmap(context, imageBitmap, maxHeight) ?: return false

            // The same shape rule as the stylized template: square or tall goes to verticalImage,
            // wide and at least maxHeight goes to center crop, otherwise fit center.
            @IdRes
            val imageId = if (scaledBitmap.height >= scaledBitmap.width) {
                // vertical image
                R.id.verticalImage
            } else if (scaledBitmap.height >= maxHeight) {
                // horizontal image larger than given height.
                R.id.horizontalCenterCropImage
            } else {
                // get preferred fit
                R.id.horizontalFitCenterImage
            }

            remoteView.setImageViewBitmap(imageId, scaledBitmap)
            remoteView.setViewVisibility(imageId, View.VISIBLE)

            // With no action on the widget or card, the image itself carries the default redirect
            // click.
            if (widget.actions.isEmpty() && card.actions.isEmpty()) {
                // action is not available either on widget level or on card , add anywhere click
                addDefaultAction(card, remoteView, imageId)
            } else {
                helper.addActionToCardOrWidget(
                    context,
                    metaData,
                    template.templateName,
                    remoteView,
                    card, widget,
                    R.id.card,
                    imageId
                )
            }

            metaData.notificationBuilder.setCustomBigContentView(remoteView)
            return true

        } catch (exception: Exception) {
            sdkInstance.logger.log(1, exception) {
                "$tag buildImageBanner() : "
            }
            return false
        }
    }

    /**
     * The click is attributed to the card id with widget id -1. The request code is
     * notificationId, the same code the stylized template uses for its body click.
     */
    private fun addDefaultAction(
        card: Card,
        remoteView: RemoteViews,
        widgetId: Int
    ) {
        val templateMeta = TemplateTrackingMeta(
            template.templateName, card.id, -1
        )
        val intent = getRedirectIntent(
            context, metaData.payload.payload, metaData.notificationId
        )
        intent.putExtra(
            "moe_template_meta",
            templateTrackingMetaToJsonString(templateMeta)
        )
        val pendingIntent = getPendingIntentActivity(
            context, metaData.notificationId, intent
        )
        remoteView.setOnClickPendingIntent(widgetId, pendingIntent)
    }

    /**
     * Builder image banner text template notification layout. Image is at the bottom and text
     * overlaps to the top.
     * The structure is as follows (please refer for any update). <br></br>
     * --- Top container has background color and cross button for persistent pushes.<br></br>
     * --- If there card level action available, user can click anywhere in the notification.
     * Similarly if widget level actions are available, can click on the respective widgets.<br></br>
     * --- The image is kept in different dedicated image views, chosen by the shape of the
     * scaled image.<br></br>
     *
     * @return true if successful false otherwise.
     */
    private fun buildImageBannerText(): Boolean {
        try {
            sdkInstance.logger.log { "$tag buildImageBannerText() : Will try to build image banner text." }

            if (template.expandedTemplate == null) {
                return false
            }
            sdkInstance.logger.log {
                "$tag buildImageBannerText() : Template payload: ${template.expandedTemplate}"
            }

            if (template.expandedTemplate.cardList.isEmpty()) {
                // invalid payload. cardList is empty
                return false
            }

            // image banner text uses the first card. Its widget elements are
            // 0. image
            // 1. header
            // 2. message

            val card = template.expandedTemplate.cardList[0]
            // Validation runs before any layout is inflated or any image is downloaded.
            val isValid = Evaluator(sdkInstance.logger).isValidBannerTextTemplate(card)
            if (!isValid) {
                return false
            }

            val remoteView = RemoteViews(
                context.packageName, R.layout.moe_rich_push_image_banner_text_expanded
            )

            val helper = TemplateHelper(sdkInstance)
            helper.addLayoutStyle(
                template.expandedTemplate.layoutStyle, remoteView, R.id.expandedRootView
            )
            if (metaData.payload.addOnFeatures.isPersistent()) {
                // is persistent, so add cross button for the notification
                helper.addPersistenceAsset(template.assetColor, remoteView, R.id.closeButton)
                helper.addActionToCrossClick(remoteView, context, metaData)
                remoteView.setViewVisibility(R.id.closeButton, View.VISIBLE)
            }

            // the bitmap which will be added to the image view
            var bitmap: Bitmap?
            var hasWidgetAction = false
            // Widgets are matched by id and type together: 0 image, 1 header, 2 message. Any other
            // pairing is logged and skipped, and later widgets are still processed.
            for (widget in card.widgetList) {
                // The widget id and type identify the widget
                when {
                    0 == widget.id &&
                            "image" == widget.type -> {
                        // A failed download ends the build with false, even though text widgets
                        // may follow in the list.
                        bitmap = downloadImageBitmap(widget.content) ?: return false
                        @Px val maxHeight = transformToPx(context, 256)
                        bitmap = helper.scaleBitmap(context, bitmap, maxHeight)

                        // choose the image view based on the bitmap's shape
                        @IdRes val imageId = if (bitmap.height >= bitmap.width) {
                            // vertical image
                            R.id.verticalImage
                        } else if (bitmap.height >= maxHeight) {
                            // horizontal image larger than given height.
                            R.id.horizontalCenterCropImage
                        } else {
                            // get preferred fit
                            R.id.horizontalFitCenterImage
                        }
                        remoteView.setImageViewBitmap(imageId, bitmap)
                        remoteView.setViewVisibility(imageId, View.VISIBLE)

                        if (widget.actions.isNotEmpty()) {
                            helper.addActionToWidget(
                                context,
                                metaData,
                                template.templateName,
                                remoteView,
                                card,
                                widget,
                                imageId
                            )
                            hasWidgetAction = true
                        }
                    }
                    1 == widget.id &&
                            "text" == widget.type -> {
                        // Blank text skips only this widget; its view keeps the visibility set in
                        // the layout.
                        if (widget.content.isBlank()) {
                            continue
                        }
                        remoteView.setTextViewText(
                            R.id.headerText, getHtmlText(widget.content)
                        )
                        remoteView.setViewVisibility(R.id.headerText, View.VISIBLE)
                    }
                    2 == widget.id &&
                            "text" == widget.type -> {
                        if (widget.content.isBlank()) {
                            continue
                        }
                        remoteView.setTextViewText(
                            R.id.messageText,
                            getHtmlText(widget.content)
                        )
                        remoteView.setViewVisibility(R.id.messageText, View.VISIBLE)
                    }
                    else -> {
                        sdkInstance.logger.log { "$tag buildImageBannerText() : Unknown widget. Ignoring" }
                    }
                }
            }

            // A card action and an image widget action can both apply. The whole-notification
            // default click is added only when neither exists.
            if (card.actions.isNotEmpty()) {
                helper.addActionToCard(context, metaData, template.templateName, remoteView, card, R.id.card)
            } else if (!hasWidgetAction) {
                // neither widget action nor card action. So add anywhere click
                addDefaultAction(card, remoteView, R.id.expandedRootView)
            }

            metaData.notificationBuilder.setCustomBigContentView(remoteView)
            return true

        } catch (exception: Exception) {
            sdkInstance.logger.log(1, exception) {
                "$tag buildImageBannerText() : "
            }
            return false
        }
    }
}
