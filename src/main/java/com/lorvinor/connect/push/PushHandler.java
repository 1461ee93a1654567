/*
 * Receives a push payload as a string map and turns it into a system notification plus delivery
 * tracking. handleMessage reads the version key: version 1 is built inline by handleVer1Msg, while
 * any other numeric version goes through template validation and NotificationInfoFactory, whose
 * NotificationInfo supplies the finished Notification. Both paths acknowledge receipt through
 * ConnectPush and report a delivered status through tagDelivered. Template notifications also
 * record a shown event and can get an expiry alarm. The static helpers let other code read a
 * payload's version, template and invalid reason without posting anything.
 */
package com.lorvinor.connect.push;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.lorvinor.connect.push.interfaces.UpdateNotificationCallback;
import com.lorvinor.connect.push.template.NotificationInfo;
import com.lorvinor.connect.push.template.NotificationInfoFactory;
import com.lorvinor.connect.utils.NotificationUtils;
import com.lorvinor.connect.utils.Utils;
import com.lorvinor.connect.wrapper.ConnectWrapper;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.networkinterface.model.PushStatusModel;
import com.lorvinor.resources.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class PushHandler {

    /**
     * Payload keys; each constant is the literal map key looked up in data.
     */
    private static final String DEEP_LINK = "dl";
    private static final String VERSION = "ver";
    /**
     * Returned by getVersion when the version key is missing or not all digits; isValidVersion
     * treats only this value as invalid.
     */
    private static final int VERSION_UNDEFINED = -1;
    public static final int VERSION_1 = 1;

    // Version1 specific tags
    public static final String NOTIFICATION_ID = "nId";

    private static final String CHANNEL_ID = "cId";
    private static final String ID = "rId";
    private static final String TARGET = "tgt";
    private static final String TITLE = "tl";
    private static final String MESSAGE = "msg";
    private static final String BOOKING_ID = "bId";

    private Context mContext;

    /**
     * Invoked when a template notification that was waiting for its image is ready, and posts it
     * through the same path as an immediate one. Holding it in a field keeps it strongly reachable
     * for the life of this handler, since NotificationInfo only receives a WeakReference to it.
     */
    private UpdateNotificationCallback mUpdateNotificationCallback = new UpdateNotificationCallback() {
        @Override
        public void updateNotificationWithImage(NotificationInfo notificationInfo) {
            showNotification(notificationInfo);
        }
    };

    public PushHandler(Context context) {
        mContext = context;
    }

    /**
     * Routes a payload by its numeric version key. For example, ver="1" goes to handleVer1Msg and
     * ver="3" goes to the template path. A missing ver, or a value such as "v3", fails the digit
     * check and is reported as VERSION INVALID with the raw payload.
     */
    public void handleMessage(Map<String, String> data) {
        // Get the version
        String versionString = data.get(VERSION);

        OLog.d("Connect Version " + versionString);

        OLog.i("Connect Received: " + data.toString());
        if (Utils.notEmpty(versionString) && TextUtils.isDigitsOnly(versionString)) {
            if (Integer.parseInt(versionString) == VERSION_1) {
                handleVer1Msg(data);
            } else {
                // Check for the valid push type up next
                if (NotificationTemplateHandler.validateAndTagFailure(data.get("tver"), data)) {
                    // Only payloads that pass template validation reach here, and the factory
                    // picks the NotificationInfo subtype from tver. Receipt is acknowledged and
                    // tagged delivered before anything is posted, so silent pushes are still
                    // counted as delivered.
                    NotificationInfo notificationInfo = NotificationInfoFactory.createNotificationInfo(data, mContext,
                            new WeakReference<>(mUpdateNotificationCallback));

                    ConnectPush.getInstance().ackPushReceived(notificationInfo.getRxID(), "connect");
                    tagDelivered(true, null, notificationInfo.getRxID(), data.toString());
                    // Silent pushes are never posted. Pushes waiting for an image are posted later
                    // by mUpdateNotificationCallback.
                    if (!notificationInfo.isSilentPush() && !notificationInfo.shouldWaitForPushImage()) {
                        showNotification(notificationInfo);
                    }
                }
            }
        } else {
            tagDelivered(false, "VERSION INVALID", data.get(ID), data.toString());
        }
    }

    /**
     * Builds a version 1 notification directly from fixed keys. Title and message must both be
     * non-empty; otherwise nothing is posted and FIELDS MISSING is reported with the whole
     * payload.
     */
    private void handleVer1Msg(Map<String, String> data) {
        String title = data.get(TITLE);
        String message = data.get(MESSAGE);
        String requestId = data.get(ID);
        String target = data.get(TARGET);
        String bookingId = data.get(BOOKING_ID);
        String deepLink = data.get(DEEP_LINK);
        String cId = data.get(CHANNEL_ID);

        // Show notification only when title and message are both not empty
        if (Utils.notEmpty(title) && Utils.notEmpty(message)) {
            Intent intent;
            // A deep link becomes an intent with only its data set to the URI; without one, the
            // app's own launch intent is used.
            if (Utils.notEmpty(deepLink)) {
                intent = new Intent();
                intent.setData(Uri.parse(deepLink));
            } else {
                intent = mContext.getPackageManager().getLaunchIntentForPackage(
                        mContext.getPackageName());
            }
            intent.putExtra("PUSH_MESSAGE", true);
            intent.putExtra("PUSH_BOOKING_ID", bookingId);
            intent.putExtra("requestId", requestId);
            // setFlags replaces any flags the launch intent already carried, leaving SINGLE_TOP
            // alone.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            showNotification(title, message, cId, intent, ConnectPush.getInstance().getActions().getDeleteIntent(mContext, requestId, bookingId, null));

            // Acknowledgement and the valid delivered tag come after posting; this delivered tag
            // omits the payload data.
            ConnectPush.getInstance().ackPushReceived(requestId, "connect");
            tagDelivered(true, null, requestId, null);
        } else {
            tagDelivered(false, "FIELDS MISSING", requestId, data.toString());
        }
    }

    /**
     * Posts a version 1 notification under the fixed id 1, so each new version 1 message replaces
     * the previous one; request code 0 is used for every version 1 content intent.
     */
    private void showNotification(String title, String message, String channelId, Intent intent, PendingIntent deletePI) {
        // create the notification
        NotificationManager mNotificationManager =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        PendingIntent mPendingIntent = PendingIntent.getActivity(mContext, 0, intent, NotificationUtils.Companion.getIntentMutabilityFlag());

        Bitmap mLargeIcon = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher);

        // Notification can get channel id as parameter, or the default channel
        ChannelConfig channelConfig = ConnectPush.getInstance().getChannelConfig();
        // Falls back to the configured default channel when no cId was sent or when the config
        // does not know the channel it names. For example, cId="promo" with no such channel uses
        // the default. Without a ChannelConfig, the given id is used as is, even if it is null.
        if (channelConfig != null && (channelId == null || !channelConfig.hasChannel(channelId)))
            channelId = channelConfig.getDefaultChannelId();

        Notification notification = new NotificationCompat.Builder(mContext, channelId)
                        .setAllowSystemGeneratedContextualActions(false)
                        .setSmallIcon(com.lorvinor.connect.R.drawable.ola_push)
                        .setLargeIcon(mLargeIcon)
                        .setContentTitle(title)
                        .setTicker(title)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(message))
                        .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                        .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setContentText(message)
                        .setContentIntent(mPendingIntent)
                        .setDeleteIntent(deletePI)
                        .build();

        // Set after build because these are public fields of the built Notification. The plain
        // assignment to flags discards any flags the builder set, leaving only auto-cancel and
        // show-lights.
        notification.defaults = Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND;
        notification.ledARGB = Color.YELLOW;

        notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;

        notify(mNotificationManager, 1, notification);
    }

    /**
     * Posts a template notification under its own id, schedules its removal when ttl is positive,
     * then records the shown event. This is also the path the image callback takes.
     */
    private void showNotification(NotificationInfo notificationInfo) {
        // create the notification
        NotificationManager mNotificationManager =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        notify(mNotificationManager, notificationInfo.getNotificationId(), notificationInfo.getNotification());

        if (notificationInfo.getTtl() > 0) {
            setNotificationTTL(notificationInfo.getTtl(), notificationInfo.getNotificationId());
        }
        tagSuccess(notificationInfo);
    }

    /**
     * Schedules TTLBroadcastReceiver to fire ttl seconds from now on the wall clock; for example,
     * ttl=3600 gives now plus 3,600,000 ms. RTC alarms do not wake the device. The notification id
     * serves as both the extra and the request code, so setting an alarm again for the same id
     * replaces the earlier alarm.
     */
    private void setNotificationTTL(long ttl, int id) {
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(mContext, TTLBroadcastReceiver.class);
        intent.putExtra(NOTIFICATION_ID, id);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, id, intent, NotificationUtils.getIntentMutabilityFlag());
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(ttl), pendingIntent);
    }

    /**
     * Reports NOTIFICATION_SHOWN with the template and receipt id; the getters substitute "t1" and
     * "dummy" for missing values.
     */
    private void tagSuccess(NotificationInfo notificationInfo) {
        Map<String, String> conversionTracking = new HashMap<>();
        conversionTracking.put("template_id", notificationInfo.getTemplateVersion());
        conversionTracking.put("rx_id", notificationInfo.getRxID());

        ConnectWrapper.tagEvent(PushStatusModel.PushStatusEnum.NOTIFICATION_SHOWN.getValue(), conversionTracking);
    }

    /**
     * Builds a NOTIFICATION_DELIVERED status for both accepted and rejected payloads, with valid
     * telling them apart. reason is added only for invalid payloads, and rx_id and data only when
     * non-empty. For example, (false, "FIELDS MISSING", null, payload) yields valid, reason and
     * data, but no rx_id.
     */
    public static void tagDelivered(boolean isValid, String reason, String requestId, String data) {
        HashMap<String, String> status = new HashMap<>();
        status.put("valid", String.valueOf(isValid));
        if (!isValid && Utils.notEmpty(reason)) {
            status.put("reason", reason);
        }
        if (Utils.notEmpty(requestId)) {
            status.put("rx_id", requestId);
        }
        if (Utils.notEmpty(data)) {
            status.put("data", data);
        }
        PushStatusModel.Builder pushStatusBuilder = new PushStatusModel.Builder();
        PushStatusModel pushStatusModel = pushStatusBuilder
                .status(PushStatusModel.PushStatusEnum.NOTIFICATION_DELIVERED)
                .statusInfo(status).build();
        ConnectPush.getInstance().notifyPushStatus(pushStatusModel);
    }

    /**
     * The int argument is used as the notification id. A SecurityException from posting is logged
     * and swallowed, so the caller carries on and still tags delivery.
     */
    private void notify(NotificationManager notificationManager,
                        int bookingId, Notification notification) {
        try {
            notificationManager.notify(bookingId, notification);
        } catch (SecurityException e) {
            OLog.e(e, "SecurityException");
        }

    }

    /**
     * Uses the same digit check as handleMessage: "1" gives 1, while null, empty or "1a" give
     * VERSION_UNDEFINED.
     */
    public static int getVersion(Map<String, String> data) {
        String versionString = data.get(VERSION);
        return (Utils.notEmpty(versionString) && TextUtils.isDigitsOnly(versionString))
                ? Integer.parseInt(versionString)
                : VERSION_UNDEFINED;
    }

    public static boolean isValidVersion(int version) {
        return version != VERSION_UNDEFINED;
    }

    /**
     * Returns null when the payload is acceptable for its version. Version 1 needs title and
     * message; every other version defers to template validation.
     */
    public static String getInvalidPayloadReason(int version, Map<String, String> data) {
        if (version == VERSION_1) {
            return getInvalidVersion1Reason(data);
        } else {
            return getInvalidReason(data);
        }

    }

    public static String getTemplate(Map<String, String> data) {
        return data.get("tver");
    }

    private static String getInvalidVersion1Reason(Map<String, String> data) {
        String title = data.get(TITLE);
        String message = data.get(MESSAGE);
        if (Utils.notEmpty(title) && Utils.notEmpty(message)) {
            return null;
        } else {
            return "Title or message empty";
        }
    }

    private static String getInvalidReason(Map<String, String> data) {
        return NotificationTemplateHandler.getInvalidReason(data.get("tver"), data);
    }

    /**
     * Matches template ids by name: t7, t8 and t9 are silent, while null, empty or any other id is
     * not.
     */
    public static boolean isSilentPush(String template) {
        if (template != null && template.length() > 0) {
            switch (template) {
                case "t7":
                case "t8":
                case "t9":
                    return true;
                default:
                    return false;
            }
        }
        return false;
    }
}
