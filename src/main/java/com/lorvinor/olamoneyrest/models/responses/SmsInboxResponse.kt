package com.lorvinor.olamoneyrest.models.responses

class SmsInboxResponse {
    var filters: FiltersResponse? = null
    /**
     * Private, so it is reached only through lastSynced; null means no value was set.
     */
    private var last_synced: Long? = null
    /**
     * Nullable, so an absent value differs from false.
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
