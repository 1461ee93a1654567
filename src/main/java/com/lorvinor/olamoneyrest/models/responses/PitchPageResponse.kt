/*
 * Groups the optional sections of a pitch page, each null until assigned, and keeps other values
 * in a map keyed by name, where a repeated name replaces the earlier value.
 */
package com.lorvinor.olamoneyrest.models.responses

class PitchPageResponse {
    var path: List<String>? = null
    var stepId: StepIdResponse? = null
    var headers: HeadersResponse? = null
    var body: PitchPageBodyResponse? = null
    var faqs: FaqsResponse? = null
    var whatsAppConsent: WhatsAppConsentResponse? = null
    var logoInfo: LogoInfoResponse? = null
    var footer: FooterResponse? = null

    val additionalProperties: MutableMap<String, Any> = HashMap()

    fun setAdditionalProperty(name: String, value: Any) {
        additionalProperties[name] = value
    }
}
