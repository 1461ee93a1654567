/*
 * Stores one input field that belongs to an operator, linked by operatorId, with its length and
 * mandatory rules held in a nested EntityOptions. convertToResponse turns it into the InputField
 * response model.
 */
package com.lorvinor.olamoneyrest.database.entities

import com.lorvinor.olamoneyrest.models.Options
import com.lorvinor.olamoneyrest.models.responses.InputField

data class EntityInputField(
    val Id: Long,

    var operatorId: Long,

    val name: String?,
    val label: String?,
    val description: String?,
    val type: String?,
    val regExp: String?,
    val invalidationErrMsg: String?,

    val options: EntityOptions
) {
    /**
     * Copies the text fields one to one. Id and operatorId are not copied. The nested options are
     * copied into a new Options object.
     */
    fun convertToResponse(): InputField {
        return InputField().apply {
            name = this@EntityInputField.name
            label = this@EntityInputField.label
            description = this@EntityInputField.description
            type = this@EntityInputField.type
            regExp = this@EntityInputField.regExp
            invalidationErrMsg = this@EntityInputField.invalidationErrMsg
            options = Options().apply {
                maxLength = this@EntityInputField.options.maxLength
                minLength = this@EntityInputField.options.minLength
                mandatory = this@EntityInputField.options.mandatory
            }
        }
    }
}
