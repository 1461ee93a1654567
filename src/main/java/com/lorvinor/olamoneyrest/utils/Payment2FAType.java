/*
 * Enum with two constants, LOW_BALANCE and PREPAID_RECHARGE, and no fields or methods.
 */
package com.lorvinor.olamoneyrest.utils;

public enum Payment2FAType {
    LOW_BALANCE, PREPAID_RECHARGE;
}
