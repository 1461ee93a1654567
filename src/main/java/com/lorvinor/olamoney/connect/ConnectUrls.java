/*
 * Holds the connect service endpoints in a static map keyed by name, built once from OlaClient's
 * base URLs when the class loads.
 */
package com.lorvinor.olamoney.connect;

import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;

import java.util.HashMap;

public class ConnectUrls {
    /**
     * Filled only in the static block; getConnectUrls hands out this same map, so a caller's put
     * or remove is seen by every other caller.
     */
    private static final HashMap<String, String> connectUrls = new HashMap<>();

    static {
        connectUrls.put("connect_event_url", OlaClient.getConnectUrlStatic());
        // Medium-priority events go out in batches of their own, to the same event service.
        connectUrls.put("connect_medium_priority_event_url", OlaClient.getConnectUrlStatic());
        connectUrls.put("connect_in_app_ack", OlaClient.getEventBaseUrl() + "/olaconnect/v3/feedback");
        connectUrls.put("connect_in_app_rules", OlaClient.getEventBaseUrl() + "/olaconnect/olacast/inapp/get_template/default");
        connectUrls.put("connect_push_ack", OlaClient.getEventBaseUrl() + "/marketing/v2/feedback/push");
        // This value ends in '?', so query parameters can follow it directly.
        connectUrls.put("connect_push_registration", OlaClient.getEventBaseUrl() + "/v3/user/update_registration?");
    }

    public static HashMap<String, String> getConnectUrls() {
        return connectUrls;
    }
}
