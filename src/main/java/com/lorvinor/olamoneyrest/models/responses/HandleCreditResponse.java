package com.lorvinor.olamoneyrest.models.responses;

import java.util.HashMap;

public class HandleCreditResponse {

    /**
     * "JusPay" or "RazorPay"; anything else goes by type.
     */
    public String paymentMode;

    /**
     * "debit", "load_pay" or "outstanding".
     */
    public String type;

    public double outstandingBalance;

    public double walletBalance;

    public GetBillResponse bill;

    /**
     * Gateway parameters; for JusPay every value is a String or null.
     */
    public HashMap<String, Object> juspayBill;
}
