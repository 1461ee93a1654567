package com.lorvinor.connect.inapp.interfaces;

import android.net.Uri;

/**
 * Receives the deep link of a silent in-app campaign, on the UI thread.
 */
public interface SilentInAppListener {
    void onSilentInApp(Uri uri);
}
