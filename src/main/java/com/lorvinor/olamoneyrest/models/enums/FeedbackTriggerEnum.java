package com.lorvinor.olamoneyrest.models.enums;

/**
 * Trigger actions for the feedback ask; the name is sent as the triggerAction query value.
 */
public enum FeedbackTriggerEnum {
    P2P,
    P2M_OM,
    SP_TXN
}
