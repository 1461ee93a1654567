/*
 * Holds one notification action parsed from a template push: its text, label and data values, plus
 * the booking id, receipt id, app data, notification id and auto-cancel setting copied from the
 * owning notification, so the action's PendingIntent can be built from this object alone.
 */
package com.lorvinor.connect.push.template;

import android.content.Context;

public class NotificationActionInfo {

    public Context mContext;
    public String mText;
    public String mLabel;
    public String mData;
    public String mBookingId;
    public int mNotificationId;
    public boolean mIsAutoCancel;
    public String mAppData;
    public String mRxId;


    /**
     * Note the argument order: isAutoCancel comes before notificationId, and rxId before appData.
     */
    public NotificationActionInfo(Context context, String text, String label, String data,
                                  String bookingId, boolean isAutoCancel, int notificationId,String rxId,String appData) {
        mContext = context;
        mText = text;
        mLabel = label;
        mData = data;
        mBookingId = bookingId;
        mIsAutoCancel = isAutoCancel;
        mNotificationId = notificationId;
        mAppData = appData;
        mRxId = rxId;
    }

    public String getText() {
        return mText;
    }

    public String getLabel() {
        return mLabel;
    }

    public String getData() {
        return mData;
    }

    public String getmAppData() {
        return mAppData;
    }
}
