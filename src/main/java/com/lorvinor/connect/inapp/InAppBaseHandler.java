package com.lorvinor.connect.inapp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lorvinor.connect.inapp.models.EventObject;

/**
 * Runs ConnectInApp's event checks and rules refreshes on its background looper. A failed rules
 * fetch is retried after a delay that doubles each time, at most MAX_RETRIES times.
 */
public class InAppBaseHandler extends Handler {
    public static final int CHECK_QUALIFICATION = 1;
    public static final int REFRESH_RULES = 2;

    private static final int MAX_RETRIES = 5;
    private static final long FIRST_RETRY_DELAY_MS = 30 * 1000L;

    private final ConnectInApp mConnectInApp;
    private int mRetryCount = 0;

    public InAppBaseHandler(Looper looper, ConnectInApp connectInApp, Context context) {
        super(looper);
        mConnectInApp = connectInApp;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case CHECK_QUALIFICATION:
                mConnectInApp.checkQualification((EventObject) msg.obj);
                break;
            case REFRESH_RULES:
                mConnectInApp.refresh();
                break;
        }
    }

    /**
     * Schedules the next rules fetch: 30 s, then 60 s, 120 s, ... until the retries run out.
     */
    public void backoff() {
        if (mRetryCount < MAX_RETRIES) {
            long delay = FIRST_RETRY_DELAY_MS << mRetryCount;
            mRetryCount++;
            sendEmptyMessageDelayed(REFRESH_RULES, delay);
        }
    }
}
