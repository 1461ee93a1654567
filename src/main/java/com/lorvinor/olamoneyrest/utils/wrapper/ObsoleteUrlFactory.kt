/*
 * Presents an OkHttpClient as an HttpURLConnection. The method and headers are only recorded, and
 * body writes go to an in-memory buffer. The first call of a response getter runs execute(), which
 * builds the OkHttp request from that state and keeps the Response, so later getters read the same
 * one. connect() only sets the flag, and disconnect() closes the kept response. Each call runs on
 * a copy of the client that carries this connection's timeouts and redirect setting.
 */
package com.lorvinor.olamoneyrest.utils.wrapper

import java.io.ByteArrayOutputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.TimeUnit
import okhttp3.Headers
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

/**
 * Opens HttpURLConnections that run on the given OkHttpClient, so Volley's HurlStack gets the
 * client's pinning and connection pool. The request body is buffered and the call runs on the
 * first read of the response.
 */
class ObsoleteUrlFactory(private val client: OkHttpClient) {

    fun open(url: URL): HttpURLConnection = OkHttpUrlConnection(url, client)

    private class OkHttpUrlConnection(url: URL, private val client: OkHttpClient) : HttpURLConnection(url) {

        // Insertion order is kept and keys are matched exactly here, so names that differ only in
        // case stay separate entries. getRequestProperty looks them up ignoring case and returns
        // the first value of the first match.
        private val requestHeaders = LinkedHashMap<String, MutableList<String>>()
        private var requestBody: ByteArrayOutputStream? = null
        private var response: Response? = null

        override fun connect() {
            connected = true
        }

        override fun disconnect() {
            response?.close()
        }

        override fun usingProxy(): Boolean = false

        // Any method name is taken, PATCH included.
        override fun setRequestMethod(method: String) {
            this.method = method
        }

        override fun setRequestProperty(key: String, value: String?) {
            // A null value is stored as an empty string and replaces any values already under the
            // same key.
            requestHeaders[key] = mutableListOf(value ?: "")
        }

        override fun addRequestProperty(key: String, value: String?) {
            requestHeaders.getOrPut(key) { mutableListOf() }.add(value ?: "")
        }

        override fun getRequestProperty(key: String): String? =
            requestHeaders.entries.firstOrNull { it.key.equals(key, ignoreCase = true) }?.value?.firstOrNull()

        override fun getRequestProperties(): Map<String, List<String>> = requestHeaders

        override fun getOutputStream(): OutputStream {
            // As with HttpURLConnection, asking for an output stream turns a GET into a POST;
            // every later call returns the same buffer, so writes append.
            if (method == "GET") method = "POST"
            return requestBody ?: ByteArrayOutputStream().also { requestBody = it }
        }

        private fun execute(): Response {
            // Once a call has succeeded, its response is reused, so headers or body set after that
            // are not sent. A failed call keeps nothing, and the next getter tries again.
            response?.let { return it }
            connected = true
            val headers = Headers.Builder()
            for ((name, values) in requestHeaders) {
                for (value in values) headers.add(name, value)
            }
            val contentType = getRequestProperty("Content-Type")?.let { MediaType.parse(it) }
            val bytes = requestBody?.toByteArray()
            // POST, PUT and PATCH need a body, so an empty one is sent when none was written.
            val body = when {
                bytes != null -> RequestBody.create(contentType, bytes)
                method == "POST" || method == "PUT" || method == "PATCH" -> RequestBody.create(contentType, ByteArray(0))
                else -> null
            }
            val request = Request.Builder()
                .url(url)
                .headers(headers.build())
                .method(method, body)
                .build()
            // The timeouts are the connection's millisecond fields; 0 means no timeout in both
            // APIs.
            val callClient = client.newBuilder()
                .connectTimeout(connectTimeout.toLong(), TimeUnit.MILLISECONDS)
                .readTimeout(readTimeout.toLong(), TimeUnit.MILLISECONDS)
                .followRedirects(instanceFollowRedirects)
                .build()
            return callClient.newCall(request).execute().also { response = it }
        }

        override fun getResponseCode(): Int = execute().code()

        override fun getResponseMessage(): String = execute().message()

        override fun getInputStream(): InputStream {
            val response = execute()
            // As with HttpURLConnection, codes from 400 up throw here, and that body is read
            // through getErrorStream instead.
            if (response.code() >= HTTP_BAD_REQUEST) throw FileNotFoundException(url.toString())
            return response.body()?.byteStream() ?: throw IOException("No response body")
        }

        override fun getErrorStream(): InputStream? {
            val response = try {
                execute()
            } catch (e: IOException) {
                return null
            }
            return if (response.code() >= HTTP_BAD_REQUEST) response.body()?.byteStream() else null
        }

        // Like HttpURLConnection, the null key holds the status line.
        override fun getHeaderFields(): Map<String?, List<String>> {
            val response = try {
                execute()
            } catch (e: IOException) {
                return emptyMap()
            }
            val fields = LinkedHashMap<String?, List<String>>()
            // For example, an HTTP/1.1 reply of 200 with message OK gives "HTTP/1.1 200 OK",
            // because the protocol prints in lower case and is raised here.
            fields[null] = listOf("${response.protocol().toString().uppercase()} ${response.code()} ${response.message()}")
            fields.putAll(response.headers().toMultimap())
            return fields
        }

        override fun getHeaderField(name: String?): String? {
            if (name == null) return getHeaderFields()[null]?.firstOrNull()
            return try {
                execute().header(name)
            } catch (e: IOException) {
                null
            }
        }

        override fun getHeaderFieldKey(n: Int): String? {
            val response = try {
                execute()
            } catch (e: IOException) {
                return null
            }
            // Index 0 is the status line, which has no key, so header n sits at position n - 1.
            // With 3 headers, n from 1 to 3 returns names, and any other n returns null.
            return if (n in 1..response.headers().size()) response.headers().name(n - 1) else null
        }

        override fun getHeaderField(n: Int): String? {
            val response = try {
                execute()
            } catch (e: IOException) {
                return null
            }
            return when (n) {
                0 -> getHeaderField(null)
                in 1..response.headers().size() -> response.headers().value(n - 1)
                else -> null
            }
        }

        override fun getContentLength(): Int = contentLengthLong.toInt()

        // Returns -1 when the body is missing, its length is unknown, or the call throws.
        override fun getContentLengthLong(): Long = try {
            execute().body()?.contentLength() ?: -1L
        } catch (e: IOException) {
            -1L
        }

        override fun getContentType(): String? = getHeaderField("Content-Type")
    }
}
