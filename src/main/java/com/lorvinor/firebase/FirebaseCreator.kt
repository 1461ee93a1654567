/*
 * Contract for components built by FirebaseFactory; FirebaseWrapper stores whatever init returns.
 */
package com.lorvinor.firebase

interface FirebaseCreator {
    fun init(): Any?
}
