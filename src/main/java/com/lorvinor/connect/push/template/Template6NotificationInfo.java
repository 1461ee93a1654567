/*
 * Builds an ETA-style push notification on top of Template3NotificationInfo, using the "eta"
 * payload value rendered into a bitmap as the large icon and the expanded header image. Only the
 * content image is downloaded, at large-icon size, and each successful content response triggers a
 * redisplay through showNotificationWithImage. The builder omits any big-picture style and adds an
 * accent color; setExpandedView lets the parent build the expanded view and then replaces its
 * header image with a freshly drawn marker.
 */
package com.lorvinor.connect.push.template;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.lorvinor.connect.R;
import com.lorvinor.connect.inapp.InAppImageResponse;
import com.lorvinor.connect.push.ConnectPush;
import com.lorvinor.connect.push.interfaces.UpdateNotificationCallback;
import com.lorvinor.connect.utils.NotificationUtils;

import java.lang.ref.WeakReference;
import java.util.Map;

public class Template6NotificationInfo extends Template3NotificationInfo {

    private String mEta;

    public Template6NotificationInfo(Map<String, String> data, Context context, WeakReference<UpdateNotificationCallback> notificationCallback) {
        super(data, context, notificationCallback);
        // Null when the payload has no "eta" key; it is only read when the notification is built.
        mEta = data.get("eta");
    }

    @Override
    protected NotificationCompat.Builder getBuilder(Intent intent) {
        intent.setPackage(mContext.getPackageName());
        int mutabilityFlag = NotificationUtils.Companion.getIntentMutabilityFlag();

        PendingIntent contentIntent = PendingIntent.getActivity(mContext, getNotificationId(), intent, mutabilityFlag);
        return new NotificationCompat.Builder(mContext, getChanelId())
                .setAllowSystemGeneratedContextualActions(false)
                .setSmallIcon(R.drawable.ola_push)
                .setLargeIcon(createEtaMarker(mContext, mEta))
                .setContentTitle(mTitle)
                .setContentText(TextUtils.isEmpty(mExpandedText) ? mMessage : mMessage + " " + mExpandedText)
                .setTicker(mTitle)
                .setCategory(Notification.CATEGORY_MESSAGE)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentIntent(contentIntent)
                .setColor(ContextCompat.getColor(mContext, R.color.small_icon_bg))
                .setDeleteIntent(ConnectPush.getInstance().getActions().getDeleteIntent(mContext, mRxID, mBookingId, mAppData));
    }

    @Override
    protected void setExpandedView(Notification notification) {
        super.setExpandedView(notification);
        Bitmap etaMap = createEtaMarker(mContext, mEta);
        // Dereferences bigContentView, so the parent's setExpandedView must have assigned it
        // first.
        notification.bigContentView.setImageViewBitmap(R.id.headerImageView, etaMap);
    }


    // Renders the ETA marker layout into a bitmap.
    public Bitmap createEtaMarker(Context context, String duration) {

        View marker = LayoutInflater.from(context).inflate(R.layout.layout_notif_eta_marker, null);
        TextView time = marker.findViewById(R.id.time);
        time.setText(duration);
        // UNSPECIFIED specs let the view take its natural size; layout must follow measure before
        // it can be drawn.
        marker.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        marker.layout(0, 0, marker.getMeasuredWidth(), marker.getMeasuredHeight());

        // A zero measured width or height makes createBitmap throw, so the layout must have some
        // size.
        Bitmap bitmap = Bitmap.createBitmap(marker.getMeasuredWidth(), marker.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

        marker.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Override
    protected void requestNotificationImage() {
        int iconSize = mContext.getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_width);
        // The content image is fetched as a square of the platform large-icon width.
        ConnectPush.getInstance().getPushNotificationImage(new WeakReference<>(mImageRequester), iconSize, iconSize, mContentUrl,"CONTENT_IMAGE");
    }

    @Override
    protected void imageRequesterSuccess(InAppImageResponse response) {
        if (response.getId().equalsIgnoreCase("CONTENT_IMAGE")) {
            // A null bitmap keeps any previously stored content image.
            if (response.getBitmap() != null) {
                mContentImage = response.getBitmap();
            }
            // Called for every content response, even when no new bitmap was stored.
            showNotificationWithImage();
        }
    }


    @Override
    public void cleanup() {
        super.cleanup();
        if (mContentImage != null) {
            mContentImage.recycle();
        }
    }

}
