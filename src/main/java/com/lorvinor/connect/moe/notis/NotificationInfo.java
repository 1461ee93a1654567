/*
 * Turns a push payload, a map of short string keys, into an Android notification. The constructor
 * reads every field once, including numbered action entries. getNotification then builds through
 * getBuilder, using a content intent from the ConnectPush actions, and applies sound, light,
 * auto-cancel and priority flags straight onto the built Notification. The booking id drives both
 * the notification id and the PendingIntent request code, so notifications for the same booking
 * share them.
 */
package com.lorvinor.connect.moe.notis;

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

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.lorvinor.connect.push.ChannelConfig;
import com.lorvinor.connect.push.ConnectPush;
import com.lorvinor.connect.push.template.NotificationActionInfo;
import com.lorvinor.connect.utils.NotificationUtils;
import com.lorvinor.connect.utils.Utils;
import com.lorvinor.resources.R;

import java.util.ArrayList;
import java.util.Map;

public class NotificationInfo {

    public static final String TAG_HEADER_IMAGE = "HEADER_IMAGE";
    public static final String TAG_CONTENT_IMAGE = "CONTENT_IMAGE";
    public static final String TAG_SUB_CONTENT_IMAGE = "SUB_CONTENT_IMAGE";
    protected String mDeepLink;
    protected final String chanelId;
    protected String mTitle;
    protected String mMessage;
    protected String mBookingId;
    protected boolean isAutoCancel;
    protected boolean isSoundIndicative;
    protected long ttl;
    protected Context mContext;
    protected ArrayList<NotificationActionInfo> mNotificationActionInfos;
    String mTemplateVersion;
    protected String mRxID;
    protected String mTarget;
    protected int priority;
    protected boolean isLightIndicative;
    private String notifSound;

    /**
     * Keys that are absent or empty leave the fields at their defaults (false or 0).
     * Boolean.parseBoolean yields true only for "true" in any case, so "yes" reads as false. A
     * non-numeric "p" or "ttl" throws NumberFormatException out of the constructor.
     */
    public NotificationInfo(Map<String, String> data, Context context) {
        mTemplateVersion = data.get("tver");
        mTitle = data.get("tl");
        mMessage = data.get("msg");
        mRxID = data.get("rId");
        mTarget = data.get("tgt");
        mBookingId = data.get("bId");
        mDeepLink = data.get("dl");

        String soundIndicative = data.get("sound");
        if (!TextUtils.isEmpty(soundIndicative)) {
            isSoundIndicative = Boolean.parseBoolean(soundIndicative);
        }
        String lightIndicative = data.get("lt");
        if (!TextUtils.isEmpty(lightIndicative)) {
            isLightIndicative = Boolean.parseBoolean(lightIndicative);
        }
        String autoCancel = data.get("ac");
        if (!TextUtils.isEmpty(autoCancel)) {
            isAutoCancel = Boolean.parseBoolean(autoCancel);
        }
        String p = data.get("p");
        if (!TextUtils.isEmpty(p)) {
            priority = Integer.parseInt(p);
        }
        String ttlS = data.get("ttl");
        if (!TextUtils.isEmpty(ttlS)) {
            ttl = Long.parseLong(ttlS);
        }

        // May be null or name a channel that does not exist; getChanelId checks it against the
        // channel config before use.
        chanelId = data.get("cId");
        notifSound = data.get("n_s");

        this.mContext = context;
        mNotificationActionInfos = new ArrayList<>();

        // Actions are numbered from 1, and the loop stops at the first missing or empty "actt"
        // key, so actt1, actt2 and actt4 give two actions. mBookingId, isAutoCancel and mRxID must
        // already be set here, because each action and getNotificationId read them.
        int i = 1;
        while (Utils.notEmpty(data.get("actt" + i))) {
            mNotificationActionInfos.add(new NotificationActionInfo(context,
                    data.get("actt" + i), data.get("actl" + i),
                    data.get("actd" + i), mBookingId, isAutoCancel,
                    getNotificationId(), mRxID, null));
            i++;
        }
    }

    public Notification getNotification() {
        // The flags are applied after build() because setBehavioralFlags writes the Notification
        // fields directly rather than going through the builder.
        Notification n = getBuilder(getContentIntent()).build();
        setBehavioralFlags(n);
        return n;

    }

    public Notification setBehavioralFlags(Notification n) {
        if (isSoundIndicative) {
            int soundId = 0;
            if (Utils.notEmpty(notifSound)) {
                // getIdentifier returns 0 when the package has no raw resource of that name, which
                // leads to the default-sound branch below.
                soundId = mContext.getResources().getIdentifier(notifSound, "raw",
                        mContext.getPackageName());
            }

            if (soundId == 0) {
                n.defaults = Notification.DEFAULT_SOUND;
            } else {
                n.sound = Uri.parse("android.resource://" +
                        mContext.getPackageName() + "/" + soundId);
            }
        }
        if (isAutoCancel) {
            n.flags |= Notification.FLAG_AUTO_CANCEL;
        }

        if (isLightIndicative) {
            n.flags |= Notification.FLAG_SHOW_LIGHTS;
            // ARGB yellow, fully opaque.
            n.ledARGB = 0xFFFFFF00;
            n.ledOnMS = 200; // 200ms on
            n.ledOffMS = 1000; // 1000ms off
        }

        setPriority(n);

        return n;
    }

