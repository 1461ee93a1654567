/*
 * Tests how the app keeps a session alive against the shared wallet server when access tokens
 * expire. Each test first expires the server's access tokens, then makes a screen send an
 * authenticated call, and checks that the call still succeeds. refreshes() counts the refresh
 * requests in the server's request log, and each test compares that count with one taken just
 * before the call. One test calls OMAuthenticator directly with a made-up 401 response instead of
 * going through a screen. AppHarness.reset runs after each test and drops the app's singletons, so
 * each test begins with no session.
 */
package com.lorvinor.olamoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.EditText;

import com.lorvinor.olamoney.activities.SplashActivity;
import com.lorvinor.olamoneyrest.core.endpoints.OMAuthenticator;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

import walletserver.WalletServer;

/** An expired access token is refreshed and the call repeated, after a logout and a new login too; a dead session logs out. */
@RunWith(RobolectricTestRunner.class)
public class AccountSessionTest {

    /**
     * Shared by every test in the class; AppHarness.server() hands back the same server for the
     * whole JVM, so its accounts and request log carry over between tests.
     */
    private static WalletServer server;

    @BeforeClass
    public static void startServer() {
        // Also points the app's base-URL setting at this server, which must happen before any
        // screen sends a call.
        server = AppHarness.server();
    }

    @After
    public void reset() {
        // Cancels calls still in flight and clears the app singletons and the app-lock state, so
        // nothing from this test reaches the next one.
        AppHarness.reset();
    }

    @Test
    public void expiredTokenIsRefreshedAndTheCallRepeated() {
        Activity accounts = AccountSettingsTest.openSettings("9876530001");
        // Kept so the test can show afterwards that the refresh replaced the token and did not
        // just reuse it.
        String old = OMSessionInfo.getInstance().getAccessToken();
        // From here on the server refuses the token the session holds, so the next authenticated
        // call gets a 401 and has to go through the refresh.
        server.expireAccessTokens();
        // The baseline is taken after the expiry, so only refreshes caused by the About call raise
        // the count.
        long refreshes = refreshes();
        accounts.findViewById(R.id.about_setting).performClick();
        // The about text comes from the server, so it shows up only after the refused call was
        // repeated with a new token.
        AppHarness.waitUntil("about text", () -> AppHarness.describe(accounts).contains("ready for rides"));
        assertTrue(refreshes() > refreshes);
        assertTrue(!old.equals(OMSessionInfo.getInstance().getAccessToken()));
    }

    @Test
    public void afterALogoutAndANewLoginAnExpiredTokenIsRefreshed() {
        // The same phone is used for both logins, so the second login reaches the account the
        // first one made.
        String phone = "9876530003";
        HomeSteps.allowPhoneState();
        Activity accounts = AccountSettingsTest.openSettings(phone);
        accounts.findViewById(R.id.logout_setting).performClick();
        // The logout sheet has to be confirmed; the tap on the setting only opens it.
        ShadowDialog.getLatestDialog().findViewById(com.lorvinor.olamoneyrest.R.id.cta_btn_green).performClick();
        // An empty access token marks the local logout as done.
        AppHarness.waitUntil("logout", () -> TextUtils.isEmpty(OMSessionInfo.getInstance().getAccessToken()));
        // Calls still under way at a logout (or the SIM binding cancel sent after it) are refused with 401s,
        // which the refresh counts: as many as it allows.
        OlaClient.setRefreshCount(3);
        // After the logout the app starts the splash again, and the splash then starts onboarding.
        AppHarness.next("splash again");
        Activity onboarding = AppHarness.next("onboarding");
        ((EditText) onboarding.findViewById(R.id.edit_text_phone)).setText(phone);
        onboarding.findViewById(R.id.enter_number_progress_button).performClick();
        AppHarness.waitUntil("OTP screen", () -> AppHarness.describe(onboarding).contains("LoginOtpFragment"));
        // The OTP is read from the server, which keeps the last one it sent for each phone.
        LoginOtpTest.enterOtp(onboarding, server.lastOtp(phone));
        Activity home = AppHarness.next("home");
        AppHarness.waitUntil("home shown", () -> home.findViewById(com.lorvinor.olamoneyrest.R.id.account_button) != null);
        // The tokens of the new login are expired too, to check that the refresh works after the
        // earlier session has been cleared.
        server.expireAccessTokens();
        long refreshes = refreshes();
        home.findViewById(com.lorvinor.olamoneyrest.R.id.account_button).performClick();
        Activity again = AppHarness.next("settings");
        again.findViewById(R.id.about_setting).performClick();
        AppHarness.waitUntil("about text", () -> AppHarness.describe(again).contains("ready for rides"));
        assertTrue(refreshes() > refreshes);
    }

    /** A call sent before another call's refresh is repeated with the new token, and not counted as refused. */
    @Test
    public void aCallWithAReplacedTokenIsRepeatedWithTheNewOne() {
        AppHarness.logIn("9876530004");
        // Setting the count to 2 lets the final assertion show that the authenticator left the
        // refused-call count unchanged.
        OlaClient.setRefreshCount(2);
        // The request carries a token other than the session's, as a call does when it was sent
        // before another call's refresh replaced the token.
        Request sent = new Request.Builder().url(server.baseUrl() + "/olamoney/v3/users/profile")
                .header("Authorization", "Bearer replaced-token").build();
        Response refused = new Response.Builder().request(sent).protocol(Protocol.HTTP_1_1).code(401).message("Unauthorized").build();
        // Only the refused response is given to the authenticator; the repeated request it returns
        // should carry the session's current token.
        Request again = new OMAuthenticator().authenticate(null, refused);
        assertEquals("Bearer " + OMSessionInfo.getInstance().getAccessToken(), again.header("Authorization"));
        assertEquals(2, OlaClient.getRefreshCount());
    }

    @Test
    public void refreshRefusedLogsOut() throws InterruptedException {
        AppHarness.logIn("9876530002");
        // The server doesn't know this refresh token, so every refresh attempt is refused and the
        // app has to end the session.
        OMSessionInfo.getInstance().setRefreshToken("revoked-refresh-token");
        server.expireAccessTokens();
        AppHarness.launch();
        // The splash retries its calls on a timer; each retry is refused again.
        long end = System.currentTimeMillis() + 20000;
        while (!TextUtils.isEmpty(OMSessionInfo.getInstance().getAccessToken())) {
            assertTrue("timed out waiting for logout", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            Thread.sleep(20);
        }
        // A refused refresh ends in the splash being started again, as after a normal logout.
        assertTrue(AppHarness.next("splash again") instanceof SplashActivity);
    }

    private static long refreshes() {
        // This counts all refresh requests the server has recorded, so callers use only how much
        // the count rose between two readings.
        return server.requests().stream().filter(r -> r.path.equals("/olamoney/v3/users/refresh")).count();
    }
}
