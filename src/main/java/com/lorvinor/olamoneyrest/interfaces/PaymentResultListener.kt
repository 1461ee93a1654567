/*
 * Razorpay payment outcome callback: payment id on success, code plus description on error.
 */
package com.lorvinor.olamoneyrest.interfaces

interface PaymentResultListener {
    fun onRazorPayPaymentSuccess(paymentId: String)
    fun onRazorPayPaymentError(errorCode: Int, errorDescription: String)
}
