/*
 * Fetches the about data from the Retrofit endpoint with the auth header, returning it wrapped by
 * apiCallAndMap as a NetworkStatus.
 */
package com.lorvinor.olamoneyrest.core.endpoints

import com.lorvinor.olamoneyrest.models.responses.AboutOlaMoneyResponse
import com.lorvinor.olamoneyrest.models.responses.NetworkStatus

class AboutOlaMoneyEndpoint : EndpointKt() {

    suspend fun fetchAbout(): NetworkStatus<AboutOlaMoneyResponse> = apiCallAndMap(785) {
        mRetrofitEndpoint.fetchAbout(authHeader)
    }
}
