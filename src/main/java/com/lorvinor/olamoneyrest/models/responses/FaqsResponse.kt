/*
 * A titled FAQ group with its values; both start as null.
 */
package com.lorvinor.olamoneyrest.models.responses

class FaqsResponse {
    var title: String? = null
    var value: List<ValueResponse>? = null
}
