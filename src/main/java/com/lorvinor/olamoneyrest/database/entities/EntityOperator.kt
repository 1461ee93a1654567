/*
 * Describes one row of operator_table in Room, holding display text, plan type, amount limits and
 * location. typeOfPlan is stored in the planType column.
 */
package com.lorvinor.olamoneyrest.database.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.lorvinor.olamoneyrest.models.responses.InputField

@Entity(tableName = "operator_table")
data class EntityOperator(
    @PrimaryKey(autoGenerate = true)
    val Id: Long,

    val operator: String?,
    val imagePath: String?,
    val operatorDesc: String?,
    val operatorName: String?,
    val operatorStatusMsg: String?,
    val type: String?,
    @ColumnInfo(name = "planType")
    val typeOfPlan: String?,
    val isBBPSTransaction: Boolean = false,
    val fetchRequirement: String?,
    val amountAllowed: String?,
    val minAmountLimit: String?,

    val state: String?,
    val city: String?
) {
    /**
     * This is declared in the class body, so the data class's equals, hashCode, copy and toString
     * leave it out.
     */
    var inputFields: List<InputField> = ArrayList()
}
