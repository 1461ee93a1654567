/*
 * Builds a push notification whose large icon and big picture come from two images downloaded
 * after the payload arrives. The constructor reads the "hurl", "curl" and "extxt" payload keys and
 * at once asks ConnectPush for both images through one shared requester, tagging them
 * "HEADER_IMAGE" and "CONTENT_IMAGE". The requester stores each bitmap in a field and, when one
 * arrives while the other is already stored, passes this object to the weakly held callback so the
 * notification is rebuilt. getNotification builds the compat notification, then overlays a custom
 * expanded view, then applies behavioral flags. cleanup recycles both bitmaps, so nothing should
 * be rendered from this object after it.
 */
package com.lorvinor.connect.push.template;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.lorvinor.connect.R;
import com.lorvinor.connect.inapp.InAppImageResponse;
import com.lorvinor.connect.push.ConnectPush;
import com.lorvinor.connect.push.interfaces.IActions;
import com.lorvinor.connect.push.interfaces.UpdateNotificationCallback;
import com.lorvinor.connect.utils.Constants;
import com.lorvinor.connect.utils.NotificationUtils;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.networkinterface.DataRequester;

import java.lang.ref.WeakReference;
import java.util.Map;

public class Template5NotificationInfo extends NotificationInfo {
    /**
     * Header and content image URLs from the payload; either may be null if its key is absent.
     */
    String mHeaderUrl;
    String mContentUrl;
    String mExpandedText;
    /**
     * The circle-cropped header bitmap, or the launcher icon once getBuilder has substituted it.
     */
    Bitmap mHeaderImage;
    Bitmap mContentImage;

    public Template5NotificationInfo(Map<String, String> data,
                                     Context context, WeakReference<UpdateNotificationCallback> notificationCallback) {
        super(data, context, notificationCallback);
        mHeaderUrl = data.get("hurl");
        // Defaults to an empty string so the "message + space + extra text" concatenations never
        // show the word null.
        mExpandedText = data.get("extxt") != null ? data.get("extxt") : "";
        mContentUrl = data.get("curl");
        // Set before the request starts, because the request begins within this constructor.
        isWaitForPushImage = true;
        requestNotificationImage();
    }

    private void showNotificationWithImage() {
        // The callback is weakly held, so if its owner is gone the update is silently dropped.
        if (mNotificationCallback.get() != null)
            mNotificationCallback.get().updateNotificationWithImage(this);
    }

    // The notification is refreshed once both the header and the content image are available.
    private DataRequester mImageRequester = new DataRequester() {
        @Override
        public void onSuccess(Object o) {
            OLog.d("Connect Inapp IMAGE onSuccess", "onSuccess ");
            InAppImageResponse imageResponse=(InAppImageResponse)o;
            // Ids are matched case-insensitively against the tags passed in
            // requestNotificationImage.
            if (imageResponse.getId().equalsIgnoreCase("HEADER_IMAGE")) {
                if (imageResponse.getBitmap() != null)
                    mHeaderImage = getCircleBitmap(imageResponse.getBitmap());
                if (mContentImage != null) {
                    showNotificationWithImage();
                }
            } else if (imageResponse.getId().equalsIgnoreCase("CONTENT_IMAGE")) {
                // Stored even when null, in which case the header branch will not trigger an
                // update later.
                mContentImage = imageResponse.getBitmap();
                if (mHeaderImage != null) {
                    showNotificationWithImage();
                }
            }
        }

        @Override
        public void onFailure(Throwable e) {
            OLog.d("Connect Inapp IMAGE onFailure", e.toString());
            // Neither image id is checked here, and no update is issued, so a failure of either
            // download leaves the notification as first shown.
            tagFailure(Constants.IMAGE_DOWNLOAD_FAILED_ERROR_MESSAGE);
        }
    };

