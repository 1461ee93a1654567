/*
 * Carries a phone number, token and current tag in public mutable fields, assigned from the
 * constructor arguments as given.
 */
package com.lorvinor.olamoney.events;

public class ValidatePasswordResetOtpSuccessEvent {
    public String mPhoneNumber;
    public String mToken;
    public String mCurrentTag;

    public ValidatePasswordResetOtpSuccessEvent(String phoneNumber, String token, String currentTag) {
        mPhoneNumber = phoneNumber;
        mToken = token;
        mCurrentTag = currentTag;
    }
}
