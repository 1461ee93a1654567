// Stand-in for the MoEngage rich notification SDK's template helper, a marketing SDK that no
// registry serves: fills texts, colours and click intents into a rich push's RemoteViews. Clicks
// open the app (see getRedirectIntent) with the template meta and the actions as extras.
package com.moengage.richnotification.internal.builder

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.widget.RemoteViews
import androidx.core.content.ContextCompat
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.utils.getDeviceDimensions
import com.moengage.core.internal.utils.getPendingIntentActivity
import com.moengage.pushbase.internal.getRedirectIntent
import com.moengage.pushbase.internal.model.NotificationMetaData
import com.moengage.pushbase.internal.model.TemplateTrackingMeta
import com.moengage.pushbase.internal.templateTrackingMetaToJsonString
import com.moengage.pushbase.model.NotificationPayload
import com.moengage.pushbase.model.action.Action
import com.moengage.richnotification.R
import com.moengage.richnotification.internal.getHtmlText
import com.moengage.richnotification.internal.models.Card
import com.moengage.richnotification.internal.models.DefaultText
import com.moengage.richnotification.internal.models.HeaderStyle
import com.moengage.richnotification.internal.models.LayoutStyle
import com.moengage.richnotification.internal.models.Template
import com.moengage.richnotification.internal.models.Widget
import org.json.JSONArray
import kotlin.math.roundToInt

internal class TemplateHelper(private val sdkInstance: SdkInstance) {

    fun setBackgroundColor(layoutStyle: LayoutStyle, remoteViews: RemoteViews, viewId: Int) {
        val color = layoutStyle.backgroundColor
        if (!color.isNullOrBlank()) {
            remoteViews.setInt(viewId, "setBackgroundColor", Color.parseColor(color))
        }
    }

    fun addLayoutStyle(layoutStyle: LayoutStyle?, remoteViews: RemoteViews, viewId: Int) {
        if (layoutStyle == null) {
            return
        }
        setBackgroundColor(layoutStyle, remoteViews, viewId)
    }

    fun setDefaultTextAndStyle(
        remoteViews: RemoteViews,
        defaultText: DefaultText,
        appName: String,
        headerStyle: HeaderStyle
    ) {
        remoteViews.setTextViewText(R.id.title, getHtmlText(defaultText.title))
        remoteViews.setTextViewText(R.id.message, getHtmlText(defaultText.message))
        remoteViews.setTextViewText(R.id.appName, appName)
        val appNameColor = headerStyle.appNameColor
        if (!appNameColor.isNullOrBlank()) {
            remoteViews.setTextColor(R.id.appName, Color.parseColor(appNameColor))
        }
    }

    /** A persistent push shows its close button. */
    fun setAssetsIfRequired(remoteViews: RemoteViews, template: Template, payload: NotificationPayload) {
        if (payload.addOnFeatures.isPersistent()) {
            addPersistenceAsset(template.assetColor, remoteViews, R.id.closeButton)
            remoteViews.setViewVisibility(R.id.closeButton, View.VISIBLE)
        }
    }

    fun setSmallIconColor(context: Context, remoteViews: RemoteViews) {
        val color = sdkInstance.initConfig.push.meta.notificationColor
        if (color != -1) {
            remoteViews.setInt(R.id.smallIcon, "setColorFilter", ContextCompat.getColor(context, color))
        }
    }

    /** The stand-in adds no large icon: the layout's own stays as it is. */
    fun addLargeIcon(remoteViews: RemoteViews, template: Template, payload: NotificationPayload) {
        sdkInstance.logger.log { "TemplateHelper addLargeIcon() : none for ${template.templateName}" }
    }

    /**
     * The close button sends a broadcast to the app's own package, carrying the notification id.
     */
    fun addActionToCrossClick(remoteViews: RemoteViews, context: Context, metaData: NotificationMetaData) {
        val intent = Intent(ACTION_DISMISS)
            .setPackage(context.packageName)
            .putExtra("notificationId", metaData.notificationId)
        val pendingIntent = PendingIntent.getBroadcast(
            context, metaData.notificationId, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        remoteViews.setOnClickPendingIntent(R.id.closeButton, pendingIntent)
    }

    /** "darkGrey" tints the close button dark grey; any other asset colour tints it white. */
    fun addPersistenceAsset(assetColor: String, remoteViews: RemoteViews, viewId: Int) {
        val tint = if ("darkGrey".equals(assetColor, ignoreCase = true)) Color.DKGRAY else Color.WHITE
        remoteViews.setInt(viewId, "setColorFilter", tint)
    }

    fun addActionToWidget(
        context: Context,
        metaData: NotificationMetaData,
        templateName: String,
        remoteViews: RemoteViews,
        card: Card,
        widget: Widget,
        viewId: Int
    ) {
        val intent = clickIntent(
            context, metaData, TemplateTrackingMeta(templateName, card.id, widget.id), widget.actions
        )
        remoteViews.setOnClickPendingIntent(
            viewId,
            getPendingIntentActivity(context, metaData.notificationId + 100 + widget.id, intent)
        )
    }

    fun addActionToCard(
        context: Context,
        metaData: NotificationMetaData,
        templateName: String,
        remoteViews: RemoteViews,
        card: Card,
        viewId: Int
    ) {
        val intent = clickIntent(
            context, metaData, TemplateTrackingMeta(templateName, card.id, -1), card.actions
        )
        remoteViews.setOnClickPendingIntent(
            viewId,
            getPendingIntentActivity(context, metaData.notificationId + 200 + card.id, intent)
        )
    }

    /** Each of the two gets its own click where it has actions. */
    fun addActionToCardOrWidget(
        context: Context,
        metaData: NotificationMetaData,
        templateName: String,
        remoteViews: RemoteViews,
        card: Card,
        widget: Widget,
        cardViewId: Int,
        widgetViewId: Int
    ) {
        if (card.actions.isNotEmpty()) {
            addActionToCard(context, metaData, templateName, remoteViews, card, cardViewId)
        }
        if (widget.actions.isNotEmpty()) {
            addActionToWidget(context, metaData, templateName, remoteViews, card, widget, widgetViewId)
        }
    }

    /**
     * A tall (or square) image is scaled to maxHeight; a wide one to the screen's width. The
     * aspect ratio is kept.
     */
    fun scaleBitmap(context: Context, bitmap: Bitmap, maxHeight: Int): Bitmap {
        val width: Int
        val height: Int
        if (bitmap.height >= bitmap.width) {
            height = maxHeight
            width = (bitmap.width.toFloat() * maxHeight / bitmap.height).roundToInt()
        } else {
            width = getDeviceDimensions(context).width
            height = (bitmap.height.toFloat() * width / bitmap.width).roundToInt()
        }
        if (width <= 0 || height <= 0 || (width == bitmap.width && height == bitmap.height)) {
            return bitmap
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true)
    }

    fun actionListToActionJson(actions: Array<Action>): JSONArray {
        val json = JSONArray()
        for (action in actions) {
            json.put(action.payload)
        }
        return json
    }

    private fun clickIntent(
        context: Context,
        metaData: NotificationMetaData,
        meta: TemplateTrackingMeta,
        actions: Array<Action>
    ): Intent {
        val intent = getRedirectIntent(context, metaData.payload.payload, metaData.notificationId)
        intent.putExtra("moe_template_meta", templateTrackingMetaToJsonString(meta))
        if (actions.isNotEmpty()) {
            intent.putExtra("moe_action", actionListToActionJson(actions).toString())
        }
        return intent
    }

    companion object {
        const val ACTION_DISMISS = "com.moengage.richnotification.DISMISS"
    }
}
