/*
 * Checks how the app handles links sent by other apps, and the forced upgrade at start, against
 * the wallet server. follow() builds a VIEW intent, asserts that the package manager resolves it
 * to DeeplinkActivity, then opens that activity by name, after which each test steps through
 * splash, home and the linked screen in the order they start. A link whose path the app does not
 * handle starts nothing. reset clears the force-update flag after every test, because the server
 * keeps it between tests.
 */
package com.lorvinor.olamoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lorvinor.olamoney.activities.DeeplinkActivity;
import com.lorvinor.olamoney.activities.SplashActivity;
import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.activities.OMTransactionsActivity;
import com.lorvinor.olamoneyrest.core.activities.OlaMoneyActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import walletserver.WalletServer;

/** Deep links from another app, and the forced upgrade at the start. */
@RunWith(RobolectricTestRunner.class)
public class HomeLinkTest {

    private static WalletServer server;

    @BeforeClass
    public static void startServer() {
        server = AppHarness.server();
    }

    @After
    public void reset() {
        // Left on, the forced update would stop every later launch in this class at the prompt.
        server.setForceUpdate(false, null);
        AppHarness.reset();
    }

    /** The link as another app sends it: a VIEW intent that the system resolves to this app. */
    private static Activity follow(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // Resolving first proves the link matches the app's intent filters; the intent is then
        // made explicit so the harness opens exactly that activity.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        assertEquals(DeeplinkActivity.class.getName(), target.activityInfo.name);
        HomeSteps.allowPhoneState();
        view.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        return AppHarness.open(view);
    }

    @Test
    public void walletDashboardLinkOpensThroughTheStart() {
        AppHarness.logIn("9876513001");
        follow("olamoney://app/internal?landing_page=omh&secondary_page=wallet_dashboard");
        // Splash and then home start before the linked screen, so the link is carried through the
        // normal start rather than opening the wallet directly.
        assertTrue(AppHarness.next("splash") instanceof SplashActivity);
        assertTrue(AppHarness.next("home") instanceof OlaMoneyActivity);
        Activity wallet = AppHarness.next("wallet dashboard");
        HomeSteps.waitFor(wallet, "Cash \u20b9500.00 + vouchers \u20b90.00");
        assertTrue(AppHarness.describe(wallet).contains("WalletDashboard"));
    }

    @Test
    public void linkOnAnHttpsHostOpensThroughTheStart() {
        AppHarness.logIn("9876513005");
        // An https address with the same query goes through the same start as the custom scheme.
        follow("https://wallet.links.example/open?landing_page=omh&secondary_page=wallet_dashboard");
        assertTrue(AppHarness.next("splash") instanceof SplashActivity);
        AppHarness.next("home");
        HomeSteps.waitFor(AppHarness.next("wallet dashboard"), "WalletDashboard");
    }

    @Test
    public void historyLinkOpensHistoryAfterLogin() {
        AppHarness.logIn("9876513002");
        // The launch path is accepted as well as internal, and txn_history leads to the
        // transaction list.
        follow("olamoney://app/launch?landing_page=omh&secondary_page=txn_history");
        AppHarness.next("splash");
        AppHarness.next("home");
        assertTrue(AppHarness.next("history") instanceof OMTransactionsActivity);
    }

    @Test
    public void linkOfAnotherFormOpensNothing() {
        AppHarness.logIn("9876513003");
        // The elsewhere path still resolves to DeeplinkActivity, as follow asserts, yet no
        // activity is started from it.
        follow("olamoney://app/elsewhere?landing_page=omh&secondary_page=wallet_dashboard");
        assertNull(HomeSteps.peekStarted());
    }

    @Test
    public void forcedUpdateStopsAtTheUpgradePromptAndOpensTheStore() {
        AppHarness.logIn("9876513004");
        server.setForceUpdate(true, "This version is no longer supported");
        Activity splash = AppHarness.launch().get();
        // Waits for an alert dialog that is showing, since another kind of dialog may be the
        // latest one before it.
        AppHarness.waitUntil("upgrade prompt", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("This version is no longer supported",
                ((TextView) prompt.findViewById(R.id.alert_message)).getText().toString());
        // Nothing is started while the prompt shows, so home stays unopened behind it.
        assertNull("home is not opened behind the prompt", HomeSteps.peekStarted());
        prompt.findViewById(R.id.positive_button).performClick();
        // The positive button starts a VIEW intent and finishes the splash, so the app goes no
        // further than the prompt.
        Intent store = HomeSteps.peekStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(splash.isFinishing());
    }
}
