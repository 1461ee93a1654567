/*
 * Request model wrapping a single encrypted string, in a field named encrypted_string.
 */
package com.lorvinor.olamoneyrest.models.request

data class AadhaarZipRequest(
    val encrypted_string: String
)
