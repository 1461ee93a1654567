/*
 * Asks the user to set up a screen lock or to prove identity, and reports the outcome through a
 * KeyguardResult callback. Lock setup succeeds at once when Utils.isDeviceSecure already holds;
 * otherwise it opens a system screen and checks again on return. Unlock uses BiometricPrompt with
 * device credentials allowed on Android 10 and later, and the KeyguardManager confirm-credential
 * screen before that. Both register an activity-result launcher on each call, which AndroidX
 * allows only before the activity is STARTED.
 */
package com.lorvinor.olamoneyrest.utils;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.biometric.BiometricPrompt;
import androidx.fragment.app.FragmentActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class KeyguardUtils {

    /**
     * BiometricPrompt runs its callbacks on this one background thread, so KeyguardResult methods
     * from the Android 10+ path arrive off the main thread.
     */
    private static final ExecutorService BIOMETRIC_EXECUTOR = Executors.newSingleThreadExecutor();

    public interface KeyguardResult {
        void onSuccess();
        void onFailure();
    }


    /**
     * Prompts the user to set up a screen lock if not already secured.
     */
    public static void requestDeviceLockSetup(ComponentActivity activity, KeyguardResult resultCallback) {
        // A null activity returns without calling either callback.
        if (activity == null) return;

        if (Utils.isDeviceSecure(activity)) {
            resultCallback.onSuccess();
            return;
        }

        ActivityResultLauncher<Intent> launcher =
                activity.registerForActivityResult(
                        new ActivityResultContracts.StartActivityForResult(),
                        result -> {
                            // The result code is ignored; only whether the device is secure after
                            // returning decides success.
                            if (Utils.isDeviceSecure(activity)) {
                                resultCallback.onSuccess();
                            } else {
                                resultCallback.onFailure();
                            }
                        }
                );

        // Prefers the set-password screen, then general security settings; resolveActivity keeps
        // an unhandled intent from being launched, and with neither available onFailure fires at
        // once.
        Intent newPasswordIntent = new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD);
        if (newPasswordIntent.resolveActivity(activity.getPackageManager()) != null) {
            launcher.launch(newPasswordIntent);
        } else {
            Intent securitySettingsIntent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
            if (securitySettingsIntent.resolveActivity(activity.getPackageManager()) != null) {
                launcher.launch(securitySettingsIntent);
            } else {
                resultCallback.onFailure();
            }
        }
    }


    /**
     * Prompts the user to unlock the device or confirm credentials.
     */
    public static void requestUnlock(FragmentActivity activity, String title, String description, KeyguardResult resultCallback) {
        if (activity == null) return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            showBiometricPrompt(activity, resultCallback, title, description);
        } else {
            // For older devices, use the KeyguardManager confirm credential intent
            ActivityResultLauncher<Intent> launcher = activity.registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    result -> {
                        if (result.getResultCode() ==  Activity.RESULT_OK) {
                            resultCallback.onSuccess();
                        } else {
                            resultCallback.onFailure();
                        }
                    }
            );
            KeyguardManager keyguardManager = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
            // The intent is null when no secure lock is set, which falls through to onFailure.
            Intent intent = keyguardManager.createConfirmDeviceCredentialIntent(title, description);
            if (intent != null && intent.resolveActivity(activity.getPackageManager()) != null) {
                launcher.launch(intent);
            } else {
                resultCallback.onFailure();
            }

        }
    }

    private static void showBiometricPrompt(FragmentActivity activity, KeyguardResult resultCallback, String title, String description) {
        // Without a secure lock no prompt is shown and onFailure fires directly.
        if (Utils.isDeviceSecure(activity)) {
            BiometricPrompt.AuthenticationCallback callback = new BiometricPrompt.AuthenticationCallback() {
                @Override
                public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                    resultCallback.onFailure();
                }
                @Override
                public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                    resultCallback.onSuccess();
                }
                // Called for each rejected biometric attempt while the prompt stays open, so
                // onFailure can fire several times before a later onSuccess or
                // onAuthenticationError.
                @Override
                public void onAuthenticationFailed() {
                    resultCallback.onFailure();
                }
            };

            BiometricPrompt biometricPrompt = new BiometricPrompt(activity, BIOMETRIC_EXECUTOR, callback);

            // Allowing device credentials lets the user fall back to PIN, pattern or password;
            // with that set, the builder is given no negative button text.
            BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                    .setTitle(title)
                    .setDescription(description)
                    .setDeviceCredentialAllowed(true)
                    .setConfirmationRequired(true)
                    .build();

            biometricPrompt.authenticate(promptInfo);
        } else {
            resultCallback.onFailure();
        }
    }

    /*Some Constants For Device Lock Checks*/
    public static final String FALLBACK_TITLE = "Unlock Olamoney";
    public static final String FALLBACK_DESCRIPTION = "Confirm your phone screen lock pattern, PIN or password";

}
