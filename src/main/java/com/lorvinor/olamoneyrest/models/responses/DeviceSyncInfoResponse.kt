/*
 * Describes a set of sync tasks: task names, a context string, task details, a tracking id, an
 * upload endpoint and a config version. Each snake_case field is reachable only through its
 * camel-case property. The class is open, so subclasses can extend it.
 */
package com.lorvinor.olamoneyrest.models.responses

open class DeviceSyncInfoResponse {

    var tasks: List<String>? = null
    var context: String? = null

    // Fields keep the JSON key names; the accessors below use camel case.
    private var config_version: String? = null
    private var task_info: TaskInfoResponse? = null
    private var tracking_id: String? = null
    private var upload_endpoint: String? = null

    var taskInfo: TaskInfoResponse?
        get() = task_info
        set(value) {
            task_info = value
        }

    var trackingId: String?
        get() = tracking_id
        set(value) {
            tracking_id = value
        }

    var uploadEndpoint: String?
        get() = upload_endpoint
        set(value) {
            upload_endpoint = value
        }

    var configVersion: String?
        get() = config_version
        set(value) {
            config_version = value
        }

    val additionalProperties: MutableMap<String, Any> = HashMap()

    /**
     * Stores a key that has no mapped field; reusing a name replaces the earlier value.
     */
    fun setAdditionalProperty(name: String, value: Any) {
        additionalProperties[name] = value
    }

}
