/*
 * Joins an operator row with its input field rows and flattens both into one Operator response. It
 * copies the operator's values and converts each field through EntityInputField.convertToResponse.
 */
package com.lorvinor.olamoneyrest.database.entities

import com.lorvinor.olamoneyrest.models.responses.Operator

data class OperatorWithInputField(
    val operator: EntityOperator,
    val entityInputFields: List<EntityInputField>
) {
    /**
     * The operator row's Id, state and city are not copied into the response.
     */
    fun convertToResponse(): Operator {
        return Operator().apply {
            operator = this@OperatorWithInputField.operator.operator
            imagePath = this@OperatorWithInputField.operator.imagePath
            operatorDesc = this@OperatorWithInputField.operator.operatorDesc
            operatorName = this@OperatorWithInputField.operator.operatorName
            operatorStatusMsg = this@OperatorWithInputField.operator.operatorStatusMsg
            type = this@OperatorWithInputField.operator.type
            typeOfPlan = this@OperatorWithInputField.operator.typeOfPlan
            isBBPSTransaction = this@OperatorWithInputField.operator.isBBPSTransaction
            fetchRequirement = this@OperatorWithInputField.operator.fetchRequirement
            amountAllowed = this@OperatorWithInputField.operator.amountAllowed
            minAmountLimit = this@OperatorWithInputField.operator.minAmountLimit

            // Fields keep their list order. They are built from entityInputFields, not from
            // operator.inputFields, so an empty list gives empty inputFields.
            inputFields = entityInputFields.mapNotNull { it.convertToResponse() }
        }
    }
}
