package com.lorvinor.connect.inapp.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A campaign trigger: the event name and the attribute conditions that must all hold.
 */
public class Trigger {
    @SerializedName("event")
    private String event;
    @SerializedName("attributes")
    private ArrayList<Attribute> attributes;

    public String getEvent() {
        return event;
    }

    public ArrayList<Attribute> getAttributes() {
        return attributes;
    }
}
