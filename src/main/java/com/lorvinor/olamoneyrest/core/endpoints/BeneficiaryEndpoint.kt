/*
 * Lists, adds, validates, resends the OTP for, deletes and updates a user's p2p and p2bank
 * beneficiaries. Every method first checks the session's access token. If the token is empty, it
 * returns a NetworkStatus.Error carrying the same request code it would otherwise hand to
 * apiCallAndMap, so each operation has its own code from 737 to 742. Otherwise the method builds a
 * request object locally and sends it, with the common auth headers, through the Retrofit
 * endpoint.
 */
package com.lorvinor.olamoneyrest.core.endpoints

import android.text.TextUtils

import com.lorvinor.olamoneyrest.models.Beneficiary
import com.lorvinor.olamoneyrest.models.request.AddBeneficiaryRequest
import com.lorvinor.olamoneyrest.models.request.GetBeneficiaryListRequest
import com.lorvinor.olamoneyrest.models.responses.BareBoneResponse
import com.lorvinor.olamoneyrest.models.responses.BeneficiaryListResponse
import com.lorvinor.olamoneyrest.models.responses.ErrorResponse
import com.lorvinor.olamoneyrest.models.responses.NetworkStatus
import com.lorvinor.olamoneyrest.models.responses.ValidateBeneficiaryOtp

class BeneficiaryEndpoint : EndpointKt() {

    /**
     * API gives list of user beneficiaries
     */
    suspend fun getBeneficiariesList(beneficiaryType: String?): NetworkStatus<BeneficiaryListResponse> {
        return if (TextUtils.isEmpty(mSessionInfo.accessToken)) {
            NetworkStatus.Error(737, ErrorResponse("Authentication token doesn't exist"))
        } else {
            // A null or empty type widens the query to "all", and the second field is always
            // "user".
            val request = GetBeneficiaryListRequest(if (TextUtils.isEmpty(beneficiaryType)) "all" else beneficiaryType,
                "user")
            apiCallAndMap(737,
                { mRetrofitEndpoint.getBeneficiary(getAuthHeader(), request) }
            )
        }
    }

    /**
     * API requests adding a beneficiary; the response carries the details for the otp validation
     */
    suspend fun addBeneficiary(accountNumber: String?, accountName: String?,
        ifscCode: String?, bankName: String?,
        type: String?,
        is_from_withdrawal_or_transfer: Boolean): NetworkStatus<ValidateBeneficiaryOtp> {
        return if (TextUtils.isEmpty(mSessionInfo.accessToken)) {
            NetworkStatus.Error(738, ErrorResponse("Authentication token doesn't exist"))
        } else {
            val request = AddBeneficiaryRequest(
                accountNumber,
                if (type == "p2p") {
                    // The withdrawal-or-transfer flag goes into the map as text, such as "true",
                    // and is also passed as its own Boolean argument.
                    mapOf(
                        "beneficiary_user_name" to accountName,
                        "beneficiary_phone" to accountNumber,
                        "is_from_withdrawal_or_transfer" to is_from_withdrawal_or_transfer.toString())
                } else if(type == "p2bank") {
                    mapOf(
                        "beneficiary_account_name" to accountName,
                        "beneficiary_account_number" to accountNumber,
                        "beneficiary_ifsc_code" to ifscCode,
                        "beneficiary_bank" to bankName,
                        "is_from_withdrawal_or_transfer" to is_from_withdrawal_or_transfer.toString())
                } else emptyMap(),
                type,
                "user",
                is_from_withdrawal_or_transfer
            )
            apiCallAndMap(
                738,
                { mRetrofitEndpoint.addBeneficiary(getAuthHeader(),
                    request)}
            )
        }
    }

    /**
     * API verifies the otp entered for this beneficiary
     */
    suspend fun validateBeneficiaryOtp(otp: String?, beneficiaryId: Long): NetworkStatus<Beneficiary> {
        return if (TextUtils.isEmpty(mSessionInfo.accessToken)) {
            NetworkStatus.Error(739,
                ErrorResponse("Authentication token doesn't exist"))
        } else {
            // The request reuses ValidateBeneficiaryOtp, the type addBeneficiary returns, filled
            // with the beneficiary id and the entered OTP.
            val request = ValidateBeneficiaryOtp(
                beneficiaryId,
                otp)
            apiCallAndMap(
                739,
                { mRetrofitEndpoint.validateBeneficiaryOtp(getAuthHeader(), request)}
            )
        }
    }

    /**
     * API resends the otp for this beneficiary
     */
    suspend fun resendBeneficiaryOtp(beneficiaryId: Long): NetworkStatus<BareBoneResponse> {
        if (TextUtils.isEmpty(mSessionInfo.accessToken)) {
            return NetworkStatus.Error(740, ErrorResponse("Authentication token doesn't exist"))
        } else {
            // This uses the same request type as validation but with a null OTP, so only the id
            // tells the server which OTP to resend.
            val request = ValidateBeneficiaryOtp(beneficiaryId, null)
            return  apiCallAndMap(740, {
                mRetrofitEndpoint.resendBeneficiaryOtp(getAuthHeader(), request)
            })
        }
    }

    /**
     * API used to delete earlier beneficiary
     */
    suspend fun deleteBeneficiary(beneficiaryId: Long): NetworkStatus<Beneficiary> {
        return if (TextUtils.isEmpty(mSessionInfo.accessToken)) {
            NetworkStatus.Error( 741,
                ErrorResponse("Authentication token doesn't exist"))
        } else {
            // Only beneficiaryId is set on a fresh Beneficiary, and every other field keeps the
            // default its constructor gives.
            val request =Beneficiary()
            request.beneficiaryId = beneficiaryId
            return apiCallAndMap(741,
                {mRetrofitEndpoint.deleteBeneficiary(getAuthHeader(), request) })
        }
    }

    /**
     * Changes a beneficiary's limit and count, with the response mapped to ValidateBeneficiaryOtp,
     * as when adding a beneficiary.
     */
    suspend fun updateBeneficiary(beneficiaryId: Long, limit: Long,
        count: Int): NetworkStatus<ValidateBeneficiaryOtp> {
        return if (TextUtils.isEmpty(mSessionInfo.accessToken)) {
            NetworkStatus.Error( 742,
                ErrorResponse("Authentication token doesn't exist"))
        } else {
            val request = Beneficiary()
            request.beneficiaryId = beneficiaryId
            // a negative limit or count leaves that field unset
            if(limit >=0){
                request.limit = limit
            }
            if(count >=0){
                request.count = count
            }
            return apiCallAndMap(742,
                {mRetrofitEndpoint.updateBeneficiary(getAuthHeader(), request)}
            )
        }
    }

}
