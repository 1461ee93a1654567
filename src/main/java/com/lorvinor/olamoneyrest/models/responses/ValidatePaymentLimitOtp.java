/*
 * Request body that pairs an OTP with a reference id; Gson sends the id as
 * user_global_limit_intermediate_reference_id.
 */
package com.lorvinor.olamoneyrest.models.responses;

import com.google.gson.annotations.SerializedName;

public class ValidatePaymentLimitOtp {
    @SerializedName(value = "user_global_limit_intermediate_reference_id")
    public long referenceId;
    public String otp;

    public ValidatePaymentLimitOtp(long beneficiaryRef, String otp) {
        this.referenceId = beneficiaryRef;
        this.otp = otp;
    }
}
