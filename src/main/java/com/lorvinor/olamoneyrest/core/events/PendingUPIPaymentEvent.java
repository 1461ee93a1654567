/*
 * Holds a transaction id with a polling duration and interval, stored unchanged as longs; no unit
 * is fixed here.
 */
package com.lorvinor.olamoneyrest.core.events;

public class PendingUPIPaymentEvent {
    public String transactionId;
    public long pollingDuration;
    public long pollingInterval;

    public PendingUPIPaymentEvent(String transactionId, long duration, long interval) {
        this.transactionId = transactionId;
        this.pollingDuration = duration;
        this.pollingInterval = interval;
    }
}
