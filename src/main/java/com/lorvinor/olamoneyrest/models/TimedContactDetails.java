package com.lorvinor.olamoneyrest.models;

/**
 * A contact row of the contact pickers: a recent (with the time of the last payment and its
 * operator), a phone contact, or a section header (type 1).
 */
public class TimedContactDetails {
    public int type;
    public String mContactName;
    public String mContactNumber;
    public String mThumbnailUri;
    public int mThumbnailImageResId;
    public String mTimeString;
    public String mOperatorId;
}
