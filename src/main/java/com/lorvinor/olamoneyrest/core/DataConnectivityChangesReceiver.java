package com.lorvinor.olamoneyrest.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorvinor.olamoneyrest.core.events.OMDataConnectivityEvent;
import com.lorvinor.olamoneyrest.utils.Utils;

import de.greenrobot.event.EventBus;

/**
 * Registered by OMSessionInfo for CONNECTIVITY_ACTION. Posts a sticky OMDataConnectivityEvent
 * only when the state differs from the last one seen, starting from the state at registration.
 */
public class DataConnectivityChangesReceiver extends BroadcastReceiver {

    private boolean mIsConnected;

    public DataConnectivityChangesReceiver(boolean isConnected) {
        mIsConnected = isConnected;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isConnected = Utils.hasDataConnectivity(context);
        if (isConnected != mIsConnected) {
            mIsConnected = isConnected;
            EventBus.getDefault().postSticky(new OMDataConnectivityEvent(isConnected));
        }
    }
}
