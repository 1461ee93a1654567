/*
 * Starts a payment for the given operator and picks one of two routes from the operator's
 * isBBPSTransaction flag. The bill route needs a bill detail already stored on the view model. It
 * records the amount and the returned transaction id and posts to mUtilityBillPaymentResponse. The
 * recharge route needs a prepared request body, posts to mMobileRechargeResponse and reports
 * errors through EventTagger. Because it is a suspend function that writes LiveData with setValue,
 * it must be called from a coroutine on the main thread.
 */
package com.lorvinor.olamoneyrest.core.viewmodel

import com.lorvinor.olamoneyrest.core.activities.OlaMoneyActivity
import com.lorvinor.olamoneyrest.models.OneTimeEvent
import com.lorvinor.olamoneyrest.models.responses.MobileRechargeResponse
import com.lorvinor.olamoneyrest.models.responses.NetworkStatus
import com.lorvinor.olamoneyrest.models.responses.Operator
import com.lorvinor.olamoneyrest.models.responses.UtilityBillPaymentResponse
import com.lorvinor.olamoneyrest.utils.EventTagger

internal suspend fun BBPSViewModel.startTransactionWork(operator: Operator?, amount: Double) {
    // A null operator yields false here and falls through to the recharge branch.
    val isBBPSOperator = operator?.isBBPSTransaction == true

    when {
        isBBPSOperator -> {
            mAmount = amount
            // If no bill detail has been stored, nothing is requested or posted, though mAmount is
            // already updated.
            mUtilityBillDetail?.let { billDetail ->
                operator?.let {
                    val response = mBBPSRepo.requestUtilityBillPayment(
                        billDetail.uniqueBillId,
                        amount,
                        null,
                        null,
                        billDetail.isBBPSTransaction
                    )
                    mTransactionId = response.body?.transactionId
                    mUtilityBillPaymentResponse.value = OneTimeEvent(response as NetworkStatus<UtilityBillPaymentResponse>)
                }
            }
        }
        else -> {
            val body = mMobileRechargeRequestBody
            // The recharge branch checks the stored mSelectedOperator, not the operator argument.
            val selectedOperator = mSelectedOperator
            if (selectedOperator != null && !selectedOperator.isBBPSTransaction && body != null) {
                val response = mBBPSRepo.requestNonBBPSPayment(body)
                mMobileRechargeResponse.value = OneTimeEvent(response as NetworkStatus<MobileRechargeResponse>)
                // Failures are tagged with the recharge endpoint path and the error message.
                if (response is NetworkStatus.Error) {
                    EventTagger.tagApiFailiure(
                        "api_failed",
                        "v4/servicePayments/rechargeMobile",
                        response.error?.message,
                        context,
                        OlaMoneyActivity.TAG
                    )
                }
            }
        }
    }
}
