/*
 * Bundles six required strings identifying a device, its operator, circle, category and plan type.
 */
package com.lorvinor.olamoneyrest.models.request

data class RechargePlansRequest(
    val deviceNumber: String,
    val operator: String,
    val circle: String,
    val category: String,
    val deviceType: String,
    val typeOfPlan: String
)
