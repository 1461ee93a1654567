package com.lorvinor.olamoneyrest.models.responses

class FooterResponse {
    /**
     * HTML text.
     */
    var title: String? = null
    /**
     * Label of the main button.
     */
    var cta: String? = null
}
