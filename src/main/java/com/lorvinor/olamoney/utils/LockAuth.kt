package com.lorvinor.olamoney.utils

/**
 * States for authorization via Biometric/PIN
 */
enum class LockAuth {
    PENDING,
    AUTHORIZED,
    FAILED
}
