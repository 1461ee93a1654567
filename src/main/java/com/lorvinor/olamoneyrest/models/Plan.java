package com.lorvinor.olamoneyrest.models;

/**
 * One recharge plan of an operator. The amount, validity and talk time come as text and are
 * parsed where they are shown.
 */
public class Plan {
    public String planName;
    public String rechargeDescription;
    public String rechargeAmount;
    public String validity;
    public String talkTime;
}
