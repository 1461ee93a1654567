/*
 * Holds a WhatsApp consent entry with a title, an on/off value and an image URL. Keys outside
 * those fields can be stored in a map, and the description is reached only through its getter and
 * setter.
 */
package com.lorvinor.olamoneyrest.models.responses

class WhatsAppConsentResponse {
    var title: String? = null
    var value: Boolean? = null
    var imgUrl: String? = null
    val additionalProperties: MutableMap<String, Any> = HashMap()
    private var desc: String? = null

    fun setAdditionalProperty(name: String, value: Any) {
        // A name that is already present has its value replaced.
        additionalProperties[name] = value
    }

    fun getDescription(): String? {
        return desc
    }

    fun setDescription(desc: String) {
        this.desc = desc
    }
}
