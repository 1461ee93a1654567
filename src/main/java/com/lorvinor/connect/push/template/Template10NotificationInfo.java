/*
 * Builds a notification whose large icon and expanded view show a circular header image downloaded
 * from the payload's hurl value, with the launcher icon as fallback. The constructor reads the
 * payload and starts the download at once. When the response with id HEADER_IMAGE arrives, the
 * callback is asked to update the notification with the image. getNotification then builds the
 * compact notification, attaches a custom expanded view with title, message, optional extra text
 * and up to two action buttons, and applies the behavioural flags. cleanup recycles the header
 * bitmap.
 */
package com.lorvinor.connect.push.template;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.RemoteViews;

import com.lorvinor.connect.R;
import com.lorvinor.connect.inapp.InAppImageResponse;
import com.lorvinor.connect.push.ConnectPush;
import com.lorvinor.connect.push.interfaces.UpdateNotificationCallback;
import com.lorvinor.connect.utils.Utils;
import com.lorvinor.networkinterface.DataRequester;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Extends the four-line expanded layout with two more text lines and a third, circular sub-content
 * image that downloads alongside the header and content images. The superclass constructor calls
 * init before it starts the downloads, so the sub-content URL is already set when
 * requestNotificationImage runs. Each image response is routed by its id. The notification is
 * shown only once isReady holds, and here isReady also demands the sub-content bitmap.
 */
public class Template10NotificationInfo extends Template4NotificationInfo {
    String mDisplayText7;
    String mDisplayText8;
    String mSubContentUrl;
    Bitmap mSubContentImage;

    public Template10NotificationInfo(Map<String, String> data, Context context, WeakReference<UpdateNotificationCallback> notificationCallback) {
        super(data, context, notificationCallback);
    }

    @Override
    protected void init(Map<String, String> data) {
        super.init(data);
        mDisplayText7 = data.get("stx1");
        mDisplayText8 = data.get("stx2");
        mSubContentUrl = data.get("siurl");
    }

    @Override
    protected void setExpandedView(Notification notification) {
        super.setExpandedView(notification);
        // Reuses the view tree the parent chain already attached instead of inflating a new one,
        // so these texts and the image go into the same expanded layout.
        RemoteViews remoteViews = notification.bigContentView;
        remoteViews.setTextViewText(R.id.displayTextView4, mDisplayText7);
        remoteViews.setTextViewText(R.id.displayTextView5, mDisplayText8);

        remoteViews.setImageViewBitmap(R.id.imageView_sub_content, mSubContentImage);
        remoteViews.setViewVisibility(R.id.imageView_sub_content, View.VISIBLE);
    }

    @Override
    protected void requestNotificationImage() {
        super.requestNotificationImage();
        // The sub-content image is requested square at the small-icon dimension, while the parent
        // requests use the large-icon width.
        int size = mContext.getResources().getDimensionPixelSize(R.dimen.notification_small_icon_size);
        if (Utils.notEmpty(mSubContentUrl)) {
            ConnectPush.getInstance().getPushNotificationImage(new WeakReference<DataRequester>(mImageRequester),
                    size, size, mSubContentUrl, "SUB_CONTENT_IMAGE");
        }
    }

    @Override
    protected void imageRequesterSuccess(InAppImageResponse response) {
        // Responses with any other id fall through to the parent, which handles the header and
        // content images. A null bitmap leaves the field unset, so isReady stays false.
        if (response.getId().equalsIgnoreCase("SUB_CONTENT_IMAGE")) {
            if (response.getBitmap() != null) {
                mSubContentImage = getCircleBitmap(response.getBitmap());
            }
            if (isReady()) {
                showNotificationWithImage();
            }
        } else {
            super.imageRequesterSuccess(response);
        }
    }

    @Override
    protected boolean isReady() {
        return super.isReady() && mSubContentImage != null;
    }

    @Override
    public void cleanup() {
        super.cleanup();
        if (mSubContentImage != null)
            mSubContentImage.recycle();
    }
}
