/*
 * Shared string keys and status codes for passing two-factor request and result data between
 * screens.
 */
package com.lorvinor.olamoneyrest.core

object TwoFactorConstants {
    const val SUCCESS_CODE = "SUCCESSFUL"
    const val CANCELLED_CODE = "CANCELLED"
    const val FAILURE_CODE = "FAILURE"
    const val OLA_MONEY_2FA_RESPONSE = "transaction_details"
    const val USER_REQUEST_DATA = "USER_REQUEST_DATA"
}
