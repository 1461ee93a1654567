package com.lorvinor.olamoneyrest.models.request

/**
 * Body of completeSignup: the sign-up inputs by field name, with the flow, request id and mobile
 * of the login request.
 */
data class CompleteSignUpRequest(
    var inputs: List<InputBody>,
    var flow: String?,
    var requestId: String?,
    var mobile: String?
) {
    data class InputBody(
        var name: String?,
        var value: String?
    )
}
