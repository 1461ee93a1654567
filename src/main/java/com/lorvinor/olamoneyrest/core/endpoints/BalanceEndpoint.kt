/*
 * Fetches the account balance and its split, returning an error status without any network call
 * when the session holds no access token, and otherwise delegating to apiCallAndMap.
 */
package com.lorvinor.olamoneyrest.core.endpoints

import android.text.TextUtils

import com.lorvinor.olamoneyrest.models.responses.AccountSummary
import com.lorvinor.olamoneyrest.models.responses.BalanceSplit
import com.lorvinor.olamoneyrest.models.responses.ErrorResponse
import com.lorvinor.olamoneyrest.models.responses.NetworkStatus
import com.lorvinor.olamoneyrest.utils.OMSessionInfo

import java.io.UnsupportedEncodingException
import java.net.URLEncoder

class BalanceEndpoint : EndpointKt() {
    /**
     * Fetches the account balance, sending the encoded user id as the auth key
     */
    suspend fun getBalance(sessionInfo: OMSessionInfo): NetworkStatus<AccountSummary> {
        // The token is checked on the inherited mSessionInfo, while the auth key is read from the
        // sessionInfo argument.
        return if (TextUtils.isEmpty(mSessionInfo.accessToken)) {
            NetworkStatus.Error(100, ErrorResponse("Authentication token doesn't exist"))
        } else {
            apiCallAndMap(100, { mRetrofitEndpoint.getBalance(getAuthHeader().apply {
                // The auth key is added on top of the common auth headers, and a null encrypted
                // user id or an encoding failure falls back to an empty string.
                put("X-Auth-Key", try {
                    sessionInfo.encryptedUserId?.let { URLEncoder.encode(it, "UTF-8") } ?: ""
                } catch (ignored: UnsupportedEncodingException) {
                    ""
                } )
            })})
        }
    }

    suspend fun getBalanceSplit(): NetworkStatus<BalanceSplit> {
        return if (TextUtils.isEmpty(mSessionInfo.accessToken)) {
            NetworkStatus.Error(723, ErrorResponse("Authentication token doesn't exist"))
        } else {
            apiCallAndMap(723, { mRetrofitEndpoint.getBalanceSplit(getAuthHeader())})
        }
    }

}
