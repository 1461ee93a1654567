package com.lorvinor.olamoneyrest.models.responses

class SmsResponseBody {
    var title: String? = null
    var desc: String? = null
    /**
     * HTML text.
     */
    var tnc: String? = null
    /**
     * One line per permission.
     */
    var value: List<String>? = null
}
