/*
 * Keys that initUrls looks up in the URL map given to ConnectEvent.
 */
package com.lorvinor.connect.event;

public class ConnectEventUrlKeys {

    public static final String CONNECT_EVENT_URL = "connect_event_url";
    public static final String CONNECT_MEDIUM_PRIORITY_EVENT_URL = "connect_medium_priority_event_url";
}
