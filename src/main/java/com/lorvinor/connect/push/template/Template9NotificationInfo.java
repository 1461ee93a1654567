package com.lorvinor.connect.push.template;

import android.content.Context;

import com.lorvinor.connect.push.interfaces.UpdateNotificationCallback;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * t9 is a silent push carrying a message type.
 * PushHandler acknowledges it and tags it delivered, but never posts a notification.
 */
public class Template9NotificationInfo extends NotificationInfo {

    public Template9NotificationInfo(Map<String, String> data, Context context, WeakReference<UpdateNotificationCallback> notificationCallback) {
        super(data, context, notificationCallback);
        mIsSilent = true;
    }
}
