/*
 * Pairs an event name with its string attributes. Both are set in the constructor and only read
 * after that, and the map is kept as the caller's reference.
 */
package com.lorvinor.connect.inapp.models;

import java.util.Map;

public class EventObject {
    private String event;
    private Map<String,String> attributes;
    public EventObject(String event, Map<String,String> attributes) {
        this.event = event;
        this.attributes = attributes;
    }
    public String getEvent() {
        return event;
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }
}
