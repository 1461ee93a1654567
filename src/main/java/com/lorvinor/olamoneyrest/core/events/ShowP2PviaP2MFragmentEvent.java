package com.lorvinor.olamoneyrest.core.events;

/**
 * Asks the pay screen to move to its mobile number tab.
 */
public class ShowP2PviaP2MFragmentEvent {
}
