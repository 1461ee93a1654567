/*
 * Copies four long credit values out of OMAttributes: the balance from outBalance, the limit, the
 * billing cycle and the start date.
 */
package com.lorvinor.olamoneyrest.core.events;

import com.lorvinor.olamoneyrest.models.OMAttributes;

public class OmCreditAcceptedEvent {
    public long creditBalance;
    public long creditLimit;
    public long billingCycle;
    public long startDate;

    public OmCreditAcceptedEvent(OMAttributes omAttributes) {
        // A null argument leaves all four fields at their default of 0.
        if (null != omAttributes) {
            creditBalance = omAttributes.outBalance;
            creditLimit = omAttributes.creditLimit;
            billingCycle = omAttributes.billingCycle;
            startDate = omAttributes.startDate;
        }
    }
}
