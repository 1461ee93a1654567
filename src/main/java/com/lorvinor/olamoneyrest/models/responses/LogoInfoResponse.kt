package com.lorvinor.olamoneyrest.models.responses

class LogoInfoResponse {
    var title: String? = null
    /**
     * Image URL of the logo.
     */
    var value: String? = null
}
