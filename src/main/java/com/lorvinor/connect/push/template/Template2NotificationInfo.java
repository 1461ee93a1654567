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
import androidx.core.content.ContextCompat;

import com.lorvinor.connect.inapp.InAppImageResponse;
import com.lorvinor.connect.push.ConnectPush;
import com.lorvinor.connect.push.interfaces.IActions;
import com.lorvinor.connect.push.interfaces.UpdateNotificationCallback;
import com.lorvinor.connect.utils.NotificationUtils;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.networkinterface.DataRequester;
import com.lorvinor.resources.R;

import java.lang.ref.WeakReference;
import java.util.Map;

public class Template2NotificationInfo extends NotificationInfo {
    String mHeaderUrl;
    String mExpandedText;
    Bitmap mHeaderImage;

    public Template2NotificationInfo(Map<String, String> data, Context context, WeakReference<UpdateNotificationCallback> notificationCallback) {
        super(data, context, notificationCallback);
        mHeaderUrl = data.get("hurl");
        mExpandedText = data.get("extxt");
        isWaitForPushImage = true;
        requestNotificationImage();
    }

    public void requestNotificationImage() {
        // The request asks for a square image at the platform large-icon width, the slot the
        // header image fills through setLargeIcon.
        int size = mContext.getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_width);
        ConnectPush.getInstance().getPushNotificationImage(new WeakReference<DataRequester>(mImageRequester),
                size, size, mHeaderUrl, "HEADER_IMAGE");
    }

    /**
     * Field initializers run before the constructor body, so this requester already exists when
     * the constructor calls requestNotificationImage. It is passed on only inside a WeakReference,
     * so this field is what keeps it reachable while the download runs.
     */
    private DataRequester mImageRequester = new DataRequester() {
        @Override
        public void onFailure(Throwable error) {
            OLog.d("Connect Push IMAGE onFailure", error.toString());
            tagFailure("image download failed");
        }

        @Override
        public void onSuccess(Object data) {
            OLog.d("Connect Push IMAGE onSuccess", "onSuccess ");
            InAppImageResponse response = (InAppImageResponse) data;

            // Responses with any other id are ignored. The callback is notified even when the
            // bitmap is null, and in that case the builder later falls back to the launcher icon.
            if (response.getId().equalsIgnoreCase("HEADER_IMAGE")) {
                mHeaderImage = response.getBitmap();
                if (mHeaderImage != null) {
                    mHeaderImage = getCircleBitmap(mHeaderImage);
                }
                if (mNotificationCallback.get() != null) {
                    mNotificationCallback.get().updateNotificationWithImage(Template2NotificationInfo.this);
                }
            }
        }
    };

    @Override
    public Notification getNotification() {
        Intent intent = getContentIntent();
        // The builder runs before setExpandedView. When no header image has arrived, getBuilder
        // stores the launcher bitmap into mHeaderImage, so the expanded view gets the same bitmap
        // as the large icon.
        Notification notification = getBuilder(intent).build();
        setExpandedView(notification);
        setBehavioralFlags(notification);
        return notification;
    }

    protected void setExpandedView(Notification notification) {
        RemoteViews remoteViews = new RemoteViews(mContext.getPackageName(), getExpandedLayoutId());

        // Falls back to the launcher icon. If even that decode yields null, bigContentView is not
        // assigned and the texts are never set, but the action row below is still configured on
        // the unattached views.
        Bitmap bitmap = mHeaderImage;
        if (bitmap == null)
            bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher);

        if (null != bitmap) {
            remoteViews.setImageViewBitmap(com.lorvinor.connect.R.id.headerImageView, bitmap);
            notification.bigContentView = remoteViews;

            remoteViews.setTextViewText(com.lorvinor.connect.R.id.textViewTitle, mTitle);
            remoteViews.setTextViewText(com.lorvinor.connect.R.id.textViewMessage, mMessage);

            if (!mExpandedText.isEmpty()) {
                remoteViews.setTextViewText(com.lorvinor.connect.R.id.textViewExpanded, mExpandedText);
                remoteViews.setViewVisibility(com.lorvinor.connect.R.id.textViewExpanded, View.VISIBLE);
            } else {
                remoteViews.setViewVisibility(com.lorvinor.connect.R.id.textViewExpanded, View.GONE);
            }
        }

        IActions iConnectActions = ConnectPush.getInstance().getActions();
        // The action row is hidden when there are no actions or ConnectPush has no IActions. Only
        // the first two entries are used, and an entry whose text IActions does not recognise
        // keeps its button at the layout's default visibility.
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

    protected int getExpandedLayoutId() {
        return com.lorvinor.connect.R.layout.t2_notification_expanded;
    }

    @Override
    protected NotificationCompat.Builder getBuilder(Intent intent) {
        intent.setPackage(mContext.getPackageName());
        int flag = NotificationUtils.Companion.getIntentMutabilityFlag();
        // The request code follows the notification id, so each booking gets its own PendingIntent.
        int requestCode = getNotificationId();
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, requestCode, intent, flag);

        // The launcher bitmap is stored back into the field, so cleanup later recycles this
        // decoded bitmap as well.
        if (mHeaderImage == null) {
            mHeaderImage = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher);
        }

        return new NotificationCompat.Builder(mContext, getChanelId())
                .setAllowSystemGeneratedContextualActions(false)
                .setSmallIcon(com.lorvinor.connect.R.drawable.ola_push)
                .setLargeIcon(mHeaderImage)
                .setContentTitle(mTitle)
                .setContentText(mMessage)
                .setTicker(mTitle)
                .setStyle(new NotificationCompat.BigTextStyle().
                        bigText(mMessage + "\n" + mExpandedText).
                        setBigContentTitle(mTitle))
                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentIntent(contentIntent)
                .setColor(ContextCompat.getColor(mContext, com.lorvinor.connect.R.color.small_icon_bg))
                .setDeleteIntent(ConnectPush.getInstance().getActions().
                        getDeleteIntent(mContext, mRxID, mBookingId, mAppData));
    }

    @Override
    public void cleanup() {
        super.cleanup();
        if (mHeaderImage != null)
            mHeaderImage.recycle();
    }
}
