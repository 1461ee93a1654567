package com.lorvinor.olamoneyrest.core.events;

/**
 * Asks the host screen to show the contact picker again.
 */
public class ShowContactFragmentEvent {
}
