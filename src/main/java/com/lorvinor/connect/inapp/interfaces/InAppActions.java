package com.lorvinor.connect.inapp.interfaces;

import android.content.Context;

/**
 * Set by the host through ConnectInApp.setInAppActions; receives the CTA URL of a tapped in-app
 * button.
 */
public interface InAppActions {
    void handleInAppClick(Context context, String uri);
}
