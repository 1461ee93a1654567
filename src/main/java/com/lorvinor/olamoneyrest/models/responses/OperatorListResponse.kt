/*
 * Pairs a version and image base path with operator coverage entries.
 */
package com.lorvinor.olamoneyrest.models.responses

data class OperatorListResponse(
    var version: String,
    var imageBasePath: String,
    var operatorImagesWithCoverage: List<OperatorImageWithCoverage>
)
