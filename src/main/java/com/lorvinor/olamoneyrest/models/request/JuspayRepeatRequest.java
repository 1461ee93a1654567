package com.lorvinor.olamoneyrest.models.request;

/**
 * Body of a repeat top-up: a UPI repeat carries the vpa, any other mode the card token and cvv.
 */
public class JuspayRepeatRequest {
    public double amount;
    public String paymentMethod;
    public String paymentMethodType;
    public String usecase;
    public String vpa;
    public String cardToken;
    public String cvv;
}
