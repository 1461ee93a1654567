/*
 * Declares three constants that tell apart kinds of biometric request.
 */
package com.lorvinor.olamoney.utils

enum class BiometricRequestType {
    DEFAULT,
    TOGGLE_SETTING,
    ENABLE_SETTING
}
