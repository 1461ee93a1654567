/*
 * Bill charge request: bill id, amount, optional coupon, BBPS flag and authenticators.
 */
package com.lorvinor.olamoneyrest.models.request

data class BillChargeRequest(
    var uniqueBillId: String?,
    var amount: Double,
    var couponCode: String?,
    var isBBPSTransaction: Boolean,
    var authenticators: String?,
)
