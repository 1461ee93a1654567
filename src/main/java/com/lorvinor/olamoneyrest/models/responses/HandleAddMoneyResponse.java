package com.lorvinor.olamoneyrest.models.responses;

import java.util.HashMap;

public class HandleAddMoneyResponse {

    /**
     * Gateway: "JusPay" or "RazorPay" in any letter case; otherwise payuBill is used.
     */
    public String pg;

    /**
     * Gateway parameters; every value is a String or null.
     */
    public HashMap<String, Object> jusPayBill;

    public GetBillResponse payuBill;
}
