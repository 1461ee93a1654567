/*
 * Wraps the payment tokens as one array field.
 */
package com.lorvinor.olamoneyrest.models.responses;

import com.lorvinor.olamoneyrest.models.PaymentToken;

public class PaymentTokensResponse {

    public PaymentToken[] tokens;
}
