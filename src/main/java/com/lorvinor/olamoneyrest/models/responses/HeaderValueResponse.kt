/*
 * Holds a header entry's title, description and image URL; reading any of them before it is
 * assigned throws.
 */
package com.lorvinor.olamoneyrest.models.responses

class HeaderValueResponse {
    lateinit var title: String
    lateinit var desc: String
    lateinit var imgUrl: String
    val additionalProperties: MutableMap<String, Any> = HashMap()

    fun setAdditionalProperty(name: String, value: Any) {
        additionalProperties[name] = value
    }
}
