/*
 * Gathers apps, device, SIM and SMS inbox data for a task in private snake_case fields. Camel-case
 * properties read and write those same fields, so both names reach one value. Every part starts
 * null.
 */
package com.lorvinor.olamoneyrest.models.responses

class TaskInfoResponse {
    private var apps_info: AppsInfoResponse? = null
    private var device_info: DeviceInfoResponse? = null
    private var sim_info: SimInfoResponse? = null
    private var sms_inbox: SmsInboxResponse? = null

    // The backing fields keep the serialized names; accessors use camel case
    var appsInfo: AppsInfoResponse?
        get() = apps_info
        set(appsInfo) {
            apps_info = appsInfo
        }

    var deviceInfo: DeviceInfoResponse?
        get() = device_info
        set(deviceInfo) {
            device_info = deviceInfo
        }

    var simInfo: SimInfoResponse?
        get() = sim_info
        set(simInfo) {
            sim_info = simInfo
        }

    var smsInbox: SmsInboxResponse?
        get() = sms_inbox
        set(smsInbox) {
            sms_inbox = smsInbox
        }

    val additionalProperties: MutableMap<String, Any> = HashMap()

    /**
     * Stores a value under its name; a repeated name overwrites the earlier value instead of
     * adding a second entry.
     */
    fun setAdditionalProperty(name: String, value: Any) {
        additionalProperties[name] = value
    }
}
