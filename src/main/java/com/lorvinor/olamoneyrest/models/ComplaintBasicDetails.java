package com.lorvinor.olamoneyrest.models;

import java.util.Date;

/**
 * One of the user's recent BBPS complaints, as listed for tracking.
 */
public class ComplaintBasicDetails {
    public String complaintId;
    public String complaintType;
    public String complaintStatus;
    public String uniqueBillId;
    public String transactionHeader;
    public String baseImagePath;
    public String imagePath;
    private long createdAt;

    /**
     * createdAt is in epoch milliseconds.
     */
    public Date getCreatedDate() {
        return new Date(createdAt);
    }
}