    private void setPriority(Notification n) {
        // Payload values map 2 to MAX, 1 to HIGH, -1 to LOW and -2 to MIN. Anything else,
        // including 0, 3 or an absent "p", gives DEFAULT. Only HIGH and MAX copy contentView into
        // headsUpContentView.
        switch (this.priority) {
            case 2:
                n.priority = Notification.PRIORITY_MAX;
                n.headsUpContentView = n.contentView;
                break;
            case 1:
                n.priority = Notification.PRIORITY_HIGH;
                n.headsUpContentView = n.contentView;
                break;
            case -1:
                n.priority = Notification.PRIORITY_LOW;
                break;
            case -2:
                n.priority = Notification.PRIORITY_MIN;
                break;
            case 0:
            default:
                n.priority = Notification.PRIORITY_DEFAULT;
                break;
        }
    }

    public void cleanup() {
    }

    /**
     * The extras carry the push marker, booking id and request id to whatever activity the
     * deep-link intent opens.
     */
    protected Intent getContentIntent() {
        Intent intent = ConnectPush.getInstance().getActions().getContentIntent(mContext, mDeepLink,
                null);
        intent.putExtra("PUSH_MESSAGE", true);
        intent.putExtra("PUSH_BOOKING_ID", mBookingId);
        intent.putExtra("requestId", mRxID);
        return intent;
    }


    public NotificationCompat.Builder getBuilder() {
        return getBuilder(getContentIntent());
    }

    protected NotificationCompat.Builder getBuilder(Intent intent) {

        // The request code follows the notification id, so each booking gets its own PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, getNotificationId(), intent, NotificationUtils.getIntentMutabilityFlag());

        // The launcher icon is decoded again on every builder call.
        Bitmap largeIcon = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext, getChanelId())
                .setAllowSystemGeneratedContextualActions(false)
                .setSmallIcon(com.lorvinor.connect.R.drawable.ola_push)
                .setLargeIcon(largeIcon)
                .setContentTitle(mTitle)
                .setTicker(mTitle)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(mMessage))
                .setCategory("msg")
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentText(mMessage)
                .setContentIntent(pendingIntent)
                .setColor(ContextCompat.getColor(mContext, com.lorvinor.connect.R.color.small_icon_bg)).setDeleteIntent(ConnectPush.getInstance()
                        .getActions().getDeleteIntent(mContext, mRxID, mBookingId, null));
        return mBuilder;
    }

    /**
     * Uses the payload channel only when the config knows it, otherwise the config's default. With
     * no config at all it returns an empty string.
     */
    public String getChanelId() {
        ChannelConfig channelConfig = ConnectPush.getInstance().getChannelConfig();

        if (channelConfig != null) {
            if ((chanelId != null) && channelConfig.hasChannel(chanelId)) {
                return chanelId;
            }

            return channelConfig.getDefaultChannelId();
        } else {
            return "";
        }
    }

    /**
     * Substitutes the literal "dummy" when the payload had no "rId".
     */
    public String getRxID() {
        return mRxID == null ? "dummy" : mRxID;
    }

    /**
     * Falls back to "t1" when the payload has no "tver".
     */
    public String getTemplateVersion() {
        return mTemplateVersion == null ? "t1" : mTemplateVersion;
    }

    /**
     * A null or empty booking id always gives 1, so all booking-less notifications share that id.
     * Otherwise the id is String.hashCode, which can be negative; for example "a" gives 97.
     */
    public int getNotificationId() {
        if (TextUtils.isEmpty(mBookingId)) {
            return 1;
        } else {
            return mBookingId.hashCode();
        }
    }

    /**
     * Crops to a square of the smaller side, e.g. 200x300 input gives 200x200 output. It masks
     * that square to a circle and adds a border. Source and destination rects are the same, so the
     * top-left region is copied without scaling.
     */
    protected Bitmap getCircleBitmap(Bitmap bitmap) {
//Create a new image bitmap and attach a brand new canvas to it
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, size, size + 4);
        paint.setAntiAlias(true);

//Draw the transparent bitmap we created
//it will be erased when we draw on it with transparency
        canvas.drawARGB(0, 0, 0, 0);

//Draw the bitmap circle into the new canvas
        paint.setColor(Color.RED);


//Paint for the circular border
        Paint border = new Paint();
        border.setColor(mContext.getResources().getColor(com.lorvinor.connect.R.color.image_border));//For whatever color you want your border
        border.setStyle(Paint.Style.STROKE);
        border.setFlags(Paint.ANTI_ALIAS_FLAG);
        border.setStrokeWidth(4);//For create border width

        // This opaque circle serves only as a mask. Under SRC_IN the later bitmap draw keeps its
        // own pixels only where this circle has alpha, so the red never shows.
        canvas.drawCircle(size / 2, size / 2, size / 2, paint);

//Set transparency mode
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

//Draw our bitmap in the rectangle
        canvas.drawBitmap(bitmap, rect, rect, paint);

        // The radius is size/2 minus strokeWidth/4 = 1, so for size 200 the border is drawn at
        // radius 99.
        canvas.drawCircle(size / 2, size / 2, size / 2 - (border.getStrokeWidth() / 4), border);

        // The input bitmap is recycled here, so callers must not use it after this call.
        bitmap.recycle();

        return output;
    }

    /**
     * Returns 0 when the payload had no "ttl".
     */
    public long getTtl() {
        return ttl;
    }
}
