/*
 * Encrypts strings to Base64 text and decrypts raw cipher bytes back to strings, using AES in ECB
 * mode with PKCS5 padding. Both directions share one key held by the object, and each call builds
 * its own Cipher. The two methods are not symmetric: encrypt returns Base64 text, but decrypt
 * expects bytes that the caller has already Base64-decoded.
 */
package com.lorvinor.olamoney.utils

import android.util.Base64
import com.lorvinor.olamoneyrest.utils.OlaLog
import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

object OmEncryptionHelper {

    private const val TAG = "OmEncryptionHelper";
    /**
     * The key is the 32-byte SHA-256 digest of a fixed string. If that digest fails, the raw bytes
     * of the same string are used, so the key length then depends on that string.
     */
    private var secretKey = try {
        val sha = MessageDigest.getInstance("SHA-256")
        val key = sha.digest("ENCRYPTION_KEY_PLACEHOLDER".toByteArray())
        SecretKeySpec(key, "AES")
    } catch (e: Exception) {
        val keyBytes = "ENCRYPTION_KEY_PLACEHOLDER".toByteArray()
        SecretKeySpec(keyBytes, "AES")
    }

    fun encrypt(cleartext: String): String? {
        try {
            val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            // With Base64.DEFAULT, line breaks are added to the output.
            return Base64.encode(cipher.doFinal(cleartext.toByteArray()), Base64.DEFAULT).toString(Charsets.UTF_8);
        } catch (e: Exception) {
            OlaLog.e(TAG,"",e);
            // Any failure yields null rather than an exception.
            return null;
        }
    }

    // Returns an empty string on failure
    fun decrypt(encryptedString: ByteArray?): String {
        try {
            val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            return cipher.doFinal(encryptedString)?.toString(Charsets.UTF_8) ?: ""
        } catch (e: Exception) {
            OlaLog.e(TAG,"",e);
            return "";
        }
    }
}
