/*
 * Holds the values for a coupon verification, set through one of two constructors. userId and
 * binNumber are set by neither constructor and stay null unless assigned directly.
 */
package com.lorvinor.olamoneyrest.models;

public class VerifyCouponBody {

    public String operator;
    public String leadSource;
    public double amount;
    public String deviceModel;
    public String userId;
    public String transactionType;
    public String merchantId;
    public String servicePaymentType;
    public String binNumber;

    public VerifyCouponBody(double amount, String transactionType, String merchantId, String leadSource, String deviceModel) {
        this.amount = amount;
        this.transactionType = transactionType;
        this.merchantId = merchantId;
        this.leadSource = leadSource;
        this.deviceModel = deviceModel;
    }

    /**
     * transactionType is the fifth argument here but the second in the other constructor, so check
     * the argument order when switching between them. serviceType and operatorId fill
     * servicePaymentType and operator.
     */
    public VerifyCouponBody(double amount, String merchantId, String leadSource, String deviceModel, String transactionType, String serviceType, String operatorId) {
        this.amount = amount;
        this.merchantId = merchantId;
        this.leadSource = leadSource;
        this.deviceModel = deviceModel;
        this.transactionType = transactionType;
        servicePaymentType = serviceType;
        operator = operatorId;
    }

}
