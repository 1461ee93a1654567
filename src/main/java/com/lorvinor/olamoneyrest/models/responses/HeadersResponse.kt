/*
 * Holds a header title and its list of entries, both lateinit, plus a map of extra named values.
 */
package com.lorvinor.olamoneyrest.models.responses

class HeadersResponse {
    lateinit var title: String
    lateinit var value: List<HeaderValueResponse>
    val additionalProperties: MutableMap<String, Any> = HashMap()

    fun setAdditionalProperty(name: String, value: Any) {
        additionalProperties[name] = value
    }
}
