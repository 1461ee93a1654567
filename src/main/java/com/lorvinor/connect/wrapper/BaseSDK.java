package com.lorvinor.connect.wrapper;

import android.content.Context;

import com.lorvinor.networkinterface.INetwork;

import java.util.Map;

/**
 * Base of the Connect SDKs that ConnectWrapper holds. addSDK calls initUrls, then provideResources;
 * tagged events, refresh and clear are then passed to every SDK. An SDK overrides only the calls it
 * acts on.
 */
public abstract class BaseSDK {

    /**
     * url is the caller's URL for this event, or null for the SDK's own.
     */
    public void tagEvent(String eventName, Map<String, String> attributes, boolean isToTagEventImmediately, String url) {
    }

    /**
     * Reads the SDK's URLs from the key-to-URL map given to ConnectWrapper.init.
     */
    public abstract void initUrls(Context context, Map<String, String> keyUrlMap);

    public abstract void provideResources(Context context, INetwork network);

    public void refresh() {
    }

    public void clear() {
    }
}
