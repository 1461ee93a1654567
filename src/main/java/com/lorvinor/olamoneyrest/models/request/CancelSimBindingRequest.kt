/*
 * Request model carrying the request id of a SIM binding to cancel.
 */
package com.lorvinor.olamoneyrest.models.request

data class CancelSimBindingRequest(
    var requestId: String
)
