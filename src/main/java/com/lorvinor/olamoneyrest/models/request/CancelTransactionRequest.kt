/*
 * Request model carrying the id of the transaction to cancel.
 */
package com.lorvinor.olamoneyrest.models.request

data class CancelTransactionRequest(
        val transactionId: String
)
