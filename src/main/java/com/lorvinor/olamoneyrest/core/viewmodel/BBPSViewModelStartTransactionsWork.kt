/*
 * Starts a payment for the selected operator. It makes a bill payment when the operator's
 * isBBPSTransaction flag is set and otherwise a mobile recharge from the prepared request body.
 * The amount arrives as an Int and is converted to Double for mAmount and the bill request, so 150
 * becomes 150.0. Results go to mUtilityBillPaymentResponse or mMobileRechargeResponse as
 * OneTimeEvents, and a recharge error is also reported through EventTagger. Being suspend and
 * writing LiveData with setValue, it must run in a coroutine on the main thread.
 */
package com.lorvinor.olamoneyrest.core.viewmodel

import com.lorvinor.olamoneyrest.core.activities.OlaMoneyActivity
import com.lorvinor.olamoneyrest.models.OneTimeEvent
import com.lorvinor.olamoneyrest.models.responses.MobileRechargeResponse
import com.lorvinor.olamoneyrest.models.responses.NetworkStatus
import com.lorvinor.olamoneyrest.models.responses.Operator
import com.lorvinor.olamoneyrest.models.responses.UtilityBillPaymentResponse
import com.lorvinor.olamoneyrest.utils.EventTagger

internal suspend fun BBPSViewModel.startTransactionsWork(
    selectedOperator: Operator?,
    rechargeAmount: Int
) {
    val isBBPSOperator = selectedOperator?.isBBPSTransaction == true

    if (isBBPSOperator) {
        mAmount = rechargeAmount.toDouble()
        mUtilityBillDetail?.let { billDetail ->
            selectedOperator?.let {
                val response = mBBPSRepo.requestUtilityBillPayment(
                    billDetail.uniqueBillId,
                    rechargeAmount.toDouble(),
                    null,
                    null,
                    billDetail.isBBPSTransaction
                )
                // This is set even when the body is null, so a bodiless response replaces any
                // earlier id with null.
                mTransactionId = response.body?.transactionId
                mUtilityBillPaymentResponse.value = OneTimeEvent(response as NetworkStatus<UtilityBillPaymentResponse>)
            }
        }
    } else {
        val body = mMobileRechargeRequestBody
        // This checks the selectedOperator argument itself, and the recharge runs only when a
        // request body has been prepared.
        if (selectedOperator != null && !selectedOperator.isBBPSTransaction && body != null) {
            val response = mBBPSRepo.requestNonBBPSPayment(body)
            mMobileRechargeResponse.value = OneTimeEvent(response as NetworkStatus<MobileRechargeResponse>)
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
