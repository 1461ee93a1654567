/*
 * Encrypts and decrypts strings with AES in GCM mode, using a 256-bit key held in the Android
 * Keystore under a fixed alias and created on first use. encrypt puts the cipher's random IV in
 * front of the ciphertext and Base64-encodes both; decrypt reverses that layout. Neither method
 * throws: any exception is logged and an empty string is returned, so callers read "" as failure.
 */
package com.lorvinor.olamoneyrest.utils;

import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

public class EncryptionScheme {
    private static final String KEY_ALIAS = "MySecureKeyAlias";
    private static final String ANDROID_KEYSTORE = "AndroidKeyStore";
    private static final String AES_MODE_M = "AES/GCM/NoPadding";
    private static final int GCM_TAG_LENGTH = 16;
    private static final String TAG = "EncryptionScheme";

    // Get the AES Key from Android Keystore
    private static SecretKey getKey() throws Exception {
        // The AndroidKeyStore provider needs load(null) before use; it has no file or password.
        KeyStore keyStore = KeyStore.getInstance(ANDROID_KEYSTORE);
        keyStore.load(null);

        // Check if the key exists, if not, create it
        if (!keyStore.containsAlias(KEY_ALIAS)) {
            Log.d(TAG, "Key not found in Keystore, generating new key.");
            KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEYSTORE);
            KeyGenParameterSpec keySpec = null;

            // KeyGenParameterSpec exists only from API 23, so below that the generator is neither
            // given a spec nor initialised.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                keySpec = new KeyGenParameterSpec.Builder(KEY_ALIAS,
                        KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                        .setKeySize(256)  //  Key size = 256 bits
                        .build();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                keyGenerator.init(keySpec);
            }
            keyGenerator.generateKey();
            Log.d(TAG, "Key generated and stored in Keystore.");
        } else {
            Log.d(TAG, "Key found in Keystore.");
        }

        // Fetch key from Android Keystore
        return (SecretKey) keyStore.getKey(KEY_ALIAS, null);
    }

    // Encrypt the String
    public static String encrypt(String data) {
        try {
            SecretKey key = getKey();
            Cipher cipher = Cipher.getInstance(AES_MODE_M);

            // Generate IV with 12-byte length
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // init without parameters makes the cipher pick a fresh random IV, so the same text
            // encrypts differently each time; getIV fetches it so decrypt can reuse it.
            byte[] iv = cipher.getIV();  //  Generate IV (12 bytes length)
            Log.d(TAG, "Generated IV for encryption: " + Base64.encodeToString(iv, Base64.DEFAULT));

            // Encrypt the data
            byte[] encryptedBytes = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));

            // Combine IV + encryptedBytes
            byte[] encryptedWithIV = new byte[iv.length + encryptedBytes.length];
            // Layout is IV (12 bytes) then ciphertext followed by the GCM tag that doFinal
            // appends; a 5-byte UTF-8 input gives 12 + 5 + 16 = 33 bytes, which Base64.DEFAULT
            // turns into 44 characters plus a trailing newline.
            System.arraycopy(iv, 0, encryptedWithIV, 0, iv.length);  //  Copy IV to the beginning
            System.arraycopy(encryptedBytes, 0, encryptedWithIV, iv.length, encryptedBytes.length);  //  Append encrypted data

            // Convert to Base64 string
            return Base64.encodeToString(encryptedWithIV, Base64.DEFAULT);
        } catch (Exception e) {
            Log.e(TAG, "Encryption failed", e);
        }
        return "";
    }

    // Decrypt the String
    public static String decrypt(String encryptedTokenWithIV) {
        try {
            // Fetching the key first means a missing alias generates a new key here; data
            // encrypted under the old key then fails the GCM tag check and yields "".
            SecretKey key = getKey();

            // Decode IV and encrypted token from the combined string
            byte[] encryptedWithIV = Base64.decode(encryptedTokenWithIV, Base64.DEFAULT);

            // Only input too short for the IV is rejected here; input longer than 12 bytes but
            // shorter than the 16-byte tag fails in doFinal and also returns "".
            if (encryptedWithIV.length < 12) {
                Log.e(TAG, "Decryption failed: Decoded data is too short to contain a valid IV.");
                return "";
            }

            // Extract IV (12 bytes) and the actual encrypted data
            byte[] iv = new byte[12]; // IV is 12 bytes
            System.arraycopy(encryptedWithIV, 0, iv, 0, iv.length);
            byte[] encryptedBytes = new byte[encryptedWithIV.length - iv.length];
            System.arraycopy(encryptedWithIV, iv.length, encryptedBytes, 0, encryptedBytes.length);

            Cipher cipher = Cipher.getInstance(AES_MODE_M);
            // The 128-bit tag length equals the default tag length encrypt's cipher used, and the
            // IV is the 12 bytes encrypt put in front.
            GCMParameterSpec spec = new GCMParameterSpec(128, iv);
            cipher.init(Cipher.DECRYPT_MODE, key, spec);

            // Decrypt the data
            byte[] decryptedBytes = cipher.doFinal(encryptedBytes);
            return new String(decryptedBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            Log.e(TAG, "Decryption failed", e);
        }
        return "";
    }

    // Generate Secure IV
    private static byte[] generateIV() {
        // Fills a 12-byte array from SecureRandom, the IV size the stored layout expects.
        byte[] iv = new byte[12];  //  IV length = 12 bytes (96 bits)
        new SecureRandom().nextBytes(iv);
        Log.d(TAG, "Generated IV: " + Base64.encodeToString(iv, Base64.DEFAULT));
        return iv;
    }
}
