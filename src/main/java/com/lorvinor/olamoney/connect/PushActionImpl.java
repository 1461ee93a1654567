package com.lorvinor.olamoney.connect;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.lorvinor.connect.inapp.interfaces.InAppActions;
import com.lorvinor.connect.push.interfaces.IActions;
import com.lorvinor.connect.push.template.NotificationActionInfo;
import com.lorvinor.olamoney.activities.DeeplinkActivity;
import com.lorvinor.olamoney.utils.DeepLinkHelper;

import java.util.Map;

/**
 * Only the content intent is implemented. The other hooks report no action, no icon and no pending
 * intents. An in-app button's link opens through the same content intent.
 */
public class PushActionImpl implements IActions, InAppActions {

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

    /**
     * A button without a link only closes its campaign. The context may be the application's, so
     * the link starts a task of its own.
     */
    @Override
    public void handleInAppClick(Context context, String uri) {
        if (!TextUtils.isEmpty(uri)) {
            context.startActivity(getContentIntent(context, uri, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    @Override
    public void onPushMessage(Context context, String s, Map<String, String> map) {

    }

}
