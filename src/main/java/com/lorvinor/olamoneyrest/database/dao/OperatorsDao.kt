/*
 * Room access for operators and their input fields: a transactional insert stores operators and
 * then their fields, a query reads them back by plan type, state and city, and a delete clears the
 * operator table.
 */
package com.lorvinor.olamoneyrest.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction

import com.lorvinor.olamoneyrest.database.entities.EntityInputField
import com.lorvinor.olamoneyrest.database.entities.EntityOperator
import com.lorvinor.olamoneyrest.database.entities.OperatorWithInputField

@Dao
interface OperatorsDao {

    // Inserts the operators, then their input fields linked to the ids of the inserted operators.
    @Transaction
    suspend fun addOperatorWithInputFields(operators: List<EntityOperator>): List<Long> {
        val insertedOperatorIds = addOperators(operators)
        val inputFieldEntityList = mutableListOf<EntityInputField>()
        // Room returns row ids in input order, so the index pairs each operator with its id; with
        // ids [7, 8], the second operator's fields get 8.
        operators.forEachIndexed { index, entityOperator ->
            entityOperator.inputFields.forEach { inputField ->
                inputFieldEntityList.add(inputField.converToEntity(insertedOperatorIds[index]))
            }
        }
        addInputFields(inputFieldEntityList)
        return insertedOperatorIds
    }

    /**
     * REPLACE removes a row with a clashing key and inserts the new one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun addOperators(operators: List<EntityOperator>): List<Long>

    @Transaction
    @Query("SELECT * FROM operator_table o WHERE o.planType = :typeOfPlan AND o.state = :state AND o.city = :city")
    suspend fun getOperatorWithInputFields(
        typeOfPlan: String,
        state: String,
        city: String
    ): List<OperatorWithInputField>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun addInputFields(inputFields: List<EntityInputField>): List<Long>

    /**
     * Returns the number of rows deleted.
     */
    @Query("DELETE FROM operator_table")
    suspend fun clearOperatorList(): Int
}
