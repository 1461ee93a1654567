/*
 * Holds the descriptive text returned as the data part of an about response.
 */
package com.lorvinor.olamoneyrest.models.responses

data class AboutDataResponse(val aboutDescription: String)
