/*
 * Empty marker type with no fields; only its class carries meaning.
 */
package com.lorvinor.olamoney.events;

public class ChangePasswordInitiateEvent {
}
