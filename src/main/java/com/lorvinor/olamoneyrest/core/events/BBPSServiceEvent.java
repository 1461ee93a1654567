package com.lorvinor.olamoneyrest.core.events;

/**
 * Posted by the dashboard's BBPS tile outside the bottom navigation flow. OlaMoneyActivity shows
 * the services grid on it.
 */
public class BBPSServiceEvent {
}
