package com.lorvinor.olamoney.connect;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.lorvinor.connect.push.interfaces.IActions;
import com.lorvinor.connect.push.template.NotificationActionInfo;
import com.lorvinor.olamoney.activities.DeeplinkActivity;
import com.lorvinor.olamoney.utils.DeepLinkHelper;

import java.util.Map;

/**
 * Only the content intent is implemented. The other hooks report no action, no icon and no pending
 * intents.
 */
public class PushActionImpl implements IActions {

    @Override
    public boolean hasAction(String s) {
        return false;
    }

    @Override
    public int getIcon(String s) {
        return 0;
    }

    @Override
    public PendingIntent getPendingIntent(NotificationActionInfo notificationActionInfo) {
        return null;
    }

    @Override
    public PendingIntent getDeleteIntent(Context context, String s, String s1, String s2) {
        return null;
    }

    @Override
    public Intent getContentIntent(Context context, String deepLink, String s1) {
        Intent notificationIntent;

        // An empty or invalid deep link falls back to the app's launch intent. That intent may be
        // null if the package has no launcher activity.
        if (!TextUtils.isEmpty(deepLink) && DeepLinkHelper.isValidDeepLink(deepLink)) {
            notificationIntent = new Intent(context, DeeplinkActivity.class);
            // The deep link travels as the intent data so DeeplinkActivity can read it back.
            Uri uri = Uri.parse(deepLink);
            notificationIntent.setData(uri);
        } else {
            notificationIntent = context.getPackageManager().getLaunchIntentForPackage(context.getApplicationContext().getPackageName());
        }

        return notificationIntent;
    }

    @Override
    public void onPushMessage(Context context, String s, Map<String, String> map) {

    }

}
