package com.lorvinor.olamoneyrest.models;

/**
 * Status of a UPI top-up: success, pending, rejected or failed.
 */
public class UPIRechargeStatus {
    public String paymentStatus;
}
