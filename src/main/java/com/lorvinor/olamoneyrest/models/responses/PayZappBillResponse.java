/*
 * Carries only the transaction id returned for a PayZapp bill.
 */
package com.lorvinor.olamoneyrest.models.responses;

public class PayZappBillResponse {

    public String txnid;
}
