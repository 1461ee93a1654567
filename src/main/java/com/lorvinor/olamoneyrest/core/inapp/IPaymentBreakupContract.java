/*
 * A package-private pair of interfaces that splits a payment breakup screen in two. The view side
 * shows the breakup, a retry prompt or a success or failure result. The model side fetches the
 * breakup, starts a load-and-pay or a debit, and checks direct-debit and payment status.
 */
package com.lorvinor.olamoneyrest.core.inapp;

import com.lorvinor.olamoneyrest.models.ExternalMerchantPaymentBreakup;
import com.lorvinor.olamoneyrest.models.responses.DebitPaymentResponse;

interface IPaymentBreakupContract {

    interface IPaymentBreakupView {
        void showNetworkRetry(int which);

        void showBreakup(ExternalMerchantPaymentBreakup breakupResponse);

        void showFailureResult(int paymentType, String errorMessage);

        void showSuccessResult(DebitPaymentResponse data, int paymentType);
    }

    interface IPaymentBreakupModel {
        void fetchBreakUp(String requestType, String pickUpTime);

        void startLoadNPay(double requisiteAmount, String paymentId,
                           String productId, String phone, String description, String provider, int which);

        void startDebit(String paymentId, String productId, String phone);

        void getDirectDebitStatus(String productId, String eventId);

        void pollPaymentStatus(String oamId);
    }
}
