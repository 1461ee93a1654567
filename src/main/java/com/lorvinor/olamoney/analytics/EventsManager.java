/*
 * Sends analytics events to ConnectWrapper after adding standard attributes. Each name-only or
 * map-only tagEvent overload ends in the four-argument map version, which stamps the session id,
 * tenant and a fixed app version onto the map and then picks the priority or normal ConnectWrapper
 * call. tagApiFailiure instead builds its map with getCommonAttribute, which reads user, session
 * and device data from OMSessionInfo, OlaClient and Build, and then adds the error details. No
 * method keeps state of its own.
 */
package com.lorvinor.olamoney.analytics;

import android.content.Context;
import android.os.Build;

import com.lorvinor.connect.wrapper.ConnectWrapper;
import com.lorvinor.olamoney.OlaMoneyApplication;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;

import java.util.HashMap;
import java.util.Map;

public class EventsManager {
    private static final String TENANT = "tenant";

    public static void tagEvent(String eventName) {
        tagEvent(eventName, false, null);
    }

    /**
     * A null name returns here before any attribute map is built or filled.
     */
    public static void tagEvent(String eventName, boolean isPriority, String eventCategory) {
        if (eventName != null) {
            tagEvent(eventName, null, isPriority, eventCategory);
        }
    }

    public static void tagEvent(String eventName, Map<String, String> attributes) {
        tagEvent(eventName, attributes, false, null);
    }

    /**
     * The caller's map is changed in place: the three puts replace any caller entries with those
     * keys, and the added entries stay in the map after return. With a null name the entries are
     * still added but nothing is sent.
     */
    public static void tagEvent(String eventName, Map<String, String> attributes, boolean isPriority, String eventCategory) {
        if (attributes == null) {
            attributes = new HashMap<>();
        }
        attributes.put("X-SESSION-ID", OlaMoneyApplication.getSessionId());
        attributes.put(TENANT, "OMAPP");
        attributes.put("app_version", "2.4.5");
        if (eventName != null) {
            if (isPriority) {
                ConnectWrapper.tagPriorityEvent(eventName, attributes, eventCategory);
            } else {
                ConnectWrapper.tagEvent(eventName, attributes, eventCategory);
            }
        }
    }

    /**
     * The map comes fresh from getCommonAttribute, and "error" and "requestURL" are put after it
     * is built, so they are the final values. A null name still runs getCommonAttribute but sends
     * nothing.
     */
    public static void tagApiFailiure(String eventName, String requestUrl, String error, Context context, String flowId, boolean isPriority, String eventCategory) {
        Map<String, String> commonAttribute = getCommonAttribute(context, flowId);
        commonAttribute.put("error", error);
        commonAttribute.put("requestURL", requestUrl);
        if (eventName != null) {
            if (isPriority) {
                ConnectWrapper.tagPriorityEvent(eventName, commonAttribute, eventCategory);
            } else {
                ConnectWrapper.tagEvent(eventName, commonAttribute, eventCategory);
            }
        }
    }

    public static Map<String, String> getCommonAttribute(Context context, String flowId) {
        Map<String, String> attributes = new HashMap<>();
        OMSessionInfo sessionInfo = OMSessionInfo.getInstance();
        OlaClient olaClient = OlaClient.getInstance(context);
        olaClient.getFlowId(flowId);
        String sessionId = olaClient.getSessionId();
        String userId = sessionInfo.getUserId();
        // A null user id becomes "" so user_id never maps to null; flow_id, in contrast, is stored
        // exactly as passed and may be null.
        if (userId == null) {
            userId = "";
        }
        attributes.put("user_id", userId);
        attributes.put("flow_id", flowId);
        if (sessionId == null) {
            sessionId = "";
        }
        attributes.put("session_id", sessionId);
        attributes.put("user_device_model", Build.MODEL);
        attributes.put("device_os", "Android");
        attributes.put("device_os_version", String.valueOf(Build.VERSION.RELEASE));
        attributes.put("app_version", sessionInfo.getAppVersionName());
        // The tenant depends on the host app flag here, while tagEvent always writes "OMAPP".
        if (sessionInfo.isThisCabsApp()) {
            attributes.put(TENANT, "CABSAPP");
        } else {
            attributes.put(TENANT, "OMAPP");
        }
        return attributes;
    }

    /**
     * HashMap accepts null values, so a null label, count, value or description stays in the map
     * as a key with a null value. For example, count 3L becomes "3" and value 2.5 becomes "2.5".
     */
    public static void tagEvent(String eventName, String label, Long count, Double value, String description, boolean isPriority, String eventCategory) {
        Map<String, String> attributes = new HashMap<>();
        attributes.put("label", label);
        attributes.put("count", count == null ? null : String.valueOf(count));
        attributes.put("value", value == null ? null : String.valueOf(value));
        attributes.put("description", description);
        tagEvent(eventName, attributes, isPriority, eventCategory);
    }
}
