/*
 * Robolectric tests for the app lock. openLockedHome signs in, saves the LOCKED lock status,
 * launches, and waits for home to show a biometric prompt. One test answers that prompt with
 * success and hands back the cipher the app put in it; the other cancels the prompt and expects
 * home to close. clearLockState runs both before and after each test, so a failed test leaves no
 * lock state behind.
 */
package com.lorvinor.olamoney;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;


import android.app.Activity;
import android.content.Context;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lorvinor.olamoneyrest.core.activities.OlaMoneyActivity;
import com.lorvinor.olamoney.utils.DeviceLockHandler;
import com.lorvinor.olamoney.utils.LockAuth;
import com.lorvinor.olamoneyrest.core.fragments.PPDashboardFragment;
import com.lorvinor.olamoneyrest.models.enums.DeviceLockStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;

import javax.crypto.Cipher;

import kotlin.Pair;

/** The app lock asks for the phone's lock before home shows. */
@RunWith(RobolectricTestRunner.class)
public class AccountLockTest {

    @BeforeClass
    public static void startServer() {
        // One server serves the whole class and is started before any test runs.
        AppHarness.server();
    }

    @Before
    public void freshStart() {
        clearLockState();
    }

    @After
    public void reset() {
        clearLockState();
        AppHarness.reset();
    }

    /** DeviceLockHandler is an object that outlives an app under test: drop what one start left in it. */
    private static void clearLockState() {
        ReflectionHelpers.setField(DeviceLockHandler.INSTANCE, "mActivityCount", 0);
        ReflectionHelpers.setField(DeviceLockHandler.INSTANCE, "lastAuthStatus", new Pair<>(LockAuth.PENDING, 0L));
        ReflectionHelpers.setField(DeviceLockHandler.INSTANCE, "isDeviceAuthenticating", false);
        ReflectionHelpers.setField(DeviceLockHandler.INSTANCE, "biometricLockDialog", null);
        // Both tests and openLockedHome assert this static flag, so a true value left by an
        // earlier test would let the lock check pass without a prompt.
        PPDashboardFragment.isDeviceLocked = false;
    }

    /** Signed in with the app lock on and a secure phone: splash, home behind the phone's lock prompt. */
    static Activity openLockedHome(String phone) {
        AppHarness.logIn(phone);
        Context app = RuntimeEnvironment.getApplication();
        // Saving LOCKED turns the app lock on, and the next line makes the shadow biometric
        // manager report that authentication is possible.
        SessionInfo.getInstance(app).saveLockStatus(DeviceLockStatus.LOCKED);
        ((ShadowBiometricManager) Shadow.extract(app.getSystemService(BiometricManager.class))).setCanAuthenticate(true);
        AppHarness.launch();
        Activity home = AppHarness.next("home");
        assertTrue(home instanceof OlaMoneyActivity);
        AppHarness.waitUntil("lock prompt", () -> ShadowBiometricPrompt.getCurrentPrompt() != null);
        assertTrue(PPDashboardFragment.isDeviceLocked);
        return home;
    }

    @Test
    public void phoneLockConfirmedOpensHome() throws Exception {
        Activity home = openLockedHome("9876531001");
        // the system answers with the key the app handed it, unlocked by the device credential
        Cipher cipher = promptCipher((FragmentActivity) home);
        // The result is built by reflection, because its constructor is not part of the public
        // API. It carries the crypto object and the device-credential result type.
        BiometricPrompt.AuthenticationResult result = ReflectionHelpers.callConstructor(
                BiometricPrompt.AuthenticationResult.class,
                ReflectionHelpers.ClassParameter.from(BiometricPrompt.CryptoObject.class, new BiometricPrompt.CryptoObject(cipher)),
                ReflectionHelpers.ClassParameter.from(int.class, BiometricPrompt.AUTHENTICATION_RESULT_TYPE_DEVICE_CREDENTIAL));
        // This is the callback the app passed to authenticate, taken from the shadow's static
        // current-session field, so success goes straight into the app's own handler.
        BiometricPrompt.AuthenticationCallback callback = ReflectionHelpers.getField(
                ReflectionHelpers.getStaticField(ShadowBiometricPrompt.class, "currentAuthenticateSession"), "callback");
        callback.onAuthenticationSucceeded(result);
        AppHarness.waitUntil("unlocked", () -> !PPDashboardFragment.isDeviceLocked);
        // Success keeps home running, unlike cancellation, which finishes it.
        assertFalse(home.isFinishing());
        AppHarness.waitUntil("home shown", () -> AppHarness.describe(home).contains("OlaMoneyDashboard"));
    }

    @Test
    public void cancelledConfirmationClosesTheApp() {
        Activity home = openLockedHome("9876531002");
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(
                BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "Cancelled");
        AppHarness.waitUntil("closed", home::isFinishing);
        // Cancelling does not unlock: the flag stays true while home finishes.
        assertTrue(PPDashboardFragment.isDeviceLocked);
    }

    /** The cipher the app put in its prompt (the androidx prompt keeps it in its view model). */
    private static Cipher promptCipher(FragmentActivity activity) throws Exception {
        // The androidx prompt adds its fragment under this tag; assertNotNull fails with a clear
        // message if the app showed no androidx prompt.
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("androidx.biometric.BiometricFragment");
        assertNotNull(fragment);
        Object model = ReflectionHelpers.getField(fragment, "mViewModel");
        // getCryptoObject is looked up on the view model's runtime class and made accessible,
        // since it cannot be called directly from here.
        Method crypto = model.getClass().getDeclaredMethod("getCryptoObject");
        crypto.setAccessible(true);
        return ((androidx.biometric.BiometricPrompt.CryptoObject) crypto.invoke(model)).getCipher();
    }
}
