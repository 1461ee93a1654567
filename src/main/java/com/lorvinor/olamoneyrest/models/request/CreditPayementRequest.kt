/*
 * Carries a single product code as an immutable credit-payment request value.
 */
package com.lorvinor.olamoneyrest.models.request

data class CreditPayementRequest(
    val productCode: String
)
