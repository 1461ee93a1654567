package com.lorvinor.olamoneyrest.models.responses

/**
 * Step header of the pitch and consent pages; any field may be null.
 */
class StepIdResponse {
    var title: String? = null
    var value: String? = null
    var imgUrl: String? = null
}
