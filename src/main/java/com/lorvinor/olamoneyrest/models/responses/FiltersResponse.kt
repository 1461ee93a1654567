/*
 * Groups three filter sets, SMS include, SMS exclude and body exclude, each holding nullable body
 * and sender lists. The outer class and every nested class keep separate additionalProperties
 * maps, so an extra key set on one level is not visible from another. Every list and filter set
 * starts as null, so a reader must check for null before treating it as empty.
 */
package com.lorvinor.olamoneyrest.models.responses

class FiltersResponse {

    // Fields keep the JSON key names; the accessors below use camel case.
    private var sms_include_filters: SmsIncludeFiltersResponse? = null
    private var sms_exclude_filters: SmsExcludeFiltersResponse? = null
    private var body_exclude_filters: BodyExcludeFiltersResponse? = null

    var smsIncludeFilters: SmsIncludeFiltersResponse?
        get() = sms_include_filters
        set(value) {
            sms_include_filters = value
        }

    var smsExcludeFilters: SmsExcludeFiltersResponse?
        get() = sms_exclude_filters
        set(value) {
            sms_exclude_filters = value
        }

    var bodyExcludeFilters: BodyExcludeFiltersResponse?
        get() = body_exclude_filters
        set(value) {
            body_exclude_filters = value
        }

    val additionalProperties: MutableMap<String, Any> = HashMap()


    /**
     * Adds or overwrites an unmapped key on the outer object only.
     */
    fun setAdditionalProperty(name: String, value: Any) {
        additionalProperties[name] = value
    }

    class SmsIncludeFiltersResponse {

        var body: List<Any>? = null
        var sender: List<Any>? = null

        val additionalProperties: MutableMap<String, Any> = HashMap()

        fun setAdditionalProperty(name: String, value: Any) {
            additionalProperties[name] = value
        }

    }

    class SmsExcludeFiltersResponse {

        var body: List<Any>? = null
        /**
         * Only this sender list is typed as strings; the other body and sender lists accept any
         * element type.
         */
        var sender: List<String>? = null

        val additionalProperties: MutableMap<String, Any> = HashMap()

        fun setAdditionalProperty(name: String, value: Any) {
            additionalProperties[name] = value
        }

    }

    class BodyExcludeFiltersResponse {

        var body: List<Any>? = null
        var sender: List<Any>? = null

        val additionalProperties: MutableMap<String, Any> = HashMap()

        fun setAdditionalProperty(name: String, value: Any) {
            additionalProperties[name] = value
        }

    }
}
