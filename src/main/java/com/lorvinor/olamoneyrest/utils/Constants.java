package com.lorvinor.olamoneyrest.utils;

/**
 * Names the server uses: the balance types of the account summary, and the error codes that the
 * screens look up with valueOf.
 */
public class Constants {

    public enum BalanceTypes {
        cash,
        outstanding
    }

    public enum serverErrorCodes {
        insufficient_permissions,
        invalid_parameter,
        monthly_limit_exceeded
    }
}
