/*
 * Requests the credit payment for a product code through the Retrofit endpoint and wraps the
 * outcome in a NetworkStatus result.
 */
package com.lorvinor.olamoneyrest.core.endpoints

import android.text.TextUtils
import com.lorvinor.olamoneyrest.models.request.CreditPayementRequest
import com.lorvinor.olamoneyrest.models.responses.CreditProtectPayment
import com.lorvinor.olamoneyrest.models.responses.ErrorResponse
import com.lorvinor.olamoneyrest.models.responses.NetworkStatus

class CreditPaymentEndpoint : EndpointKt() {
    suspend fun getCreditPayment(productCode: String): NetworkStatus<CreditProtectPayment> {
        // Without an access token no request is sent, and the error reuses code 782, the same code
        // handed to apiCallAndMap.
        if (TextUtils.isEmpty(mSessionInfo.getAccessToken())) {
            return NetworkStatus.Error(782, ErrorResponse("Authentication token doesn't exist"))
        }
        return apiCallAndMap(782) {
            mRetrofitEndpoint.getCreditPayment(authHeader, CreditPayementRequest(productCode))
        }
    }
}
