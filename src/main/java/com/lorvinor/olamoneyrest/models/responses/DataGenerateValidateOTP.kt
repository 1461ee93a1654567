/*
 * Holds one nullable transaction_id string, so callers must handle its absence.
 */
package com.lorvinor.olamoneyrest.models.responses

data class DataGenerateValidateOTP(
    val transaction_id: String?
)
