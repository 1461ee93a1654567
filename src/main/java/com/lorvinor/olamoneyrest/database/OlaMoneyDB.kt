/*
 * Declares the Room database at schema version 1 with the operator and input field tables, and
 * hands out OperatorsDao, whose implementation Room generates.
 */
package com.lorvinor.olamoneyrest.database

import androidx.room.Database
import androidx.room.RoomDatabase

import com.lorvinor.olamoneyrest.database.dao.OperatorsDao
import com.lorvinor.olamoneyrest.database.entities.EntityInputField
import com.lorvinor.olamoneyrest.database.entities.EntityOperator

@Database(
    entities = [
        EntityOperator::class,
        EntityInputField::class
    ],
    version = 1
)
abstract class OlaMoneyDB : RoomDatabase() {
    abstract val operatorDao: OperatorsDao
}
