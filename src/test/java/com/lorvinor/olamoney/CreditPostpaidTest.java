package com.lorvinor.olamoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import com.lorvinor.olamoney.activities.DeeplinkActivity;
import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.activities.OMPostpaidActivity;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import walletserver.WalletServer;

/** Postpaid credit onboarding, opened by the om_credit link through the start. */
@RunWith(RobolectricTestRunner.class)
public class CreditPostpaidTest {

    private static final String LINK = "olamoney://app/internal?landing_page=om_credit&subscription_type=highfreq_cash";

    private static WalletServer server;

    @BeforeClass
    public static void startServer() {
        server = AppHarness.server();
    }

    @Before
    public void pauseAnimations() {
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void reset() {
        AppHarness.reset();
    }

    /** The link as another app sends it, then splash, home and the onboarding screen. */
    private static Activity openOnboarding(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        assertEquals(DeeplinkActivity.class.getName(), target.activityInfo.name);
        HomeSteps.allowPhoneState();
        view.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        AppHarness.open(view);
        AppHarness.next("splash");
        AppHarness.next("home");
        // Home, started again over a home already open, may start its own screen first.
        Activity postpaid = AppHarness.next("postpaid onboarding");
        for (int i = 0; i < 2 && !(postpaid instanceof OMPostpaidActivity); i++) {
            postpaid = AppHarness.next("postpaid onboarding");
        }
        assertTrue(postpaid.getClass().getName() + " " + AppHarness.describe(postpaid), postpaid instanceof OMPostpaidActivity);
        HomeSteps.waitFor(postpaid, "CreditOnBoardingFragment");
        return postpaid;
    }

    private static void accept(Activity postpaid) {
        postpaid.findViewById(R.id.accept_button).findViewById(R.id.add_button).performClick();
    }

    private static long subscribeCalls() {
        return server.requests().stream().filter(r -> r.path().endsWith("/account/balance/subscribe")).count();
    }

    @Test
    public void acceptActivatesCreditOnce() {
        AppHarness.logIn("9733300001");
        // The server is shared by the test classes of this run: count this test's calls only.
        long before = subscribeCalls();
        Activity postpaid = openOnboarding(LINK);
        accept(postpaid);
        HomeSteps.waitFor(postpaid, "Credit activated");
        assertEquals(before + 1, subscribeCalls());
        View gotIt = postpaid.findViewById(R.id.got_it);
        assertTrue(gotIt.isShown());

        // A second accept on a fresh onboarding screen is refused by the server: the app shows
        // the server's reason in a dialog.
        postpaid.finish();
        Activity again = openOnboarding(LINK);
        accept(again);
        AppHarness.waitUntil("refusal dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing());
        AppHarness.waitUntil("reason", () -> AppHarness.describe(again).contains("already active")
                || String.valueOf(ShadowDialog.getLatestDialog().findViewById(R.id.item_message) == null ? ""
                : ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.item_message)).getText()).contains("already active"));
        assertEquals(before + 2, subscribeCalls());
    }

    /** The link's screen_no 1 and 4 open the two other onboarding layouts; each shows the offer and accepts. */
    @Test
    public void screensOneAndFourAcceptCredit() {
        for (String screen : new String[]{"1", "4"}) {
            AppHarness.logIn("973330001" + screen);
            Activity postpaid = openOnboarding(LINK + "&screen_no=" + screen);
            // A limit of 500 for 7 days, in the order of each screen's own text.
            HomeSteps.waitFor(postpaid, screen.equals("1") ? postpaid.getString(R.string.postpaid_desc_two_alt, "500", "7")
                    : postpaid.getString(R.string.credit_feature_desc_one, "7", "500"));
            accept(postpaid);
            HomeSteps.waitFor(postpaid, "Credit activated");
            postpaid.finish();
        }
    }

    /** Accept with the access token gone, the encrypted id still stored: refused without a call. */
    @Test
    public void acceptWithoutTokenIsRefused() {
        AppHarness.logIn("9733300005");
        long before = subscribeCalls();
        Activity postpaid = openOnboarding(LINK);
        OMSessionInfo.getInstance().setAccessToken("");
        OMSessionInfo.getInstance().setEncryptedUserId(server.account("9733300005").encryptedUserId);
        accept(postpaid);
        HomeSteps.waitFor(postpaid, postpaid.getString(R.string.something_went_wrong));
        assertEquals(before, subscribeCalls());
    }
}
