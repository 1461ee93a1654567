/*
 * Adds two more text lines and a divider to the content-image notification, using a layout with
 * room for them. init is extended to read tx4 and tx5. setExpandedView writes into the view tree
 * the parent already attached as bigContentView, then reveals the divider and the extended text
 * block that the parent hid.
 */
package com.lorvinor.connect.push.template;

import android.app.Notification;
import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import com.lorvinor.connect.R;
import com.lorvinor.connect.push.interfaces.UpdateNotificationCallback;

import java.lang.ref.WeakReference;
import java.util.Map;

public class Template4NotificationInfo extends Template3NotificationInfo {
    String mDisplayText4;
    String mDisplayText5;

    public Template4NotificationInfo(Map<String, String> data, Context context, WeakReference<UpdateNotificationCallback> notificationCallback) {
        super(data, context, notificationCallback);
    }

    @Override
    protected void init(Map<String, String> data) {
        super.init(data);
        mDisplayText4 = data.get("tx4");
        mDisplayText5 = data.get("tx5");
    }

    @Override
    protected void setExpandedView(Notification notification) {
        super.setExpandedView(notification);
        // These calls write into the views the parent attached, so the parent's setExpandedView
        // must run first.
        RemoteViews remoteViews = notification.bigContentView;
        remoteViews.setTextViewText(R.id.displayTextView4, mDisplayText4);
        remoteViews.setTextViewText(R.id.displayTextView5, mDisplayText5);

        remoteViews.setViewVisibility(R.id.line_view, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.extended_display_text_layout, View.VISIBLE);
    }

    @Override
    protected int getExpandedLayoutId() {
        return R.layout.live_notification_expanded_t4;
    }

}
