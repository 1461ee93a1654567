package com.lorvinor.connect.push.template;

import android.content.Context;

import com.lorvinor.connect.push.interfaces.UpdateNotificationCallback;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * t8 is a silent push carrying a trip state (bId and state).
 * PushHandler acknowledges it and tags it delivered, but never posts a notification.
 */
public class Template8NotificationInfo extends NotificationInfo {

    public Template8NotificationInfo(Map<String, String> data, Context context, WeakReference<UpdateNotificationCallback> notificationCallback) {
        super(data, context, notificationCallback);
        mIsSilent = true;
    }
}
