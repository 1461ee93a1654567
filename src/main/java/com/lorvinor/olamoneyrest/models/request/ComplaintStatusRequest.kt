/*
 * Complaint status query with nullable complaint id, complaint type and unique bill id.
 */
package com.lorvinor.olamoneyrest.models.request

data class ComplaintStatusRequest(
    var complaintId: String?,
    var complaintType: String?,
    var uniqueBillId: String?
)
