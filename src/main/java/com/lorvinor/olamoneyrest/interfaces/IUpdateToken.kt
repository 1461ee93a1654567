/*
 * Callback reporting either a refreshed token string or an error message.
 */
package com.lorvinor.olamoneyrest.interfaces

interface IUpdateToken {
    fun updatedToken(updatedToken: String)
    fun updateTokenApiFailed(errorMessage: String)
}
