/*
 * Holds three mutable flags for a payment's outcome (success, failure or pending), all false by
 * default.
 */
package com.lorvinor.olamoneyrest.presentation

data class BottomSheetProgressDialogCallback(var isPaymentSuccess: Boolean = false,
                                             var isPaymentFailed: Boolean = false,
                                             var isPaymentPending: Boolean = false)
