/*
 * Holds target, threshold and end date as longs. The empty constructor leaves all three at 0.
 */
package com.lorvinor.olamoneyrest.core.events;

public class SiOnboardContinueEvent {
    public long mTarget;
    public long mThreshold;
    public long mEndDate;

    public SiOnboardContinueEvent() {

    }

    /**
     * Threshold comes before target here, the reverse of the order the fields are declared in.
     */
    public SiOnboardContinueEvent(long threshold,
                                  long target,
                                  long endDate) {
        this.mThreshold = threshold;
        this.mTarget = target;
        this.mEndDate = endDate;
    }
}
