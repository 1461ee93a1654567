/*
 * A bill's amount, convenience charges, tax and total, as decimal numbers.
 */
package com.lorvinor.olamoneyrest.models.responses;

public class BillChargeResponse {

    public double amount;

    public double convenienceCharges;

    public double tax;

    public double totalAmount;
}
