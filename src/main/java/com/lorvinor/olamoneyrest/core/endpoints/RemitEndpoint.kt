/*
 * Wraps the remittance and IFSC server calls as suspend functions that each return a
 * NetworkStatus. Every method first checks the session access token. If the token is null or
 * empty, it returns an Error carrying that method's own numeric code and makes no server call.
 * Otherwise it hands the Retrofit call to apiCallAndMap under the same code, so each method
 * reports one code for every failure. Only initiateRemit checks the result further; the other
 * methods return apiCallAndMap's result unchanged.
 */
package com.lorvinor.olamoneyrest.core.endpoints

import android.text.TextUtils
import com.lorvinor.olamoneyrest.models.request.RemitCaptureRequest
import com.lorvinor.olamoneyrest.models.request.RemitInitiateRequest
import com.lorvinor.olamoneyrest.models.request.RemitResendOtpRequest
import com.lorvinor.olamoneyrest.models.responses.BareBoneResponse
import com.lorvinor.olamoneyrest.models.responses.ErrorResponse
import com.lorvinor.olamoneyrest.models.responses.IFSCSearchResponse
import com.lorvinor.olamoneyrest.models.responses.IFSCValidateResponse
import com.lorvinor.olamoneyrest.models.responses.NetworkStatus
import com.lorvinor.olamoneyrest.models.responses.RemitBreakupResponse
import com.lorvinor.olamoneyrest.models.responses.RemitCaptureResponse
import com.lorvinor.olamoneyrest.models.responses.RemitInitResponse
import com.lorvinor.olamoneyrest.models.responses.RemitQueryStatusResponse

class RemitEndpoint : EndpointKt() {

    companion object {
        /**
         * initiateRemit's reply must carry exactly this status to stay a Success; the comparison
         * is case-sensitive.
         */
        private const val RESPONSE_INITIATED = "INITIATED"
    }

    suspend fun initiateRemit(
        beneficiaryId:Long?,amount:Int,name:String,accountNumber:String,ifscCode:String,
        remarks:String?, refNumber:String
    ): NetworkStatus<RemitInitResponse> {

        // Guard clause: without a token no request is built, and the caller gets Error 754
        // straight away.
        if (mSessionInfo.accessToken == null || TextUtils.isEmpty(mSessionInfo.accessToken)) {
            return NetworkStatus.Error(
                754,
                ErrorResponse("Authentication token doesn't exist")
            )
        }
        // The request object is created inside the block given to apiCallAndMap, next to the
        // Retrofit call it feeds.
        val result = apiCallAndMap<RemitInitResponse>(754) {
            val remitInitiateRequest = RemitInitiateRequest(beneficiaryId,amount,name,accountNumber,ifscCode,remarks,refNumber)
            mRetrofitEndpoint.initiateRemit(authHeader, remitInitiateRequest)
        }
        // Only a Success is inspected; an Error from apiCallAndMap is returned as it is.
        if(result is NetworkStatus.Success) {
            // A null body also fails this check, because null is not equal to "INITIATED". A body
            // status such as "FAILED" is likewise turned into Error 754 with a generic message.
            if(result.body?.status != RESPONSE_INITIATED) {
                return NetworkStatus.Error(754, ErrorResponse(
                    "Something went wrong"
                ))
            }
        }
        return result
    }

    /**
     * Sends the OTP together with the transfer details and a uniqueId. The result is returned
     * without any status check, unlike initiateRemit.
     */
    suspend fun captureRemit(
        amount:Int,accountName:String,accountNumber:String,ifscCode:String,uniqueId:String,
        otp:String,remarks:String?,refNumber:String
    ): NetworkStatus<RemitCaptureResponse> {

        if (mSessionInfo.accessToken == null || TextUtils.isEmpty(mSessionInfo.accessToken)) {
            return NetworkStatus.Error(
                755,
                ErrorResponse("Authentication token doesn't exist")
            )
        }
        return apiCallAndMap(755) {
            val remitCaptureRequest = RemitCaptureRequest(amount,accountName,accountNumber,ifscCode,uniqueId,otp,remarks,refNumber)
            mRetrofitEndpoint.captureRemit(authHeader, remitCaptureRequest)
        }
    }

    /**
     * Asks the server to send the OTP again for the given uniqueBillId. Only the id goes in the
     * request body.
     */
    suspend fun resendRemitOtp(uniqueBillId: String): NetworkStatus<BareBoneResponse> {
        if (mSessionInfo.accessToken == null || TextUtils.isEmpty(mSessionInfo.accessToken)) {
            return NetworkStatus.Error(
                756,
                ErrorResponse("Authentication token doesn't exist")
            )
        }
        return apiCallAndMap<BareBoneResponse>(756) {
            val remitResendOtpRequest = RemitResendOtpRequest(uniqueBillId)
            mRetrofitEndpoint.resendRemitOtp(authHeader, remitResendOtpRequest)
        }
    }

    /**
     * The bill id is passed directly to the Retrofit call and is not wrapped in a request object.
     */
    suspend fun queryRemitStatus(uniqueBillId: String): NetworkStatus<RemitQueryStatusResponse> {
        if (mSessionInfo.accessToken == null || TextUtils.isEmpty(mSessionInfo.accessToken)) {
            return NetworkStatus.Error(
                757,
                ErrorResponse("Authentication token doesn't exist")
            )
        }
        return apiCallAndMap(757) {
            mRetrofitEndpoint.queryRemitStatus(authHeader,uniqueBillId)
        }
    }

    suspend fun getRemitBreakup(amount: Int): NetworkStatus<RemitBreakupResponse> {
        if (mSessionInfo.accessToken == null || TextUtils.isEmpty(mSessionInfo.accessToken)) {
            return NetworkStatus.Error(
                758,
                ErrorResponse("Authentication token doesn't exist")
            )
        }
        return apiCallAndMap(758) {
            // The amount is sent as its decimal string, so 500 becomes "500".
            mRetrofitEndpoint.getRemitBreakup(authHeader,amount.toString())
        }
    }

    /**
     * This method and searchIFSC use codes 736 and 735, outside the 754–758 range of the remit
     * calls.
     */
    suspend fun validateIFSC(ifscCode: String): NetworkStatus<IFSCValidateResponse> {
        if (mSessionInfo.accessToken == null || TextUtils.isEmpty(mSessionInfo.accessToken)) {
            return NetworkStatus.Error(
                736,
                ErrorResponse("Authentication token doesn't exist")
            )
        }
        return apiCallAndMap(736) {
            mRetrofitEndpoint.validateIFSC(authHeader,ifscCode)
        }
    }

    /**
     * All four filters are nullable and are passed on unchanged, so a null filter reaches the
     * Retrofit call as null.
     */
    suspend fun searchIFSC(bank: String?,state: String?,city: String?,branch: String?): NetworkStatus<IFSCSearchResponse> {
        if (mSessionInfo.accessToken == null || TextUtils.isEmpty(mSessionInfo.accessToken)) {
            return NetworkStatus.Error(
                735,
                ErrorResponse("Authentication token doesn't exist")
            )
        }
        return apiCallAndMap(735) {
            mRetrofitEndpoint.searchIFSC(authHeader,bank,state,city,branch)
        }
    }
}
