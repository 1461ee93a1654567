/*
 * Declares how analytics events are recorded: an event name, optional string attributes, a flag
 * tied to debug snackbars, and an optional networkTabs string.
 */
package com.lorvinor.olamoneyrest.interfaces;

import java.util.Map;

public interface AnalyticsInterface {

    void tagEvent(String eventName, Map<String, String> attributes, boolean showSnackbarOnDebug);

    void tagEvent(String eventName, Map<String, String> attributes, boolean showSnackbarOnDebug, String networkTabs);

    void tagEvent(String eventName, boolean showSnackbarOnDebug);

    void tagEvent(String eventName, boolean showSnackbarOnDebug, String networkTabs);
}
