/*
 * Starts the Activity a DeepLink describes, after adding the common deep-link extra. A null
 * context or link, a null intent, or an action other than LAUNCH_ACTIVITY starts nothing.
 */
package com.lorvinor.olamoney.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.lorvinor.olamoney.models.DeepLink;
import com.lorvinor.olamoneyrest.utils.OlaLog;

public class DeepLinkHandler {

    private static final String TAG = DeepLinkHandler.class.getSimpleName();

    public void launch(Context context, DeepLink deepLink) {
        if (deepLink != null && context != null) {
            // getIntent runs before the action is checked, so the intent is built even when it is
            // not launched.
            Intent intent = deepLink.getIntent();
            if (deepLink.getAction() == DeepLink.ACTION.LAUNCH_ACTIVITY) {
                startActivity(context, deepLink.addCommonExtras(intent));
            }
        }
    }

    private void startActivity(Context context, Intent intent) {
        if (intent == null) return;
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            OlaLog.e(TAG, "", ex);
        }
    }

}
