/*
 * Holds an SMS consent step's path, step id, body and footer, all nullable until set, plus a map
 * where extra values are stored by name.
 */
package com.lorvinor.olamoneyrest.models.responses

class SmsConsentResponse {
    var path: List<String>? = null
    var stepId: StepIdResponse? = null
    var body: SmsResponseBody? = null
    var footer: FooterResponse? = null

    val additionalProperties: MutableMap<String, Any> = HashMap()

    fun setAdditionalProperty(name: String, value: Any) {
        additionalProperties[name] = value
    }
}
