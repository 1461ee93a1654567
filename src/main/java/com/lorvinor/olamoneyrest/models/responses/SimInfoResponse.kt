package com.lorvinor.olamoneyrest.models.responses

class SimInfoResponse {
    /**
     * Typed Any, unlike SmsInboxResponse.filters, so callers must cast it before use.
     */
    var filters: Any? = null
    private var last_synced: Long? = null
    /**
     * Null here is distinct from false.
     */
    var mandatory: Boolean? = null

    // The backing field keeps the serialized name; accessors use camel case
    var lastSynced: Long?
        get() = last_synced
        set(lastSynced) {
            last_synced = lastSynced
        }

    val additionalProperties: MutableMap<String, Any> = HashMap()

    fun setAdditionalProperty(name: String, value: Any) {
        additionalProperties[name] = value
    }
}
