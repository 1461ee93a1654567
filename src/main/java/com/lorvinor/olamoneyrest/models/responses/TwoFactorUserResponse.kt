/*
 * Carries a two-factor user lookup result: a transaction status, user details or an error, each
 * defaulting to null. Serializable lets it pass through Java serialization.
 */
package com.lorvinor.olamoneyrest.models.responses

import com.lorvinor.olamoneyrest.models.UserDetails
import java.io.Serializable

data class TwoFactorUserResponse(
        var transactionStatus: String? = null,
        var userDetails: UserDetails? = null,
        var errorResponse: ErrorResponse? = null
) : Serializable {

}
