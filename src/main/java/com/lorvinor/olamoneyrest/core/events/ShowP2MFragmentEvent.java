package com.lorvinor.olamoneyrest.core.events;

/**
 * Asks the pay screen to show the merchant code entry in place of the QR scanner.
 */
public class ShowP2MFragmentEvent {
}
