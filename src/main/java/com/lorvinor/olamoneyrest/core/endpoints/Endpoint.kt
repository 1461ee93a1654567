/*
 * Turns network calls into NetworkStatus results tagged with a caller-supplied request id, so
 * subclasses receive Success or Error values instead of exceptions. The suspend wrappers run the
 * request lambda, then map the Retrofit Response through toNetworkResponse or toPDFFile. Timeout,
 * unknown-host and connection failures become fixed ErrorResponse messages, while coroutine
 * cancellation is rethrown. The Gson instance, header helper and Retrofit endpoint are taken from
 * the NetworkClient instance when each subclass instance is constructed.
 */
package com.lorvinor.olamoneyrest.core.endpoints

import android.util.Log
import com.google.gson.Gson
import com.lorvinor.olamoneyrest.models.responses.ErrorResponse
import com.lorvinor.olamoneyrest.models.responses.NetworkStatus
import com.lorvinor.olamoneyrest.utils.OMSessionInfo
import com.lorvinor.olamoneyrest.utils.OlaLog
import java.io.Reader
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlin.coroutines.cancellation.CancellationException
import okhttp3.ResponseBody
import retrofit2.HttpException
import retrofit2.Response

open class EndpointKt {
    companion object {
        private const val TAG = "EndpointKt"
        private const val NO_CONNECTION_ERROR = "No Connection"
        private const val TIMEOUT_ERROR = "Connection Timeout"
        private const val UNKNOWN_ERROR = "unknown error"
        const val USER_ID_HEADER = "X-Auth-Key"
    }

    protected var mSessionInfo: OMSessionInfo = OMSessionInfo.getInstance()

    private val networkClient = NetworkClient.getInstance()

    protected var mRetrofitEndpoint = networkClient.mRetrofitEndpoint

    private var mGson: Gson = networkClient.mGson
    private val mHeaderHelper = networkClient.mHeaderHelper

    /**
     * Uses the base ErrorResponse class as the type that 4xx error bodies are parsed into.
     */
    protected suspend fun <T : Any> apiCallAndMap(
        which: Int,
        block: suspend () -> Response<out T?>
    ): NetworkStatus<T> {
        return apiCallAndMap(which, ErrorResponse::class.java, block)
    }

    protected suspend fun <T : Any> apiCallAndMap2fa(
        which: Int,
        block: suspend () -> Response<out T?>
    ): NetworkStatus<T> {
        return apiCallAndMap2fa(which, ErrorResponse::class.java, block)
    }

    /**
     * Any failure other than cancellation, including a failure to read the stream, is logged and
     * returned as an Error with a fixed download message.
     */
    protected suspend fun apiCallForFileData(
        which: Int,
        block: suspend () -> Response<out ResponseBody?>
    ): NetworkStatus<ByteArray> {
        return try {
            block.invoke().toPDFFile(which)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            OlaLog.e(TAG, e.stackTraceToString())
            NetworkStatus.Error(
                which,
                ErrorResponse("could not download at the moment")
            )
        }
    }

    /**
     * Clause order matters: the final Exception clause also catches failures thrown inside
     * toNetworkResponse. For example, a 4xx body that is not valid JSON makes Gson throw, and the
     * caller then gets UNKNOWN_ERROR.
     */
    protected suspend fun <T : Any, R : ErrorResponse> apiCallAndMap(
        which: Int, clazz: Class<R>,
        block: suspend () -> Response<out T?>
    ): NetworkStatus<T> {
        return try {
            block.invoke().toNetworkResponse(which, clazz)
        } catch (e: SocketTimeoutException) {
            OlaLog.i("test", "Request TimeOut Exception")
            NetworkStatus.Error(which, ErrorResponse(TIMEOUT_ERROR))
        } catch (e: UnknownHostException) {
            OlaLog.i("test", "Unable to connect to server")
            NetworkStatus.Error(which, ErrorResponse(NO_CONNECTION_ERROR))
        } catch (e: ConnectException) {
            Log.i("test", e.toString())
            NetworkStatus.Error(which, ErrorResponse(NO_CONNECTION_ERROR))
        } catch (e: CancellationException) {
            throw e
        }  catch (e: Exception) {
            NetworkStatus.Error(which, ErrorResponse(UNKNOWN_ERROR))
        }
    }
    /**
     * Unlike apiCallAndMap, every branch here uses TIMEOUT_ERROR as the message. The branches
     * differ only in the status and code arguments. For example, an unknown host yields ("fail",
     * TIMEOUT_ERROR, "1").
     */
    protected suspend fun <T : Any, R : ErrorResponse> apiCallAndMap2fa(
        which: Int, clazz: Class<R>,
        block: suspend () -> Response<out T?>
    ): NetworkStatus<T> {
        return try {
            block.invoke().toNetworkResponse(which, clazz)
        } catch (e: SocketTimeoutException) {
            OlaLog.i("test", "Request TimeOut Exception")
            NetworkStatus.Error(which, ErrorResponse("fail",TIMEOUT_ERROR,"1"))
        } catch (e: UnknownHostException) {
            OlaLog.i("test", "Unable to connect to server")
            NetworkStatus.Error(which, ErrorResponse("fail", TIMEOUT_ERROR,"1"))
        } catch (e: ConnectException) {
            Log.i("test", e.toString())
            NetworkStatus.Error(which, ErrorResponse("", TIMEOUT_ERROR,"1"))
        } catch (e: HttpException) {
            NetworkStatus.Error(which, ErrorResponse(TIMEOUT_ERROR))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            if (block is ErrorResponse) {
                NetworkStatus.Error(
                    which, ErrorResponse(
                        (block as ErrorResponse).status, TIMEOUT_ERROR,
                        (block as ErrorResponse).errorCode
                    )
                )
            } else {
                NetworkStatus.Error(which, ErrorResponse("fail",TIMEOUT_ERROR,""))
            }
        }
    }

