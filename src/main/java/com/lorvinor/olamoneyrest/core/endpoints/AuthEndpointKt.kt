package com.lorvinor.olamoneyrest.core.endpoints

import com.lorvinor.olamoneyrest.models.request.CancelSimBindingRequest
import com.lorvinor.olamoneyrest.models.request.CompleteSignUpRequest
import com.lorvinor.olamoneyrest.models.request.IVRStatusRequest
import com.lorvinor.olamoneyrest.models.request.RefreshBody
import com.lorvinor.olamoneyrest.models.request.ResendOTPRequest
import com.lorvinor.olamoneyrest.models.request.ValidateOTPRequest
import com.lorvinor.olamoneyrest.models.request.VerifyNumberRequest
import com.lorvinor.olamoneyrest.models.responses.InitLoginSignupResponse
import com.lorvinor.olamoneyrest.models.responses.IvrStatusResponse
import com.lorvinor.olamoneyrest.models.responses.NetworkStatus
import com.lorvinor.olamoneyrest.models.responses.RefreshResponse
import com.lorvinor.olamoneyrest.models.responses.ValidateOTPResponseNew

import okhttp3.ResponseBody

/**
 * Login and sign-up by phone and OTP, IVR status, token refresh, logout and SIM-binding cancel.
 * Codes: 724 init, 763 resend, 125 OTP check, 764 sign-up, 765 IVR, 730 refresh, 731 logout, 781
 * SIM-binding cancel.
 */
class AuthEndpointKt : EndpointKt() {

    /**
     * Runs on the caller's thread (OkHttp's authenticator), so it blocks until the answer.
     */
    fun refresh(): NetworkStatus<RefreshResponse> = plainApiCallAndMap(730) {
        mRetrofitEndpoint.refresh(getDefaultHeader(), RefreshBody(mSessionInfo.refreshToken)).execute()
    }

    suspend fun initLoginSignup(flowId: String, mobile: String): NetworkStatus<InitLoginSignupResponse> =
        apiCallAndMap(724) {
            mRetrofitEndpoint.initLoginSignup(getDefaultHeader(), VerifyNumberRequest(flowId, mobile))
        }

    suspend fun validateLoginSignupOtp(mobile: String, otp: String, autoRead: Boolean,
                                       requestId: String): NetworkStatus<ValidateOTPResponseNew> =
        apiCallAndMap(125) {
            mRetrofitEndpoint.validateLoginSignupOtp(getDefaultHeader(), ValidateOTPRequest(mobile, otp, autoRead, requestId))
        }

    suspend fun resendOTP(mobile: String, requestId: String): NetworkStatus<InitLoginSignupResponse> =
        apiCallAndMap(763) {
            mRetrofitEndpoint.resendLoginSignupOtp(getDefaultHeader(), ResendOTPRequest(mobile, requestId))
        }

    suspend fun completeSignup(inputs: List<CompleteSignUpRequest.InputBody>, flow: String?, requestId: String?,
                               mobile: String?): NetworkStatus<ValidateOTPResponseNew> =
        apiCallAndMap(764) {
            mRetrofitEndpoint.completeSignup(getDefaultHeader(), CompleteSignUpRequest(inputs, flow, requestId, mobile))
        }

    suspend fun getIvrStatus(mobile: String, requestId: String): NetworkStatus<IvrStatusResponse> =
        apiCallAndMap(765) {
            mRetrofitEndpoint.getIvrStatus(HashMap<String, String?>(getDefaultHeader()), IVRStatusRequest(mobile, requestId))
        }

    suspend fun cancelSimBinding(requestId: String?): NetworkStatus<ResponseBody> =
        apiCallAndMap(781) {
            mRetrofitEndpoint.simBindingCancellation(getAuthHeader(), CancelSimBindingRequest(requestId ?: ""))
        }

    /**
     * Logs out the session of the given token, which may differ from the stored one.
     */
    suspend fun logout(accessToken: String): NetworkStatus<ResponseBody> =
        apiCallAndMap(731) {
            mRetrofitEndpoint.logout(getDefaultHeader().apply {
                put(HeaderHelper.AUTHORIZATION_HEADER, HeaderHelper.BEARER + accessToken)
            })
        }
}
