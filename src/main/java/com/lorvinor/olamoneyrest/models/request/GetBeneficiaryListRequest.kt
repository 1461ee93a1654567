package com.lorvinor.olamoneyrest.models.request

/**
 * Body of the beneficiary list call: the beneficiary type ("all" for every type) and who asks.
 */
data class GetBeneficiaryListRequest(
    var beneficiaryType: String?,
    var requestedBy: String
)
