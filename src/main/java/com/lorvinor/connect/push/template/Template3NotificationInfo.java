/*
 * Builds a notification around a content image from the payload's curl value, with an optional
 * circular header image from hurl and three extra text lines. The constructor runs init, which
 * subclasses override to read more payload keys, and then requestNotificationImage, so both
 * overridable steps run before any subclass constructor body. All downloads report to one shared
 * requester, which routes each response by id through imageRequesterSuccess and asks the callback
 * to show the image version once isReady holds. getNotification builds the compact notification,
 * adds a custom expanded layout chosen by getExpandedLayoutId, and applies the behavioural flags.
 * cleanup recycles both bitmaps.
 */
package com.lorvinor.connect.push.template;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.lorvinor.connect.inapp.InAppImageResponse;
import com.lorvinor.connect.push.ConnectPush;
import com.lorvinor.connect.push.interfaces.IActions;
import com.lorvinor.connect.push.interfaces.UpdateNotificationCallback;
import com.lorvinor.connect.utils.NotificationUtils;
import com.lorvinor.connect.utils.Utils;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.networkinterface.DataRequester;
import com.lorvinor.resources.R;

import java.lang.ref.WeakReference;
import java.util.Map;

public class Template3NotificationInfo extends NotificationInfo {
    String mHeaderUrl;
    String mExpandedText;
    Bitmap mHeaderImage;
    Bitmap mContentImage;
    String mContentUrl;
    String mDisplayText1;
    String mDisplayText2;
    String mDisplayText3;

    public Template3NotificationInfo(Map<String, String> data, Context context, WeakReference<UpdateNotificationCallback> notificationCallback) {
        super(data, context, notificationCallback);
        init(data);
        requestNotificationImage();
    }

    /**
     * Protected so subclasses can pass the same requester to their own downloads. Because it is a
     * field initializer, it exists before the constructor calls requestNotificationImage. It is
     * handed over inside a WeakReference, so this field keeps it reachable.
     */
    protected DataRequester mImageRequester = new DataRequester() {
        @Override
        public void onFailure(Throwable error) {
            OLog.d("Connect Inapp IMAGE onFailure", error.toString());
            tagFailure("image download failed");
        }

        @Override
        public void onSuccess(Object data) {
            OLog.d("Connect Inapp IMAGE onSuccess", "onSuccess ");
            imageRequesterSuccess((InAppImageResponse) data);
        }
    };

    /**
     * Each response fills its own bitmap and then rechecks readiness, so the update is triggered
     * by whichever awaited image arrives last. For example, when hurl is empty only the content
     * image is awaited, and its arrival alone triggers the update. A null bitmap leaves its field
     * unset and the check fails. Ids other than the two known ones are ignored.
     */
    protected void imageRequesterSuccess(InAppImageResponse response) {
        if (response.getId().equalsIgnoreCase("HEADER_IMAGE")) {
            if (response.getBitmap() != null) {
                mHeaderImage = getCircleBitmap(response.getBitmap());
            }
            if (isReady()) {
                showNotificationWithImage();
            }
        } else if (response.getId().equalsIgnoreCase("CONTENT_IMAGE")) {
            if (response.getBitmap() != null) {
                mContentImage = response.getBitmap();
            }
            if (isReady()) {
                showNotificationWithImage();
            }
        }
    }

    // Ready once the content image is loaded and the header image is loaded or was never requested
    protected boolean isReady() {
        return (mContentImage != null && (mHeaderImage != null || TextUtils.isEmpty(mHeaderUrl)));
    }

    /**
     * The callback is held weakly, so if its target has been collected, nothing is updated.
     */
    protected void showNotificationWithImage() {
        if (mNotificationCallback.get() != null) {
            mNotificationCallback.get().updateNotificationWithImage(Template3NotificationInfo.this);
        }
    }

    protected void init(Map<String, String> data) {
        mHeaderUrl = data.get("hurl");
        mExpandedText = data.get("extxt");
        mContentUrl = data.get("curl");
        mDisplayText1 = data.get("tx1");
        mDisplayText2 = data.get("tx2");
        mDisplayText3 = data.get("tx3");
        // The flag is set here rather than in the constructor, so every subclass override that
        // calls super.init raises it too.
        isWaitForPushImage = true;
    }

    protected void requestNotificationImage() {
        int size = mContext.getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_width);
        // The header download is skipped when hurl is empty, which matches isReady, since isReady
        // then does not wait for a header image. The content image is always requested.
        if (Utils.notEmpty(mHeaderUrl))
            ConnectPush.getInstance().getPushNotificationImage(new WeakReference<DataRequester>(mImageRequester),
                    size, size, mHeaderUrl, "HEADER_IMAGE");

