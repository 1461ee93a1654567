package com.lorvinor.olamoneyrest.models.request

/**
 * This is the request body structure for upload sms
 *
 * @param userId: value identifying the user
 */
data class UploadSmsRequestBody(
    val userId: String?
)
