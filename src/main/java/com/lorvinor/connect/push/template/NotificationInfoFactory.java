/*
 * Chooses the NotificationInfo subtype for a payload from its tver key: t2 to t10 and t18 each
 * have their own class, and any other value, or a missing key, gets the base class. When tver is
 * present, app_data is copied onto the result after construction, which is why the factory needs
 * package access to mAppData.
 */
package com.lorvinor.connect.push.template;

import android.content.Context;

import com.lorvinor.connect.push.interfaces.UpdateNotificationCallback;

import java.lang.ref.WeakReference;
import java.util.Map;

public class NotificationInfoFactory {

    public static NotificationInfo createNotificationInfo(Map<String, String> data, Context context, WeakReference<UpdateNotificationCallback> updateNotificationCallback) {
        NotificationInfo notificationInfo = null;
        String tag = data.get("tver");
        // Without tver, no subtype is chosen and app_data is never read.
        if (tag != null) {
            switch (tag) {
                case "t2":
                    notificationInfo = new Template2NotificationInfo(data, context, updateNotificationCallback);
                    break;
                case "t3":
                    notificationInfo = new Template3NotificationInfo(data, context, updateNotificationCallback);
                    break;
                case "t4":
                    notificationInfo = new Template4NotificationInfo(data, context, updateNotificationCallback);
                    break;
                case "t5":
                    notificationInfo = new Template5NotificationInfo(data, context, updateNotificationCallback);
                    break;
                case "t6":
                    notificationInfo = new Template6NotificationInfo(data, context, updateNotificationCallback);
                    break;
                case "t7":
                    notificationInfo = new Template7NotificationInfo(data, context, updateNotificationCallback);
                    break;
                case "t8":
                    notificationInfo = new Template8NotificationInfo(data, context, updateNotificationCallback);
                    break;
                case "t9":
                    notificationInfo = new Template9NotificationInfo(data, context, updateNotificationCallback);
                    break;
                case "t10":
                    notificationInfo = new Template10NotificationInfo(data, context, updateNotificationCallback);
                    break;
                case "t18":
                    // Template 18 receives the callback object read from the weak reference at
                    // this moment, rather than the reference itself.
                    notificationInfo = new Template18NotificationInfo(data, context, updateNotificationCallback.get());
                    break;
                default:
                    notificationInfo = new NotificationInfo(data, context, updateNotificationCallback);
                    break;
            }
            // Applied only when the key exists, so an absent app_data leaves whatever the
            // constructor set.
            if (data.containsKey("app_data"))
                notificationInfo.mAppData = data.get("app_data");
        } else {
            notificationInfo = new NotificationInfo(data, context, updateNotificationCallback);
        }
        return notificationInfo;
    }
}
