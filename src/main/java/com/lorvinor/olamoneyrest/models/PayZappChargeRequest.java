package com.lorvinor.olamoneyrest.models;

/**
 * Body of a PayZapp capture. A cancelled payment sends status failure with the PayZapp result
 * code; a completed one leaves both unset.
 */
public class PayZappChargeRequest {
    public String txnid;
    public String payzappTxnid;
    public StatusEnum status;
    public String resCode;

    public enum StatusEnum {
        failure
    }
}
