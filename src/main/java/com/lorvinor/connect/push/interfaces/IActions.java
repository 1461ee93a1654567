/*
 * Declares what the host app supplies to the push code: delete, content and per-action intents,
 * icons and availability for action types, and a hook that receives incoming push data with its
 * source.
 */
package com.lorvinor.connect.push.interfaces;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.lorvinor.connect.push.template.NotificationActionInfo;

import java.util.Map;

public interface IActions {
    /**
     * PushHandler passes null data for version 1 pushes.
     */
    PendingIntent getDeleteIntent(Context context, String requestId, String bookingId, String data);

    Intent getContentIntent(Context context, String deepLink, String data);

    PendingIntent getPendingIntent(NotificationActionInfo actionInfo);

    int getIcon(String actionType);

    boolean hasAction(String actionType);

    void onPushMessage(Context context, String source, Map<String, String> data);
}
