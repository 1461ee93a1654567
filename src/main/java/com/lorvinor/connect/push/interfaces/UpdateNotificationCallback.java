package com.lorvinor.connect.push.interfaces;

import com.lorvinor.connect.push.template.NotificationInfo;

/**
 * Called by a template that waited for its images, once they have arrived, to post the
 * notification.
 */
public interface UpdateNotificationCallback {
    void updateNotificationWithImage(NotificationInfo notificationInfo);
}
