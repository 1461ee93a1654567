package com.lorvinor.olamoneyrest.models;

/**
 * Body of a balance subscription call: the balance type and the action taken on it.
 */
public class OlaSelectSubscriptionBody {
    public String balanceType;
    public String action;

    public OlaSelectSubscriptionBody(String balanceType, String action) {
        this.balanceType = balanceType;
        this.action = action;
    }
}
