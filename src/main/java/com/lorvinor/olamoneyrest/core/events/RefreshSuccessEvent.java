package com.lorvinor.olamoneyrest.core.events;

/**
 * Posted on the EventBus once the access token has been refreshed, so screens can repeat the calls
 * that failed with 401.
 */
public class RefreshSuccessEvent {
}
