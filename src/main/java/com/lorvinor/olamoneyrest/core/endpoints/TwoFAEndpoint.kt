/*
 * Wraps the two-factor OTP network calls. Each suspend method runs one Retrofit request inside
 * apiCallAndMap or apiCallAndMap2fa, passing a numeric code, and returns the result as a
 * NetworkStatus. Generating and validating an OTP first add an X-Auth-Key entry to authHeader.
 * Resending, validate-and-debit and cancelling send authHeader unchanged.
 */
package com.lorvinor.olamoneyrest.core.endpoints

import com.lorvinor.olamoneyrest.models.request.CancelTransactionRequest
import com.lorvinor.olamoneyrest.models.request.GenerateOTPRequest
import com.lorvinor.olamoneyrest.models.request.ResendTwoFactorOtpRequest
import com.lorvinor.olamoneyrest.models.request.TwoFAValidateOTPRequest
import com.lorvinor.olamoneyrest.models.request.ValidateAndDebitRequest
import com.lorvinor.olamoneyrest.models.responses.CancelTransactionResponse
import com.lorvinor.olamoneyrest.models.responses.NetworkStatus
import com.lorvinor.olamoneyrest.models.responses.ResendResponse
import com.lorvinor.olamoneyrest.models.responses.TwoFAOTPResponse
import com.lorvinor.olamoneyrest.models.responses.ValidateAndDebitResponse
import com.lorvinor.olamoneyrest.utils.OMSessionInfo

import java.io.UnsupportedEncodingException
import java.net.URLEncoder

class TwoFAEndpoint : EndpointKt() {
    suspend fun generateOTP(otpRequest: GenerateOTPRequest): NetworkStatus<TwoFAOTPResponse> = apiCallAndMap(
        783
    ) {
        val sessionInfo = OMSessionInfo.getInstance()
        val headers = authHeader
        // X-Auth-Key holds the URL-encoded encrypted user id from the session. A null id or an
        // UnsupportedEncodingException both fall back to an empty string, so the entry is always
        // set before the request goes out.
        headers["X-Auth-Key"] = try {
            if (sessionInfo.encryptedUserId != null) {
                URLEncoder.encode(sessionInfo.encryptedUserId, "UTF-8")
            } else {
                ""
            }
        } catch (e: UnsupportedEncodingException) {
            ""
        }
        mRetrofitEndpoint.generateOTP2FA(headers, otpRequest)
    }
    suspend fun validateOTP(validateOTPRequest: TwoFAValidateOTPRequest): NetworkStatus<TwoFAOTPResponse> = apiCallAndMap(
        784
    ) {
        val sessionInfo = OMSessionInfo.getInstance()
        val headers = authHeader
        // Builds X-Auth-Key the same way as generateOTP, so both steps send the same key for a
        // given session.
        headers["X-Auth-Key"] = try {
            if (sessionInfo.encryptedUserId != null) {
                URLEncoder.encode(sessionInfo.encryptedUserId, "UTF-8")
            } else {
                ""
            }
        } catch (e: UnsupportedEncodingException) {
            ""
        }
        mRetrofitEndpoint.validateOTP2FA(headers, validateOTPRequest)
    }
    /**
     * Unlike the first two methods, this one goes through apiCallAndMap2fa. It shares code 786
     * with validateAndDebit and cancelTransactionOtp.
     */
    suspend fun resendOTP(resendTwoFactorOtpRequest: ResendTwoFactorOtpRequest): NetworkStatus<ResendResponse> = apiCallAndMap2fa(
        786
    ) {
        OMSessionInfo.getInstance()
        mRetrofitEndpoint.cabsResentOtp(authHeader, resendTwoFactorOtpRequest)
    }

    suspend fun validateAndDebit(validateOTPRequest: ValidateAndDebitRequest): NetworkStatus<ValidateAndDebitResponse> = apiCallAndMap2fa(
        786
    ) {
        OMSessionInfo.getInstance()
        // Sends authHeader without an X-Auth-Key entry, alongside the caller's debit request.
        mRetrofitEndpoint.validateAndDebit(authHeader, validateOTPRequest)
    }

    suspend fun cancelTransactionOtp(cancelTransactionRequest: CancelTransactionRequest): NetworkStatus<CancelTransactionResponse> = apiCallAndMap2fa(
        786
    ) {
        OMSessionInfo.getInstance()
        mRetrofitEndpoint.cabsCancelTransaction(authHeader, cancelTransactionRequest)
    }
}
