/*
 * Status of one complaint by id, with image paths and two lists of name-value pairs, a detailed
 * one and a short one.
 */
package com.lorvinor.olamoneyrest.models.responses;

import java.util.List;

public class ComplaintStatusResponse {

    public String complaintId;

    public String complaintStatus;

    /**
     * Epoch milliseconds.
     */
    public long createdAt;

    public String imagePath;

    public String imagesBasePath;

    public List<KeyValue> detailedKeys;

    public List<KeyValue> shortKeys;

    public static class KeyValue {
        public String name;
        public String value;
    }
}
