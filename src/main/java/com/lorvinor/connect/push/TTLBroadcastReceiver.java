package com.lorvinor.connect.push;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Fired by the alarm PushHandler sets for a notification with a TTL; removes that notification,
 * whose id comes under "nId".
 */
public class TTLBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        int notificationId = intent.getIntExtra(PushHandler.NOTIFICATION_ID, NotificationTemplateHandler.DEFAULT_NOTIF_ID);
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId);
    }
}
