package com.lorvinor.olamoneyrest.models.request;

import java.util.HashMap;

/**
 * Body of the bill for a repayment or a credit clearance. billType is "outstanding" with no
 * debit bill and "direct" with one.
 */
public class BillForRepaymentRequest {
    public HashMap<String, Object> debitBill;
    public double amount;
    public String promoCode;
    public String prodInfo;
    public String billType;
    public String channel;
    public String context;
    public String usecase;

    public BillForRepaymentRequest(HashMap<String, Object> debitBill, double amount, String promoCode,
                                   String prodInfo, String billType) {
        this.debitBill = debitBill;
        this.amount = amount;
        this.promoCode = promoCode;
        this.prodInfo = prodInfo;
        this.billType = billType;
    }
}
