/*
 * Acts as an OkHttp Authenticator. When a request is challenged (OkHttp calls it on a 401), it
 * refreshes the access token and returns the failed request rebuilt with the new bearer header, or
 * returns null to give up. Cabs-app sessions refresh through OlaClient's callback-based
 * refreshAuthToken, which is bridged to a blocking call with runBlocking and suspendCoroutine.
 * Other sessions call NetworkClient.refreshToken synchronously. Both paths share OlaClient's
 * refresh count as an attempt limit, and a successful refresh resets it to 0.
 */
package com.lorvinor.olamoneyrest.core.endpoints

import com.lorvinor.olamoneyrest.interfaces.IUpdateToken
import com.lorvinor.olamoneyrest.models.request.RefreshBody
import com.lorvinor.olamoneyrest.models.responses.NetworkStatus
import com.lorvinor.olamoneyrest.models.responses.RefreshResponse
import com.lorvinor.olamoneyrest.utils.OMSessionInfo

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.runBlocking

import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

class OMAuthenticator : Authenticator {
    /**
     * Returning null makes OkHttp hand the failed response back to the caller instead of retrying.
     */
    override fun authenticate(route: Route?, response: Response): Request? {
        if (OMSessionInfo.getInstance().isThisCabsApp) {
            var refreshCount = OlaClient.getRefreshCount()
            // Give up after three refresh attempts
            if (refreshCount >= 3){
                return null
            }
             // Blocks OkHttp's thread until the refresh callback arrives. The count is raised
             // before the refresh, so failed attempts add up towards the limit of 3.
             return runBlocking {
                 refreshCount++
                 OlaClient.setRefreshCount(refreshCount)
                 refreshCabsToken(route,response)
            }
        } else if (refreshOmToken(response)) {
            // The old header is removed first so the retried request carries exactly one
            // Authorization header.
            return response.request()
                .newBuilder().removeHeader(HEADER_AUTHORIZATION)
                .addHeader(
                    HEADER_AUTHORIZATION, "Bearer " + OMSessionInfo.getInstance()
                        .getAccessToken()
                ).build()
        } else {
            return null
        }
    }

    /**
     * Synchronized so that concurrent 401s refresh one at a time. A thread that waited sees the
     * token already changed and takes the early return below.
     */
    @Synchronized
    private fun refreshOmToken(response: Response): Boolean {
        val refreshCount: Int = OlaClient.getRefreshCount()
        // A 401 on the refresh call itself, or reaching the limit, ends the session through
        // doForceLogout.
        if (response.request().body() is RefreshBody || refreshCount >= 3) {
            OMSessionInfo.getInstance().doForceLogout()
            return false
        }
        val header_authorization =
            response.request().header(HEADER_AUTHORIZATION)
        // A call sent before another call's refresh carries the old token: it is repeated with the
        // session's new one and not counted.
        if (OMSessionInfo.getInstance().getAccessToken() != null && header_authorization != null
            && "Bearer " + OMSessionInfo.getInstance().getAccessToken() != header_authorization) {
            return true
        }
        // The count goes up before the refresh runs, so a failed refresh call leaves it raised.
        OlaClient.setRefreshCount(refreshCount+1)
        // A refresh runs only if the failed request carried the current session token.
        if (OMSessionInfo.getInstance().getAccessToken() != null && "Bearer " + OMSessionInfo.getInstance()
                .getAccessToken() == header_authorization
        ) {
            val refreshSessionResponse: NetworkStatus<RefreshResponse> =
                NetworkClient.getInstance().refreshToken()
            if (refreshSessionResponse is NetworkStatus.Success) {
                OlaClient.setRefreshCount(0)
                OMSessionInfo.getInstance()
                    .setAccessToken(refreshSessionResponse.body?.refreshSessionResponse?.accessToken)
                return true
            }
        }
        return false
    }

    /**
     * Wraps the callback API as a suspend call that resumes with the rebuilt request on success or
     * with null on failure.
     */
    private suspend fun refreshCabsToken(route: Route?, response: Response): Request? {
        return suspendCoroutine {
            val olaClient: OlaClient = OlaClient.getInstance(OlaClient.getAppContext())
            olaClient.refreshAuthToken(object : IUpdateToken {
                // Guards against resuming the continuation twice if callbacks fire more than once,
                // since a second resume throws IllegalStateException.
                var isResumed: Boolean = false

                override fun updatedToken(updatedToken: String) {
                    if (isResumed) return
                    isResumed = true
                    // The header is built from OMSessionInfo's current token, not from the
                    // updatedToken argument.
                    val newRequest = response.request()
                        .newBuilder().removeHeader(HEADER_AUTHORIZATION)
                        .addHeader(
                            HEADER_AUTHORIZATION, "Bearer " + OMSessionInfo.getInstance()
                                .getAccessToken()
                        ).build()
                    OlaClient.setRefreshCount(0);
                    // Clears the listener on OlaClient after either outcome.
                    olaClient.setmUpdateToken(null)
                    it?.resume(newRequest)
                }

                override fun updateTokenApiFailed(errorMessage: String) {
                    if (isResumed) return
                    isResumed = true
                    olaClient.setmUpdateToken(null)
                    it.resume(null)
                }
            })
        }
    }

    companion object {
        private const val HEADER_AUTHORIZATION = "Authorization"
    }
}
