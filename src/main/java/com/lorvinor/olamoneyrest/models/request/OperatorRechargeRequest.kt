/*
 * Groups a device number, category and plan type into one immutable value.
 */
package com.lorvinor.olamoneyrest.models.request

data class OperatorRechargeRequest(
    val deviceNumber: String,
    val category: String,
    val typeOfPlan: String
)
