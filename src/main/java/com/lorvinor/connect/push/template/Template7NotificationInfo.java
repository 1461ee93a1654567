package com.lorvinor.connect.push.template;

import android.content.Context;

import com.lorvinor.connect.push.interfaces.UpdateNotificationCallback;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * t7 is a silent push (payload: tver and rId only).
 * PushHandler acknowledges it and tags it delivered, but never posts a notification.
 */
public class Template7NotificationInfo extends NotificationInfo {

    public Template7NotificationInfo(Map<String, String> data, Context context, WeakReference<UpdateNotificationCallback> notificationCallback) {
        super(data, context, notificationCallback);
        mIsSilent = true;
    }
}
