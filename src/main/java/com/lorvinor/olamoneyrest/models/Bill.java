package com.lorvinor.olamoneyrest.models;

/**
 * An external merchant's debit bill, read from the JSON the merchant passes in. The accessToken
 * identifies the merchant.
 */
public class Bill {
    public String command;
    public String accessToken;
    public String uniqueId;
    public String hash;
    public String currency;
    public String notificationUrl;
    public double amount;
}
