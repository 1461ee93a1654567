/*
 * Builds a custom-layout rich notification that can carry a header image and a large content image
 * downloaded with Glide. The constructor reads both URLs from the extras and starts a coroutine
 * that fetches them one after the other on the IO dispatcher, substituting a bundled resource for
 * any failed download. It then calls the callback once, on the main thread, so the caller can
 * rebuild the notification through getBuilder. getBuilder always sets a collapsed view, and adds
 * an expanded view only when a content image exists. cleanup recycles both bitmaps, so it has to
 * come after the last getBuilder call.
 */
package com.lorvinor.connect.push.template

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.request.FutureTarget
import com.lorvinor.connect.push.interfaces.UpdateNotificationCallback
import com.lorvinor.connect.utils.NotificationUtils
import com.lorvinor.customer.app.OLog

import java.lang.ref.WeakReference

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The callback goes to the base class inside a WeakReference, and is also held strongly in
 * mNotificationCall until the fetch reports back.
 */
class Template18NotificationInfo(extra: MutableMap<String, String>, context: Context?, callback: UpdateNotificationCallback) : NotificationInfo(extra, context, WeakReference(callback)) {

    private var mHeaderUrl: String? = null
    private var mContentUrl: String? = null
    private var mHeaderImage: Bitmap? = null
    private var mContentImage: Bitmap? = null
    var mNotificationCall: UpdateNotificationCallback? = null

    init {
        // The keys "hurl" and "curl" select the header and content URLs. A missing or empty value
        // skips that download, and the image stays null.
        mHeaderUrl = extra["hurl"]
        mContentUrl = extra["curl"]
        mNotificationCall = callback
        isWaitForPushImage = true
        // The fetch starts during construction, so the URLs and the callback must be assigned
        // before this call.
        requestNotificationImage(context)
    }

    private fun requestNotificationImage(context: Context?) {
        // Images are fetched off the main thread, then the notification is refreshed on the main thread
        GlobalScope.launch(Dispatchers.IO) {
            if (!mHeaderUrl.isNullOrEmpty()) {
                // A null context creates no request, so the image stays null.
                val headerFuture = context?.let { Glide.with(it).asBitmap().load(mHeaderUrl).submit() }
                // future.get inside bitmapValidate blocks this IO coroutine until the header
                // request finishes.
                mHeaderImage = headerFuture?.let { bitmapValidate(context, it, com.lorvinor.resources.R.mipmap.ic_launcher) }
            }
            if (!mContentUrl.isNullOrEmpty()) {
                val imageFuture = context?.let { Glide.with(it).asBitmap().load(mContentUrl).submit() }
                mContentImage = imageFuture?.let { bitmapValidate(context, it, com.lorvinor.connect.R.drawable.icr_olaicon) }
            }
            withContext(Dispatchers.Main) {
                // This runs even when both downloads were skipped. Clearing the field afterwards
                // ensures the update fires at most once.
                mNotificationCall?.updateNotificationWithImage(this@Template18NotificationInfo)
                mNotificationCall = null
            }
        }
    }

    /**
     * Blocks on the Glide future. On any exception it reports the error and returns the decoded
     * fallback resource instead.
     */
    fun bitmapValidate(context: Context?, future: FutureTarget<Bitmap>, drawable: Int): Bitmap? {
        var bitmap: Bitmap? = null
        try {
            bitmap = future.get()
        } catch (e: Exception) {
            bitmap = BitmapFactory.decodeResource(context?.resources, drawable)
            OLog.report(e, "T18 Image Exception")
        }
        return bitmap
    }

    override fun getBuilder(intent: Intent): NotificationCompat.Builder {
        intent.setPackage(mContext.packageName)
        val contentIntent = PendingIntent.getActivity(mContext, 0, intent, NotificationUtils.intentMutabilityFlag)

        // If no header image arrived, the launcher icon is used, so the visible-image branches
        // below normally apply.
        if (mHeaderImage == null) {
            mHeaderImage = BitmapFactory.decodeResource(mContext.resources, com.lorvinor.resources.R.mipmap.ic_launcher)
        }

        var remoteContentView: RemoteViews? = null
        // Despite its name, this view is installed as the collapsed content view.
        val remoteBigContentView = RemoteViews(mContext?.packageName, com.lorvinor.connect.R.layout.t18_notification)

        remoteBigContentView.setTextViewText(com.lorvinor.connect.R.id.nf_title, mTitle)
        remoteBigContentView.setTextViewText(com.lorvinor.connect.R.id.nf_content, mMessage)
        // The view starts hidden and is shown only when a header bitmap is available.
        remoteBigContentView.setViewVisibility(com.lorvinor.connect.R.id.nf_right_image, View.GONE)
        if (mHeaderImage != null) {
            remoteBigContentView.setViewVisibility(com.lorvinor.connect.R.id.nf_right_image, View.VISIBLE)
            remoteBigContentView.setImageViewBitmap(com.lorvinor.connect.R.id.nf_right_image, mHeaderImage)
        }

        // Without a content image, remoteContentView stays null, so no custom expanded layout is
        // set.
        if (mContentImage != null) {
            remoteContentView = RemoteViews(mContext?.packageName, com.lorvinor.connect.R.layout.t18_notification_expanded)
            remoteContentView.setTextViewText(com.lorvinor.connect.R.id.nf_title, mTitle)
            remoteContentView.setTextViewText(com.lorvinor.connect.R.id.nf_content, mMessage)
            remoteContentView.setImageViewBitmap(com.lorvinor.connect.R.id.nf_exp_big_image, mContentImage)

            remoteContentView.setViewVisibility(com.lorvinor.connect.R.id.nf_right_image, View.GONE)
            if (mHeaderImage != null) {
                remoteContentView.setViewVisibility(com.lorvinor.connect.R.id.nf_right_image, View.VISIBLE)
                remoteContentView.setImageViewBitmap(com.lorvinor.connect.R.id.nf_right_image, mHeaderImage)
            }
        }

        // DecoratedCustomViewStyle wraps the custom views in the system's standard notification
        // header.
        val builder = NotificationCompat.Builder(mContext, chanelId)
            .setAllowSystemGeneratedContextualActions(false)
            .setSmallIcon(com.lorvinor.connect.R.drawable.ic_rich_push)
            .setStyle(NotificationCompat.DecoratedCustomViewStyle())
            .setCustomContentView(remoteBigContentView)
            .setCustomBigContentView(remoteContentView)
            .setTicker(mTitle)
            .setCategory(Notification.CATEGORY_MESSAGE)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)

        builder.setContentIntent(contentIntent)
        return builder
    }

    override fun cleanup() {
        super.cleanup()
        // Recycled bitmaps can no longer be drawn, so any later getBuilder call would pass
        // unusable images to RemoteViews.
        mHeaderImage?.recycle()
        mContentImage?.recycle()
    }
}
