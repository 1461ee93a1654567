/*
 * Holds a request id, URL, HTTP method, a byte-array payload and a flag for whether those bytes
 * are compressed, all set in the constructor.
 */
package com.lorvinor.batcher.models;

public class BatchedObject {

    String requestId;
    String url;
    String method;
    byte[] data;
    boolean isCompressed;


    public BatchedObject(String requestId, String url, String method, byte[] data, boolean isCompressed) {
        this.requestId = requestId;
        this.url = url;
        this.method = method;
        this.data = data;
        this.isCompressed = isCompressed;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getUrl() {
        return url;
    }

    public String getMethod() {
        return method;
    }

    /**
     * Returns the array this object holds, so writes through it show up here.
     */
    public byte[] getData() {
        return data;
    }

    public boolean isCompressed() {
        return isCompressed;
    }
}
