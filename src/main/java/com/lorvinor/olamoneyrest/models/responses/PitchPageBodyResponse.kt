package com.lorvinor.olamoneyrest.models.responses

class PitchPageBodyResponse {
    var title: String? = null
    /**
     * One line per step.
     */
    var value: List<String>? = null
}
