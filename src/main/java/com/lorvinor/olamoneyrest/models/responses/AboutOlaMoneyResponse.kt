/*
 * Wraps an about response: a status, a message and the AboutDataResponse payload.
 */
package com.lorvinor.olamoneyrest.models.responses

data class AboutOlaMoneyResponse(val status: String, val message: String, val data: AboutDataResponse)
