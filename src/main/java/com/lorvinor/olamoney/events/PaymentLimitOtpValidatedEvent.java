package com.lorvinor.olamoney.events;

import com.lorvinor.olamoneyrest.models.responses.PaymentLimitsResponse;

/**
 * Pairs the limit type with the response; both fields are public and mutable.
 */
public class PaymentLimitOtpValidatedEvent {

    /**Represents type of request MONTHLY/PER_DAY*/
    public int type;

    /**To hold payment limit response of user*/
    public PaymentLimitsResponse paymentLimits;

    public PaymentLimitOtpValidatedEvent(int type,PaymentLimitsResponse paymentLimits) {
        this.type = type;
        this.paymentLimits = paymentLimits;
    }
}
