/*
 * Carries one connectivity flag that has no setter, so the public constructor must supply it.
 */
package com.lorvinor.olamoneyrest.core.events;

public class OMDataConnectivityEvent {
    private boolean mIsConnected;

    private OMDataConnectivityEvent() {

    }

    public OMDataConnectivityEvent(boolean isConnected) {
        this.mIsConnected = isConnected;
    }

    public boolean isConnected() {
        return mIsConnected;
    }
}
