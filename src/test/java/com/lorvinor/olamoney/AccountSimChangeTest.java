/*
 * Tests SIM binding at login and what the app does when the SIM state changes, against the shared
 * wallet server. Before each test the process name is set to the app's default-process name and
 * WorkManager's cached instance is dropped by reflection. This makes WorkManager build a fresh
 * instance for this test's application and run the SIM-check work at once. After each test the
 * process name is restored and the instance dropped again, before the app singletons are reset.
 * The tests send a SIM_STATE_CHANGED broadcast and then check the local session, the
 * SimChangeWorker work state, and the server's log for a binding cancellation carrying the old
 * token.
 */
package com.lorvinor.olamoney;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.lorvinor.olamoney.activities.SplashActivity;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Field;
import java.util.List;

import walletserver.WalletServer;

/** SIM binding at login, and logout when the SIM is taken out. */
@RunWith(RobolectricTestRunner.class)
public class AccountSimChangeTest {

    /**
     * Shared by every test in the class; the SIM tests use their own phones.
     */
    private static WalletServer server;

    @BeforeClass
    public static void startServer() {
        server = AppHarness.server();
    }

    /**
     * The app names its default process "main.process.Ola" (its WorkManager configuration), where
     * WorkManager runs work at once; the tests run the app as that process. WorkManager keeps the
     * instance of an earlier test's application, so it is dropped before and after.
     */
    @Before
    public void runAsTheDefaultProcess() throws ReflectiveOperationException {
        // Has to be set before WorkManager is next created, because the app decides its
        // WorkManager setup by the process name.
        ShadowApplication.setProcessName("main.process.Ola");
        dropWorkManager();
    }

    /**
     * Clears both the cached default instance and the delegate, so the next
     * WorkManager.getInstance call builds a new one for the current application.
     */
    private static void dropWorkManager() throws ReflectiveOperationException {
        Field instance = WorkManagerImpl.class.getDeclaredField("sDefaultInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        WorkManagerImpl.setDelegate(null);
    }

    @After
    public void reset() throws ReflectiveOperationException {
        // Restores the package name as the process name, so later test classes run as the usual
        // process.
        ShadowApplication.setProcessName(RuntimeEnvironment.getApplication().getPackageName());
        dropWorkManager();
        AppHarness.reset();
    }

    @Test
    public void simRemovedLogsOutAndRestarts() {
        AppHarness.logIn("9876540001");
        // Saved before the SIM change, because the logout clears the session and the cancellation
        // is then looked for by this token.
        String token = OMSessionInfo.getInstance().getAccessToken();
        AppHarness.launch();
        AppHarness.next("home");
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setSimState(TelephonyManager.SIM_STATE_ABSENT);
        // The broadcast makes the app read the SIM state set just above; with no SIM this leads to
        // a logout.
        app.sendBroadcast(new Intent("android.intent.action.SIM_STATE_CHANGED"));
        AppHarness.waitUntil("logout", () -> TextUtils.isEmpty(OMSessionInfo.getInstance().getAccessToken()));
        MoneyInSteps.next(SplashActivity.class);
        // The cancellation request can come after the local logout, so it is waited for, not
        // asserted at once.
        AppHarness.waitUntil("binding cancel", () -> bindingCancelled(token));
        AppHarness.waitUntil("server logout", () -> server.withState(st -> st.accountForToken(token) == null));
    }

    @Test
    public void simPresentKeepsTheSession() {
        AppHarness.logIn("9876540002");
        AppHarness.launch();
        AppHarness.next("home");
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setSimState(TelephonyManager.SIM_STATE_READY);
        app.sendBroadcast(new Intent("android.intent.action.SIM_STATE_CHANGED"));
        // Waits until the SimChangeWorker work, found by its class-name tag, has succeeded, so the
        // check has really run before the test asserts that the session is still there.
        AppHarness.waitUntil("the SIM check", () -> {
            try {
                List<WorkInfo> checks = WorkManager.getInstance(app)
                        .getWorkInfosByTag(SimChangeWorker.class.getName()).get();
                // Only the first work entry with the tag is looked at, and it counts only once it
                // has SUCCEEDED.
                return !checks.isEmpty() && checks.get(0).getState() == WorkInfo.State.SUCCEEDED;
            } catch (Exception e) {
                // A failed or interrupted lookup fails the test instead of being read as not
                // finished yet.
                throw new AssertionError(e);
            }
        });
        String token = OMSessionInfo.getInstance().getAccessToken();
        assertTrue(!TextUtils.isEmpty(token));
        // With the SIM present the app must not have asked the server to cancel the binding.
        assertFalse(bindingCancelled(token));
    }

    /** Whether the app asked the server to cancel the SIM binding of this access token. */
    private static boolean bindingCancelled(String token) {
        // A request counts only if it has the cancellation path and its body contains this access
        // token.
        return server.requests().stream().anyMatch(r -> r.path.equals("/olamoney/v1/sim-binding/cancellation")
                && r.body.contains(token));
    }

    @Test
    public void loginNeedingSimBindingOpensBinding() {
        String phone = "9876540003";
        server.addAccount(phone, "Dev", 100);
        // The server asks this account for SIM binding at login, so the OTP step should lead to
        // the binding screen instead of home.
        server.setSimBindingRequired(phone, true);
        Activity onboarding = LoginOtpTest.enterPhone(phone);
        LoginOtpTest.enterOtp(onboarding, server.lastOtp(phone));
        Activity next = AppHarness.next("binding");
        System.out.println("binding: " + AppHarness.describe(next));
        // The screen is matched by its simple class name.
        assertTrue(next.getClass().getSimpleName().equals("PermissionActivity"));
    }
}
