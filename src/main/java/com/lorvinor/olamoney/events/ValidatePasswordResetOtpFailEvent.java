package com.lorvinor.olamoney.events;

/**
 * Represents failure of the password reset OTP validation
 */
public class ValidatePasswordResetOtpFailEvent {
    public String mPhoneNumber;
    public String mVerificationId;

    /**
     * Stores the phone number and verification id as given, with no checks.
     */
    public ValidatePasswordResetOtpFailEvent(String phoneNumber, String verificationId) {
        mPhoneNumber = phoneNumber;
        mVerificationId = verificationId;
    }
}
