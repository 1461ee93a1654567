/*
 * Provides a Volley HurlStack whose connections check certificate pins from OMCertificateUtil on
 * top of normal hostname verification. getSocketFactory builds an OkHttpClient with that pinner
 * only to take its socket factory. createConnection installs a hostname verifier that accepts a
 * host only when the platform verifier passes and the pinner matches a certificate in the peer
 * chain.
 */
package com.lorvinor.olamoneyrest.utils.wrapper

import com.android.volley.toolbox.HurlStack
import com.lorvinor.olamoneyrest.core.endpoints.OMCertificateUtil
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLPeerUnverifiedException
import javax.net.ssl.SSLSocketFactory
import okhttp3.OkHttpClient

object SSLSocketProxy {

    fun getSocketFactory(host: String): SSLSocketFactory?{
        try {
            val certificatePinner = OMCertificateUtil.getCertificatePinner()
            val okHttpClient = OkHttpClient.Builder()
                .certificatePinner(certificatePinner)
                .build()
            return okHttpClient.sslSocketFactory()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    var hurlStack: HurlStack = object : HurlStack() {
        @Throws(IOException::class)
        override fun createConnection(url: URL): HttpURLConnection {
            // This cast sits outside the try, so a plain http URL throws ClassCastException to the
            // caller.
            val connection = super.createConnection(url) as HttpsURLConnection
            connection.setChunkedStreamingMode(0)
            try {
                val hostname = connection.url.host
                val certificatePinner = OMCertificateUtil.getCertificatePinner()
                val defaultVerifier = connection.hostnameVerifier
                connection.hostnameVerifier = HostnameVerifier { verifiedHost, session ->
                    defaultVerifier.verify(verifiedHost, session) && try {
                        // check throws SSLPeerUnverifiedException when no pin matches. That is
                        // mapped to false, so the host is rejected.
                        certificatePinner.check(verifiedHost, session.peerCertificates.toList())
                        true
                    } catch (e: SSLPeerUnverifiedException) {
                        false
                    }
                }
                connection.sslSocketFactory = getSocketFactory(hostname)
            } catch (e: Exception) {
                // A failure here is only logged, and the connection is returned with whatever
                // settings were applied before it.
                e.printStackTrace()
            }
            return connection
        }
    }

}
