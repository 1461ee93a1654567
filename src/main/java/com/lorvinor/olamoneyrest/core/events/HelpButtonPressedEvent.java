/*
 * Carries one name, stored in mOperatorName from the businessName argument.
 */
package com.lorvinor.olamoneyrest.core.events;

public class HelpButtonPressedEvent {

    public String mOperatorName;

    public HelpButtonPressedEvent(String businessName) {
        this.mOperatorName = businessName;
    }
}