    public void requestNotificationImage() {
        // The header is requested as a square of the platform large-icon width; the content uses
        // half and all of t5_big_image, e.g. a 256px dimension gives 128 and 256.
        int iconSize = mContext.getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_width);
        int imageSize = mContext.getResources().getDimensionPixelSize(R.dimen.t5_big_image);
        // The requester is a field, so the weak reference stays valid as long as this object
        // lives.
        ConnectPush.getInstance().getPushNotificationImage(new WeakReference<>(mImageRequester), iconSize, iconSize, mHeaderUrl,"HEADER_IMAGE");
        ConnectPush.getInstance().getPushNotificationImage(new WeakReference<>(mImageRequester), imageSize / 2, imageSize, mContentUrl,"CONTENT_IMAGE");
    }

    @Override
    public Notification getNotification() {
        Notification notification = getBuilder(getContentIntent()).build();
        // Runs after build because it replaces the built notification's bigContentView.
        setExpandedView(notification);
        setBehavioralFlags(notification);
        return notification;
    }

    protected void setExpandedView(Notification notification) {
        RemoteViews expandedView = new RemoteViews(mContext.getPackageName(), getExpandedLayoutId());

        // The custom expanded view is attached only with a content image; otherwise the builder's
        // BigPictureStyle expanded layout is kept.
        if (mContentImage != null) {
            expandedView.setImageViewBitmap(R.id.content_image, mContentImage);
            notification.bigContentView = expandedView;
        }
        expandedView.setTextViewText(R.id.textViewTitle, mTitle);
        expandedView.setTextViewText(R.id.textViewMessage, mMessage + " " + mExpandedText);
        Bitmap headerIcon = mHeaderImage;
        // Falls back to the launcher icon when no header image exists.
        if (headerIcon == null)
            headerIcon = BitmapFactory.decodeResource(mContext.getResources(), com.lorvinor.resources.R.mipmap.ic_launcher);
        expandedView.setImageViewBitmap(R.id.headerImageView, headerIcon);

        IActions actions = ConnectPush.getInstance().getActions();
        // The action row is hidden when there are no action infos or no IActions handler is
        // registered.
        if (mNotificationActionInfos == null || mNotificationActionInfos.isEmpty() || actions == null) {
            expandedView.setViewVisibility(R.id.action_layout, View.GONE);
            return;
        }
        expandedView.setViewVisibility(R.id.action_layout, View.VISIBLE);
        if (mNotificationActionInfos.size() >= 1) {
            // Only the first action is rendered, and only if the handler recognises its text.
            NotificationActionInfo actionInfo = mNotificationActionInfos.get(0);
            if (actionInfo != null && actions.hasAction(actionInfo.getText())) {
                expandedView.setViewVisibility(R.id.txtAction, View.VISIBLE);
                expandedView.setTextViewText(R.id.txtAction, actionInfo.getLabel());
                expandedView.setTextViewCompoundDrawables(R.id.txtAction, actions.getIcon(actionInfo.getText()), 0, 0, 0);
                expandedView.setOnClickPendingIntent(R.id.txtAction, actions.getPendingIntent(actionInfo));
            }
        } else {
            expandedView.setViewVisibility(R.id.txtAction1, View.GONE);
            expandedView.setViewVisibility(R.id.action_layout, View.GONE);
        }
    }

    protected int getExpandedLayoutId() {
        return R.layout.t5_notification_expanded;
    }

    @Override
    protected NotificationCompat.Builder getBuilder(Intent intent) {
        intent.setPackage(mContext.getPackageName());
        int mutabilityFlag = NotificationUtils.Companion.getIntentMutabilityFlag();

        // Using the notification id as request code keeps content intents of different
        // notifications distinct.
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, getNotificationId(), intent, mutabilityFlag);
        if (mHeaderImage == null) {
            // Substitutes the launcher icon into the field itself, so setExpandedView and cleanup
            // later see and recycle this decoded bitmap.
            mHeaderImage = BitmapFactory.decodeResource(mContext.getResources(), com.lorvinor.resources.R.mipmap.ic_launcher);
        }
        NotificationCompat.BigPictureStyle style =
                new NotificationCompat.BigPictureStyle()
                        .setBigContentTitle(mTitle)
                        .setSummaryText(mMessage + " " + mExpandedText);
        // Without a content image the style carries only title and summary text.
        if (mContentImage != null) {
            style.bigPicture(mContentImage);
        }


        return new NotificationCompat.Builder(mContext, getChanelId())
                .setAllowSystemGeneratedContextualActions(false)
                .setSmallIcon(R.drawable.ola_push)
                .setLargeIcon(mHeaderImage)
                .setContentTitle(mTitle)
                .setContentText(mMessage + " " + mExpandedText)
                .setTicker(mTitle)
                .setStyle(style)
                .setCategory(Notification.CATEGORY_MESSAGE)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setDeleteIntent(ConnectPush.getInstance().getActions().getDeleteIntent(mContext, mRxID, mBookingId, mAppData))
                .setContentIntent(contentIntent);
    }


    @Override
    public void cleanup() {
        super.cleanup();
        // Recycled bitmaps cannot be drawn again, so this must run only after the notification is
        // no longer rebuilt.
        if (mHeaderImage != null) {
            mHeaderImage.recycle();
        }
        if (mContentImage != null) {
            mContentImage.recycle();
        }
    }
}
