// Stand-in for the Razorpay Custom UI SDK, which no registry serves (only its checkout AAR is
// served): the answer to Razorpay.getPaymentMethods().
package com.razorpay;

public interface PaymentMethodsCallback {
    void onPaymentMethodsReceived(String result);

    void onError(String error);
}