    /**
     * Blocking variant that catches only timeout and unknown host. Every other exception,
     * including JSON parse failures, propagates to the caller.
     */
    protected fun <T : Any> plainApiCallAndMap(
        which: Int,
        block: () -> Response<out T?>
    ): NetworkStatus<T> {
        return try {
            block.invoke().toNetworkResponse(which, ErrorResponse::class.java)
        } catch (e: SocketTimeoutException) {
            OlaLog.i("test", "Request TimeOut Exception")
            NetworkStatus.Error(which, ErrorResponse(TIMEOUT_ERROR))
        } catch (e: UnknownHostException) {
            OlaLog.i("test", "Unable to connect to server")
            NetworkStatus.Error(which, ErrorResponse(NO_CONNECTION_ERROR))
        }
    }

    /**
     * The block already builds the NetworkStatus itself, so only the two listed network exceptions
     * are converted into errors here.
     */
    protected fun <T : Any> safeApiCall(which: Int, block: () -> NetworkStatus<T>): NetworkStatus<T> {
        return try {
            block.invoke()
        } catch (e: SocketTimeoutException) {
            OlaLog.i("test", "Request TimeOut Exception")
            NetworkStatus.Error(which, ErrorResponse(TIMEOUT_ERROR))
        } catch (e: UnknownHostException) {
            OlaLog.i("test", "Unable to connect to server")
            NetworkStatus.Error(which, ErrorResponse(NO_CONNECTION_ERROR))
        }
    }

    protected fun getAuthHeader(): MutableMap<String, String> {
        return mHeaderHelper.getAuthHeaders()
    }

    protected fun getDefaultHeader(): MutableMap<String, String> {
        return mHeaderHelper.getDefaultHeaders()
    }

    /**
     * Without JvmName, the getter would compile to getAuthHeader() and clash with the method
     * above. Each read fetches the headers again from the helper.
     */
    protected val authHeader: MutableMap<String, String>
        @JvmName("authHeaderValue") get() = getAuthHeader()

    /**
     * Maps a Response to a NetworkStatus. A 2xx response becomes Success even when the body is
     * null, for example on 204. Codes 400–499 with an error body are parsed into clazz. A 503 or
     * 504 that has an error body gets a fixed message. Anything else, such as a 500, or a 503 with
     * no error body, falls through to "Something went wrong".
     */
    protected fun <T : Any, R : ErrorResponse> Response<out T?>.toNetworkResponse(
        which: Int,
        clazz: Class<R>
    ): NetworkStatus<T> {
        if (this.isSuccessful) {
            // The cast is unchecked, so a null body reaches callers inside Success.
            return NetworkStatus.Success(which, this.body()) as NetworkStatus<T>
        } else if (code() >= 400 && code() < 500 && this.errorBody() != null) {
            return NetworkStatus.Error(
                which,
                this.errorBody()!!.charStream().toErrorResponse(clazz)
            )
        } else if (code() == 503 && this.errorBody() != null) {
            return NetworkStatus.Error(
                which,
                ErrorResponse("Oops! The requested service is temporarily unavailable due to maintenance.")
            )
        } else if (code() == 504 && this.errorBody() != null) {
            return NetworkStatus.Error(
                which,
                ErrorResponse("Oops! It seems that the request took too long to complete.")
            )
        } else {
            return NetworkStatus.Error(which, ErrorResponse("Something went wrong"))
        }
    }

    /**
     * Reads the whole body into memory. A successful response with no body yields Success carrying
     * null bytes.
     */
    protected fun Response<out ResponseBody?>.toPDFFile(which: Int): NetworkStatus<ByteArray> {
        if (this.isSuccessful) {
            val bytes = body()?.byteStream()?.readBytes()
            return NetworkStatus.Success(which, bytes) as NetworkStatus<ByteArray>
        }

        return NetworkStatus.Error(
            which,
            ErrorResponse("could not download")
        )
    }

    /**
     * Gson throws on malformed JSON. The suspend wrappers turn that into an Error, but
     * plainApiCallAndMap lets it escape.
     */
    private fun <T: Any> Reader.toErrorResponse(clazz: Class<T>): T {
        return mGson.fromJson(this, clazz)
    }
}
