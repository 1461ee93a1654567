/*
 * Single-method callback that passes a Payment2FAType to the listener on success.
 */
package com.lorvinor.olamoneyrest.utils;

public interface TwoFactorOTPResponse {
    void onSuccess(Payment2FAType payment2FAType);
}
