/*
 * Holds the validation rules for an input field. Unless set, the length runs from 0 to 50 and the
 * field is mandatory.
 */
package com.lorvinor.olamoneyrest.database.entities

data class EntityOptions(
    var maxLength: Int = 50,
    var minLength: Int = 0,
    var mandatory: Boolean = true
)
