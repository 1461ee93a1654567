/*
 * Consent request naming a resource and requester, with a string key-value payload.
 */
package com.lorvinor.olamoneyrest.models.request

import java.util.HashMap

class CreditConsentRequest(
    val resource: String,
    val requester: String,
    val payload: HashMap<String, String>
)
