/*
 * Receives a biometric authentication outcome: error with code, failure, or success.
 */
package com.lorvinor.olamoneyrest.utils

interface BiometricCallback {
    fun onAuthenticationError(errorCode: Int, errorMessage: CharSequence)
    fun onAuthenticationFailed()
    fun onAuthenticationSuccess()
}
