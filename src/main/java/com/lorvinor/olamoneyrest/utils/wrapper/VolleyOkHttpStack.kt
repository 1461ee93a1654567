package com.lorvinor.olamoneyrest.utils.wrapper

import com.android.volley.toolbox.HurlStack
import java.net.HttpURLConnection
import java.net.URL
import okhttp3.OkHttpClient

/**
 * Use instances of this class to perform HTTP requests following a {@link java.net.HttpURLConnection}-like API
 * but using under the hood an {@link okhttp3.OkHttpClient}.
 */
class VolleyOkHttpStack(private val okHttpClient: OkHttpClient) : HurlStack() {

    /**
     * Built on the first request and reused, so every connection goes through the one client
     * passed in.
     */
    private val okUrlFactory: ObsoleteUrlFactory by lazy {
        ObsoleteUrlFactory(okHttpClient)
    }

    override fun createConnection(url: URL): HttpURLConnection = okUrlFactory.open(url)

}
