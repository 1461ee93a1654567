/*
 * Drives the account settings screen against the shared wallet server: log in, open home, tap the
 * account button, then open profile, about or logout. openSettings is the common path into the
 * settings screen, and AccountSessionTest uses it too. Each test checks what the screen shows
 * through AppHarness.describe, and the logout test also checks the server's request log and state.
 * AppHarness.reset runs after each test and drops the app's singletons.
 */
package com.lorvinor.olamoney;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;

import com.lorvinor.olamoney.activities.AccountsActivity;
import com.lorvinor.olamoney.activities.SplashActivity;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import walletserver.WalletServer;

/** Account settings from home: profile, about, logout. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {

    /**
     * Shared by every test in the class, so the tests use a different phone each to keep their
     * accounts apart.
     */
    private static WalletServer server;

    @BeforeClass
    public static void startServer() {
        server = AppHarness.server();
    }

    @After
    public void reset() {
        AppHarness.reset();
    }

    /** Logged in, splash, home, the account button: the settings screen. */
    static Activity openSettings(String phone) {
        // The session has to exist before the launch, so that the splash goes to home and not to
        // onboarding.
        AppHarness.logIn(phone);
        AppHarness.launch();
        Activity home = AppHarness.next("home");
        // Waits until home has built its account button, because tapping it earlier would find no
        // view.
        AppHarness.waitUntil("home shown", () -> home.findViewById(com.lorvinor.olamoneyrest.R.id.account_button) != null);
        home.findViewById(com.lorvinor.olamoneyrest.R.id.account_button).performClick();
        Activity accounts = AppHarness.next("settings");
        // Fails at once if the account button opened some other screen.
        assertTrue(accounts instanceof AccountsActivity);
        return accounts;
    }

    @Test
    public void profileShowsTheSignedInUser() {
        Activity accounts = openSettings("9876520001");
        accounts.findViewById(R.id.your_profile_setting).performClick();
        AppHarness.waitUntil("profile", () -> AppHarness.describe(accounts).contains("ProfileFragment"));
        AppHarness.waitUntil("phone", () -> AppHarness.describe(accounts).contains("9876520001"));
        // "Asha" is the name AppHarness.logIn gives the new accounts it creates.
        assertTrue(AppHarness.describe(accounts).contains("Asha"));
    }

    @Test
    public void aboutShowsTheServersText() {
        Activity accounts = openSettings("9876520002");
        accounts.findViewById(R.id.about_setting).performClick();
        AppHarness.waitUntil("about", () -> AppHarness.describe(accounts).contains("AboutFragment"));
        AppHarness.waitUntil("about text", () -> AppHarness.describe(accounts).contains("ready for rides"));
    }

    @Test
    public void logoutEndsTheSessionAndRestarts() {
        Activity accounts = openSettings("9876520003");
        // Saved before the logout, so the test can then check that the server no longer links this
        // token to an account.
        String token = OMSessionInfo.getInstance().getAccessToken();
        accounts.findViewById(R.id.logout_setting).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(com.lorvinor.olamoneyrest.R.id.cta_btn_green).performClick();
        AppHarness.waitUntil("logout", () -> TextUtils.isEmpty(OMSessionInfo.getInstance().getAccessToken()));
        // The logout ends with the app starting the splash again.
        assertTrue(AppHarness.next("splash again") instanceof SplashActivity);
        // Checks that the app told the server about the logout, as well as clearing the local
        // session.
        assertTrue(requested("/olamoney/v4/users/logout"));
        assertTrue(server.withState(st -> st.accountForToken(token) == null));
    }

    static boolean requested(String path) {
        // Any recorded request with this exact path counts; the query string and body are not
        // compared.
        return server.requests().stream().anyMatch(r -> r.path.equals(path));
    }
}
