package com.lorvinor.olamoneyrest.models.responses;

/**
 * Amounts arrive scaled by 100; the callers divide them.
 */
public class BalanceSplit {

    public double cashBalance;

    public String cashBalanceText;

    public double voucherBalance;

    public String voucherBalanceText;
}
