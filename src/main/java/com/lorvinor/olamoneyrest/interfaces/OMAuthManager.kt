/*
 * Contract for an object that can be asked to refresh a token.
 */
package com.lorvinor.olamoneyrest.interfaces

interface OMAuthManager {

    fun refreshToken()

}