        ConnectPush.getInstance().getPushNotificationImage(new WeakReference<DataRequester>(mImageRequester),
                size, size, mContentUrl, "CONTENT_IMAGE");
    }

    @Override
    public Notification getNotification() {
        Intent intent = getContentIntent();
        Notification notification = getBuilder(intent).build();
        setExpandedView(notification);
        setBehavioralFlags(notification);
        return notification;
    }

    @Override
    protected NotificationCompat.Builder getBuilder(Intent intent) {
        // The large icon is chosen in this order: header image, then content image, then the
        // launcher icon.
        Bitmap bigImageForSmallIcon = mHeaderImage;

        if (bigImageForSmallIcon == null) {
            bigImageForSmallIcon = mContentImage;

            if (bigImageForSmallIcon == null) {
                bigImageForSmallIcon = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher);
            }
        }

        intent.setPackage(mContext.getPackageName());
        int flag = NotificationUtils.Companion.getIntentMutabilityFlag();
        int requestCode = getNotificationId();
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, requestCode, intent, flag);

        return new NotificationCompat.Builder(mContext, getChanelId())
                .setAllowSystemGeneratedContextualActions(false)
                .setSmallIcon(com.lorvinor.connect.R.drawable.ola_push)
                .setLargeIcon(bigImageForSmallIcon)
                .setContentTitle(mTitle)
                .setContentText(TextUtils.isEmpty(mExpandedText) ? mMessage : mMessage + " " + mExpandedText)
                .setTicker(mTitle)
                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentIntent(contentIntent)
                .setColor(ContextCompat.getColor(mContext, com.lorvinor.connect.R.color.small_icon_bg))
                .setDeleteIntent(ConnectPush.getInstance().getActions().
                        getDeleteIntent(mContext, mRxID, mBookingId, mAppData));
    }

    protected void setExpandedView(Notification notification) {
        RemoteViews remoteViews = new RemoteViews(mContext.getPackageName(), getExpandedLayoutId());
        // Without a content image, bigContentView is not assigned, so the views configured below
        // are built but not attached.
        if (mContentImage != null) {
            remoteViews.setImageViewBitmap(com.lorvinor.connect.R.id.imageView, mContentImage);
            notification.bigContentView = remoteViews;
        }

        // The divider and the extended text block stay hidden at this level.
        // Template4NotificationInfo makes them visible again after calling this method.
        remoteViews.setViewVisibility(com.lorvinor.connect.R.id.line_view, View.GONE);
        remoteViews.setViewVisibility(com.lorvinor.connect.R.id.extended_display_text_layout, View.GONE);

        remoteViews.setTextViewText(com.lorvinor.connect.R.id.textViewTitle, mTitle);
        remoteViews.setTextViewText(com.lorvinor.connect.R.id.textViewMessage, TextUtils.isEmpty(mExpandedText) ? mMessage : mMessage + " " + mExpandedText);

        remoteViews.setTextViewText(com.lorvinor.connect.R.id.displayTextView1, mDisplayText1);
        remoteViews.setTextViewText(com.lorvinor.connect.R.id.displayTextView2, mDisplayText2);
        remoteViews.setTextViewText(com.lorvinor.connect.R.id.displayTextView3, mDisplayText3);

        Bitmap bitmap = mHeaderImage;

        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher);
        }

        remoteViews.setImageViewBitmap(com.lorvinor.connect.R.id.headerImageView, bitmap);

        IActions iConnectActions = ConnectPush.getInstance().getActions();
        // The action row is hidden when there are no actions or ConnectPush has no IActions. Only
        // the first two entries are used, and an entry whose text IActions does not recognise
        // keeps the layout's default visibility.
        if (mNotificationActionInfos == null || mNotificationActionInfos.isEmpty() || iConnectActions == null) {
            remoteViews.setViewVisibility(com.lorvinor.connect.R.id.action_layout, View.GONE);
        } else {
            remoteViews.setViewVisibility(com.lorvinor.connect.R.id.action_layout, View.VISIBLE);

            if (mNotificationActionInfos.size() >= 1) {
                NotificationActionInfo action1 = mNotificationActionInfos.get(0);
                if (action1 != null && iConnectActions.hasAction(action1.getText())) {
                    remoteViews.setViewVisibility(com.lorvinor.connect.R.id.txtAction1, View.VISIBLE);
                    remoteViews.setTextViewText(com.lorvinor.connect.R.id.txtAction1, action1.getLabel());

                    remoteViews.setTextViewCompoundDrawables(com.lorvinor.connect.R.id.txtAction1, iConnectActions.getIcon(action1.getText()), 0, 0, 0);
                    remoteViews.setOnClickPendingIntent(com.lorvinor.connect.R.id.txtAction1, iConnectActions.getPendingIntent(action1));
                }
            } else {
                remoteViews.setViewVisibility(com.lorvinor.connect.R.id.txtAction1, View.GONE);
            }

            if (mNotificationActionInfos.size() >= 2) {
                NotificationActionInfo action2 = mNotificationActionInfos.get(1);
                if (action2 != null && iConnectActions.hasAction(action2.getText())) {
                    remoteViews.setViewVisibility(com.lorvinor.connect.R.id.txtAction2, View.VISIBLE);
                    remoteViews.setTextViewText(com.lorvinor.connect.R.id.txtAction2, action2.getLabel());
                    remoteViews.setTextViewCompoundDrawables(com.lorvinor.connect.R.id.txtAction2, iConnectActions.getIcon(action2.getText()), 0, 0, 0);
                    remoteViews.setOnClickPendingIntent(com.lorvinor.connect.R.id.txtAction2, iConnectActions.getPendingIntent(action2));
                }
            } else {
                remoteViews.setViewVisibility(com.lorvinor.connect.R.id.txtAction2, View.GONE);
            }
        }
    }

    /**
     * Subclasses that need extra rows override this, since setExpandedView inflates whatever
     * layout id it returns.
     */
    protected int getExpandedLayoutId() {
        return com.lorvinor.connect.R.layout.live_notification_expanded_t3;
    }

    @Override
    public void cleanup() {
        super.cleanup();
        if (mHeaderImage != null)
            mHeaderImage.recycle();
        if (mContentImage != null)
            mContentImage.recycle();
    }
}
