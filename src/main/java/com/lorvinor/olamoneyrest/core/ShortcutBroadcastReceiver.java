package com.lorvinor.olamoneyrest.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorvinor.olamoneyrest.utils.EventTagger;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;

/**
 * Callback of the pinned "#olamoney" shortcut request made from the dashboard. The launcher sends
 * it only once the user has confirmed the pin.
 */
public class ShortcutBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        OMSessionInfo omSessionInfo = OMSessionInfo.getInstance();
        omSessionInfo.setOmShortcutPinnedOrDismissed(true);
        EventTagger.tagShortcutAddConfirmed(omSessionInfo.getOMShortcutDismissCount(),
                omSessionInfo.getOMShortcutCloseCount());
    }
}
