package com.lorvinor.olamoneyrest.models;

/**
 * How often, and when last, an interruption's page was shown on this device.
 */
public class InterruptionStatus {
    public int currentShowCount;
    public long lastShownTime;

    /**
     * True while the page has been shown fewer than maxShowCount times and at least showInterval
     * ms have passed since it was last shown.
     */
    public boolean satisfies(Interruption interruption) {
        return currentShowCount < interruption.maxShowCount
                && System.currentTimeMillis() - lastShownTime >= interruption.showInterval;
    }
}
