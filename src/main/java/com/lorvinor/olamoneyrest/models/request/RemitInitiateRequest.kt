package com.lorvinor.olamoneyrest.models.request

/**
 * Request body to initiate a remit; beneficiaryId and remarks may be null.
 */
data class RemitInitiateRequest(
    val beneficiaryId: Long?,
    val amount: Int,
    val name: String,
    val accountNo: String,
    val ifscCode: String,
    val remarks: String?,
    val beneficiary_intermediate_ref: String //Intermediate reference ID of the beneficiary
)
