package com.lorvinor.olamoneyrest.models.responses

class AppsInfoResponse {

    // Field keeps the JSON key name; the accessors below use camel case.
    private var last_synced: Long? = null
    var mandatory: Boolean? = null
    var filters: Any? = null

    var lastSynced: Long?
        get() = last_synced
        set(value) {
            last_synced = value
        }

    val additionalProperties: MutableMap<String, Any> = HashMap()

    /**
     * Extra name/value pairs; setting a name that exists replaces its value.
     */
    fun setAdditionalProperty(name: String, value: Any) {
        additionalProperties[name] = value
    }

}
