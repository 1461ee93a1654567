/*
 * Wraps one boolean WhatsApp consent flag as an immutable request body.
 */
package com.lorvinor.olamoneyrest.models.request

data class PitchPageRequestBody(
    val whatsAppConsent: Boolean
)
