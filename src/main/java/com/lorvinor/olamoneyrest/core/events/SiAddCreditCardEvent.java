package com.lorvinor.olamoneyrest.core.events;

/**
 * Posted by the auto-recharge setup screen when the user asks to add a new credit card; the host
 * activity then shows the add-card screen.
 */
public class SiAddCreditCardEvent {
}
