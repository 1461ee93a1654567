/*
 * Retrofit endpoint that fetches the medium-priority event configuration from the server.
 */
package com.lorvinor.connect.event.config

import retrofit2.Call
import retrofit2.http.GET

interface ConfigApiService {

    @GET("/events/getConfig")
    fun getConfig(): Call<MediumPriorityConfigData>
}
