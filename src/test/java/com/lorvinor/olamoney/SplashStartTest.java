/*
 * Starts the app from its launcher under three sessions and checks where it lands. With no token,
 * it opens onboarding on the phone-number step. With a token, it loads profile and config and
 * opens home with the balance. With a forced logout from the server, it clears the token and
 * returns to splash.
 */
package com.lorvinor.olamoney;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.TextUtils;

import com.lorvinor.olamoney.activities.OnBoardingActivity;
import com.lorvinor.olamoney.activities.SplashActivity;
import com.lorvinor.olamoneyrest.core.activities.OlaMoneyActivity;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import walletserver.WalletServer;

/** The launcher routes by session, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class SplashStartTest {

    private static WalletServer server;

    @BeforeClass
    public static void startServer() {
        server = AppHarness.server();
    }

    @After
    public void reset() {
        // The forced-logout flag lives on the static server, so it is turned off before the
        // harness reset to keep it out of later tests.
        server.setForceLogout(false);
        AppHarness.reset();
    }

    @Test
    public void withoutTokenOpensPhoneNumberScreen() {
        AppHarness.launch();
        Activity next = AppHarness.next("onboarding");
        assertTrue(next instanceof OnBoardingActivity);
        assertTrue(AppHarness.describe(next).contains("PhoneNumberFragment"));
    }

    @Test
    public void withTokenLoadsConfigAndProfileThenOpensHome() {
        AppHarness.logIn("9876500001");
        AppHarness.launch();
        Activity home = AppHarness.next("home");
        assertTrue(home instanceof OlaMoneyActivity);
        AppHarness.waitUntil("balance", () -> AppHarness.describe(home).contains("\u20b9500.00"));
        assertTrue(AppHarness.describe(home).contains("OlaMoneyDashboard"));
        // Both requests must be in the server's log once home shows the balance.
        assertTrue(requested("/olamoney/v3/users/profile"));
        assertTrue(requested("/olamoney/v4/users/config"));
    }

    @Test
    public void forcedLogoutFromConfigLogsOut() {
        AppHarness.logIn("9876500002");
        // Set before launch, so the first config answer already demands logout.
        server.setForceLogout(true);
        AppHarness.launch();
        AppHarness.waitUntil("logout", () -> TextUtils.isEmpty(OMSessionInfo.getInstance().getAccessToken()));
        assertTrue(AppHarness.next("splash again") instanceof SplashActivity);
    }

    private static boolean requested(String path) {
        // True when any logged request's path equals path exactly.
        return server.requests().stream().anyMatch(r -> r.path.equals(path));
    }
}
