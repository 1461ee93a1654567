/*
 * Lists the four states a transaction can be in.
 */
package com.lorvinor.olamoneyrest.models.responses

enum class TransactionState {
    INITIATED,
    SUCCESSFUL,
    FAILED,
    CANCELLED,
}
