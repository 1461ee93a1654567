/*
 * Carries one operator name string, stored in a public mutable field.
 */
package com.lorvinor.olamoney.events;

public class HelpButtonPressedEvent {
    public String mOperatorName;
    public HelpButtonPressedEvent(String operatorName) {
        this.mOperatorName = operatorName;
    }
}
