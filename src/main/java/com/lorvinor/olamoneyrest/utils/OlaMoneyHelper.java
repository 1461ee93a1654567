/*
 * Recovers a user id from a Base64 string by decoding it, decrypting with AES in ECB mode with
 * PKCS5 padding under a fixed key, and keeping the text before the first "##". Empty input, or any
 * decoding or decryption failure, yields "", and failures are also logged to Crashlytics.
 */
package com.lorvinor.olamoneyrest.utils;

import android.text.TextUtils;
import android.util.Base64;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class OlaMoneyHelper {

    public static String getClearUserId(String encUserIdBase64Encoded) {
        if (TextUtils.isEmpty(encUserIdBase64Encoded)) {
            return "";
        }
        byte[] raw = null;
        try {
            // The key string's bytes, in the platform default charset, are the AES key, so its
            // byte length sets the AES key size.
            String OM_MOBILE_ANDROID_KEY = "YOUR_AES_KEY_16B";
            SecretKeySpec skeySpec = new SecretKeySpec(OM_MOBILE_ANDROID_KEY.getBytes(), "AES");

            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            raw = cipher.doFinal(Base64.decode(encUserIdBase64Encoded, Base64.DEFAULT));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log("Exception is non null");
            // Crashlytics gets the exception's toString when it has a cause, and only its message
            // otherwise.
            if (e.getCause() != null) {
                FirebaseCrashlytics.getInstance().log("Cause is non null :" + e);
            } else
            {
                FirebaseCrashlytics.getInstance().log("Cause is null, Message: " + e.getMessage());
            }
        }

        // raw stays null when any step in the try block threw, so this is the failure path.
        if (raw == null) {
            return "";
        }
        String val = new String(raw);
        // Example: decrypted text "12345##extra" splits into ["12345", "extra"] and returns
        // "12345"; text without "##" is returned whole.
        String[] values = val.split("##");
        return values[0];

    }
}
