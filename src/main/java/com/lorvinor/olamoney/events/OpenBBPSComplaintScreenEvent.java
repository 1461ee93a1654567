package com.lorvinor.olamoney.events;

/**
 * Represents the event to open the BBPS complaint screen
 */
public class OpenBBPSComplaintScreenEvent {
}
