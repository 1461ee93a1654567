package com.lorvinor.connect.inapp.models;

import com.google.gson.annotations.SerializedName;

/**
 * A live window of a campaign. Both bounds are epoch milliseconds sent as strings.
 */
public class Validity {
    @SerializedName("from")
    private String from;
    @SerializedName("to")
    private String to;

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }
}
