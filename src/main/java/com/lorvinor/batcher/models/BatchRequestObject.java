/*
 * Holds one request waiting to be batched: the target URL, the HTTP method, the payload string,
 * and flags for immediate sending, medium priority, compression and OM events. The constructor
 * sets every field except status, and the getters only read them.
 */
package com.lorvinor.batcher.models;

import com.lorvinor.batcher.Batcher;

public class BatchRequestObject {

    String url;
    String method;
    String data;
    boolean isImmediate;
    /**
     * Each new request starts with the status code of Batcher.Status.NEW; nothing in this class
     * changes it.
     */
    int status = Batcher.Status.NEW.getStatus();
    boolean isMedium;
    boolean isCompressed;
    boolean isOmEvent;

    public BatchRequestObject(String url, String method, String data, boolean batchImmediately, boolean isMediumPremium,
                              boolean isCompressed, boolean isOmEvent) {
        this.url = url;
        this.method = method;
        this.data = data;
        isImmediate = batchImmediately;
        isMedium = isMediumPremium;
        this.isCompressed = isCompressed;
        this.isOmEvent = isOmEvent;
    }

    public String getUrl() {
        return url;
    }

    public String getMethod() {
        return method;
    }

    public String getData() {
        return data;
    }

    public boolean isImmediate() {
        return isImmediate;
    }

    public boolean isMedium() {
        return isMedium;
    }

    public boolean isCompressed() {
        return isCompressed;
    }

    public int getStatus() {
        return status;
    }

    public boolean isOmEvent() {
        return isOmEvent;
    }
}
