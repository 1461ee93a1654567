package com.lorvinor.olamoneyrest.models;

/**
 * One entry of the account summary's balances: the balance type by name (cash, outstanding, ...)
 * and its amount.
 */
public class Balance {
    public String name;
    public double amount;
}
