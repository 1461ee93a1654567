package com.lorvinor.olamoneyrest.core.events;

/**
 * Posted by add money once its token refresh is done; the host activity initiates Juspay on it.
 */
public class InitJuspayEvent {
}
