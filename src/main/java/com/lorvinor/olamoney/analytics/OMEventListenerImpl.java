/*
 * Implements AnalyticsInterface by passing each of its four tagEvent calls on to EventsManager
 * with the same arguments; the two calls without a category pass null. The constructor is private,
 * so instances come only from newInstance, and they hold no state.
 */
package com.lorvinor.olamoney.analytics;

import com.lorvinor.olamoneyrest.interfaces.AnalyticsInterface;

import java.util.Map;

public class OMEventListenerImpl implements AnalyticsInterface {
    private OMEventListenerImpl() {
    }

    public static OMEventListenerImpl newInstance() {
        return new OMEventListenerImpl();
    }

    @Override
    public void tagEvent(String eventName, boolean isPriority) {
        EventsManager.tagEvent(eventName, isPriority, null);
    }

    @Override
    public void tagEvent(String eventName, boolean isPriority, String eventCategory) {
        EventsManager.tagEvent(eventName, isPriority, eventCategory);
    }

    @Override
    public void tagEvent(String eventName, Map<String, String> attributes, boolean isPriority) {
        EventsManager.tagEvent(eventName, attributes, isPriority, null);
    }

    @Override
    public void tagEvent(String eventName, Map<String, String> attributes, boolean isPriority, String eventCategory) {
        EventsManager.tagEvent(eventName, attributes, isPriority, eventCategory);
    }
}
