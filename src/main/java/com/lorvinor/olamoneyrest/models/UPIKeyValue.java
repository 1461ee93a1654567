package com.lorvinor.olamoneyrest.models;

/**
 * A saved UPI id (virtual payment address) of the user.
 */
public class UPIKeyValue {
    public String vpa;
}
