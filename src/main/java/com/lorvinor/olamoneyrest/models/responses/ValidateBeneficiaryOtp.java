package com.lorvinor.olamoneyrest.models.responses;

/**
 * Sent to validate or resend a beneficiary OTP, and read back from the add and update calls.
 */
public class ValidateBeneficiaryOtp {

    /**
     * Zero or less in a reply means no usable beneficiary.
     */
    public long beneficiaryRef;

    /**
     * Null when only a resend is asked for.
     */
    public String otp;

    public ValidateBeneficiaryOtp(long beneficiaryRef, String otp) {
        this.beneficiaryRef = beneficiaryRef;
        this.otp = otp;
    }
}
