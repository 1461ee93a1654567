/*
 * Parses the flat string map of a template push into display text, ids, sound, light, auto-cancel,
 * priority, time-to-live, channel and a list of numbered actions, then turns them into an Android
 * Notification. getNotification runs the steps in order: the host's content intent with push
 * extras, a NotificationCompat builder around it, and then the field-level flags the builder does
 * not set. Its id, ttl, silent and wait-for-image values tell PushHandler when to post it and for
 * how long. Protected members let the template subclasses chosen by NotificationInfoFactory change
 * parts of this flow.
 */
package com.lorvinor.connect.push.template;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.lorvinor.connect.push.ChannelConfig;
import com.lorvinor.connect.push.ConnectPush;
import com.lorvinor.connect.push.interfaces.UpdateNotificationCallback;
import com.lorvinor.connect.utils.NotificationUtils;
import com.lorvinor.connect.utils.Utils;
import com.lorvinor.connect.wrapper.ConnectWrapper;
import com.lorvinor.networkinterface.model.PushStatusModel;
import com.lorvinor.resources.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NotificationInfo {

    static final String TAG_HEADER_IMAGE = "HEADER_IMAGE";
    static final String TAG_CONTENT_IMAGE = "CONTENT_IMAGE";
    static final String TAG_SUB_CONTENT_IMAGE = "SUB_CONTENT_IMAGE";

    protected Context mContext;
    protected WeakReference<UpdateNotificationCallback> mNotificationCallback;
    protected String mTitle;
    protected String mTarget;
    protected String mDeepLink;
    protected String mBookingId;
    protected String mMessage;
    protected String mAppData;
    protected String mRxID;
    protected boolean mIsSilent;
    protected ArrayList<NotificationActionInfo> mNotificationActionInfos;
    /**
     * False unless set elsewhere in this package; when true, PushHandler posts nothing until the
     * update callback is called.
     */
    boolean isWaitForPushImage;
    String mTemplateVersion;
    protected boolean isSoundIndicative;
    protected boolean isLightIndicative;
    protected boolean isAutoCancel;
    protected int priority;
    /**
     * Lifetime in seconds; zero, the value when the key is missing or unparseable, means no expiry
     * alarm.
     */
    protected long ttl;
    protected final String chanelId;
    private String notifSound;

    /**
     * Boolean keys change a flag only when present and non-empty. Boolean.parseBoolean accepts
     * "true" in any case and treats anything else, such as "1", as false.
     */
    public NotificationInfo(Map<String, String> data, Context context,
                            WeakReference<UpdateNotificationCallback> notificationCallback) {

        mTemplateVersion = data.get("tver");
        mTitle = data.get("tl");
        mMessage = data.get("msg");
        mRxID = data.get("rId");
        mTarget = data.get("tgt");
        mBookingId = data.get("bId");
        mDeepLink = data.get("dl");
        mIsSilent = false;

        String sound = data.get("sound");
        if (!TextUtils.isEmpty(sound)) {
            isSoundIndicative = Boolean.parseBoolean(sound);
        }

        String light = data.get("lt");
        if (!TextUtils.isEmpty(light)) {
            isLightIndicative = Boolean.parseBoolean(light);
        }

        String autoCancel = data.get("ac");
        if (!TextUtils.isEmpty(autoCancel)) {
            isAutoCancel = Boolean.parseBoolean(autoCancel);
        }

        // Parsed as a double and truncated, so "1.0" works and "1.9" becomes 1 (HIGH). An
        // unparseable value leaves 0, the default priority.
        String notificationPriority = data.get("p");
        if (!TextUtils.isEmpty(notificationPriority)) {
            try {
                priority = (int) Double.parseDouble(notificationPriority);
            } catch (NumberFormatException e) {
                // do nothing, wrong type has been sent
            }
        }

        // Truncated the same way, so "30.7" gives 30 seconds.
        String time_to_live = data.get("ttl");
        if (!TextUtils.isEmpty(time_to_live)) {
            try {
                ttl = (long) Double.parseDouble(time_to_live);
            } catch (NumberFormatException e) {
                // do nothing, wrong type has been sent
            }
        }

        chanelId = data.get("cId");
        notifSound = data.get("n_s");

        mContext = context;
        mNotificationCallback = notificationCallback;
        mNotificationActionInfos = new ArrayList<>();
        // Collects actions from actt1/actl1/actd1, then actt2 and so on, until the first missing
        // or empty actt key. So with actt1 and actt3 present, only the first is read. Every action
        // shares this notification's booking id, receipt id and notification id.
        int i = 1;
        String key = "actt" + i;
        while (Utils.notEmpty(data.get(key))) {
            mNotificationActionInfos.add(new NotificationActionInfo(context,
                    data.get("actt" + i),
                    data.get("actl" + i),
                    data.get("actd" + i),
                    mBookingId, isAutoCancel, getNotificationId(), mRxID, mAppData));
            key = "actt" + ++i;
        }
    }

    /**
     * Flags are applied after build because they are fields of the built Notification rather than
     * builder options.
     */
    public Notification getNotification() {
        Intent notificationIntent = getContentIntent();
        Notification notification = getBuilder(notificationIntent).build();
        setBehavioralFlags(notification);
        return notification;
    }

    protected Notification setBehavioralFlags(Notification notification) {

        // A named sound is looked up as a raw resource of the app. getIdentifier returns 0 when
        // there is no such name, and the default sound is used instead. Assigning defaults
        // replaces any defaults already set.
        if (isSoundIndicative) {
            int soundResId = 0;
            if (Utils.notEmpty(notifSound))
                soundResId = mContext.getResources().getIdentifier(notifSound, "raw", mContext.getPackageName());

            if (soundResId == 0)
                notification.defaults = Notification.DEFAULT_SOUND;
            else
                notification.sound = Uri.parse("android.resource://" + mContext.getPackageName() + "/" + soundResId);
        }

        // Dismiss when tapped
        if (isAutoCancel)
            notification.flags |= Notification.FLAG_AUTO_CANCEL;

        // ORed in so that flags set by the builder survive; the yellow LED blinks 200 ms on and
        // 1000 ms off.
        if (isLightIndicative) {
            notification.flags |= Notification.FLAG_SHOW_LIGHTS;
            notification.ledARGB = Color.YELLOW;
            notification.ledOnMS = 200;
            notification.ledOffMS = 1000;
        }

        setPriority(notification);

        return notification;
    }

    /**
     * NotificationCompat and platform priority constants share the values -2 to 2, so the raw
     * number maps straight across. Any other number, including the default 0, becomes
     * PRIORITY_DEFAULT. For HIGH and MAX, the collapsed content view is reused as the heads-up
     * view.
     */
    private void setPriority(Notification notification) {
        // High and max priorities also show the content as heads up
        switch (priority) {
            case NotificationCompat.PRIORITY_MIN:
                notification.priority = Notification.PRIORITY_MIN; // android.app.Notification
                break;
            case NotificationCompat.PRIORITY_MAX:
                notification.priority = Notification.PRIORITY_MAX;
                notification.headsUpContentView = notification.contentView;
                break;
            case NotificationCompat.PRIORITY_HIGH:
                notification.priority = Notification.PRIORITY_HIGH;
                notification.headsUpContentView = notification.contentView;
                break;
            case NotificationCompat.PRIORITY_LOW:
                notification.priority = Notification.PRIORITY_LOW;
                break;
            default:
                notification.priority = Notification.PRIORITY_DEFAULT;
                break;
        }
    }

    /**
     * The host app's IActions builds the base intent from the deep link; the same push extras as
     * version 1 are then added, plus the app data.
     */
    protected Intent getContentIntent() {
        Intent notificationIntent = ConnectPush.getInstance().getActions().getContentIntent(mContext, mDeepLink, mAppData);

        Log.v("log_tag", "app data: getContentIntent:" + mAppData);
        notificationIntent.putExtra("PUSH_APP_DATA", mAppData);
        notificationIntent.putExtra("PUSH_MESSAGE", true);
        notificationIntent.putExtra("PUSH_BOOKING_ID", mBookingId);
        notificationIntent.putExtra("requestId", mRxID);
        return notificationIntent;
    }

    public NotificationCompat.Builder getBuilder() {
        Intent notificationIntent = getContentIntent();
        return getBuilder(notificationIntent);
    }

    /**
     * Content and delete intents both come from IActions; the builder adds icons, title, text,
     * expanded text and the accent color. The time-based request code, taken modulo
     * Integer.MAX_VALUE, stays a non-negative int.
     */
    protected NotificationCompat.Builder getBuilder(Intent notificationIntent) {
        // An explicit pending intent looks the same to the system, even if the contained
        // intent's data has changed. A time based request code keeps the pending intents apart.

        PendingIntent notificationPendingIntent = PendingIntent
                .getActivity(mContext, (int) (System.currentTimeMillis() % Integer.MAX_VALUE),
                        notificationIntent, NotificationUtils.Companion.getIntentMutabilityFlag());
        Bitmap mLargeIcon = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher);
        return new NotificationCompat.Builder(mContext, getChanelId())
                        .setAllowSystemGeneratedContextualActions(false)
                        .setSmallIcon(com.lorvinor.connect.R.drawable.ola_push)
                        .setLargeIcon(mLargeIcon)
                        .setContentTitle(mTitle)
                        .setTicker(mTitle)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(mMessage))
                        .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                        .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                        .setContentText(mMessage)
                        .setContentIntent(notificationPendingIntent)
                        .setColor(ContextCompat.getColor(mContext, com.lorvinor.connect.R.color.small_icon_bg))
                        .setDeleteIntent(ConnectPush.getInstance().getActions().getDeleteIntent(mContext, mRxID, mBookingId, mAppData));
    }

    /**
     * Uses cId when the channel config knows it, otherwise the config's default; with no config at
     * all it returns an empty channel id.
     */
    public String getChanelId() {
        ChannelConfig channelConfig = ConnectPush.getInstance().getChannelConfig();
        if (channelConfig != null) {
            if (chanelId != null && channelConfig.hasChannel(chanelId))
                return chanelId;
            else
                return channelConfig.getDefaultChannelId();
        } else {
            return "";
        }
    }

    /**
     * Falls back to "dummy" so tracking always gets a receipt id.
     */
    public String getRxID() {
        return mRxID == null ? "dummy" : mRxID;
    }

    /**
     * A missing tver counts as template t1.
     */
    public String getTemplateVersion() {
        return mTemplateVersion == null ? "t1" : mTemplateVersion;
    }

    /**
     * Pushes for the same booking share an id, so a later one replaces the earlier notification.
     * Without a booking id, every such push uses 1, the same id that version 1 pushes use.
     * hashCode may be negative, which notify accepts.
     */
    public int getNotificationId() {
        return TextUtils.isEmpty(mBookingId) ? 1 : mBookingId.hashCode();
    }

    public void cleanup() {

    }

    public boolean shouldWaitForPushImage() {
        return isWaitForPushImage;
    }

    /**
     * Crops the bitmap to a circle the size of its shorter side and draws a 4 px border ring. The
     * first circle is a mask: SRC_IN keeps bitmap pixels only inside it. For example, a 120x80
     * input gives an 80x80 output with radius 40, and the ring is centred at radius 39. The input
     * is recycled, so callers must not use it afterwards.
     */
    protected Bitmap getCircleBitmap(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size,
                size, Bitmap.Config.ARGB_8888);

        // get a canvas to paint onto our bitmap
        Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();

        final Rect rect = new Rect(0, 0, size, size + 4);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.RED);

        Paint paint2 = new Paint();
        paint2.setColor(mContext.getResources().getColor(com.lorvinor.connect.R.color.image_border));
        paint2.setStyle(Paint.Style.STROKE);
        paint2.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint2.setStrokeWidth(4f);

        float radius = size / 2;
        canvas.drawCircle(radius, radius, radius, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Draw bitmap onto the canvas
        canvas.drawBitmap(bitmap, rect, rect, paint);
        canvas.drawCircle(radius, radius, radius - paint2.getStrokeWidth() / 4,
                paint2);

        bitmap.recycle();
        return output;
    }

    public boolean isSilentPush() {
        return mIsSilent;
    }

    public long getTtl() {
        return ttl;
    }

    /**
     * Uses the raw fields, so a missing tver or rId goes in as null instead of the "t1" or "dummy"
     * defaults that PushHandler.tagSuccess uses.
     */
    public void tagFailure(String reason) {
        HashMap<String, String> conversionTracking = new HashMap<>();
        conversionTracking.put("reason", reason);
        conversionTracking.put("template_id", mTemplateVersion);
        conversionTracking.put("rx_id", mRxID);

        ConnectWrapper.tagEvent(PushStatusModel.PushStatusEnum.NOTIFICATION_FAILED.getValue(), conversionTracking);
    }
}
