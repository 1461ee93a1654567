/*
 * Checks home's dashboard and the screens it leads to against the wallet server: balance and send
 * money, wallet details and history, locking the everyday card, the soft-block redirect to KYC,
 * the KYC tile, and the recents list after two money loads. Each test logs in its own phone number
 * and reaches home through home(), which waits for the ₹500.00 opening balance so later taps act
 * on a loaded dashboard. The Juspay test result and the server's gateway choice and payment switch
 * are shared state; only the recents test changes them, and reset puts them back to JusPay with
 * gateway payments off after every test.
 */
package com.lorvinor.olamoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.activities.KYCActivity;
import com.lorvinor.olamoneyrest.core.activities.OMTransactionsActivity;
import com.lorvinor.olamoneyrest.core.activities.P2PActivity;
import com.lorvinor.olamoneyrest.core.activities.UPIActivity;

import in.juspay.services.HyperServices;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import walletserver.MoneyInRoutes;
import walletserver.WalletServer;

/** Home, the wallet dashboard, the everyday card and the block gate, from the start. */
@RunWith(RobolectricTestRunner.class)
public class HomeDashboardTest {

    private static WalletServer server;

    @BeforeClass
    public static void startServer() {
        server = AppHarness.server();
    }

    @After
    public void reset() {
        // Cleared so that a later Juspay load in another test is not reported with this test's
        // result.
        HyperServices.testResultStatus = null;
        server.withState(st -> {
            MoneyInRoutes.setGateway(st, "JusPay");
            MoneyInRoutes.setGatewayPays(st, false);
            return null;
        });
        AppHarness.reset();
    }

    private static Activity home(String phone) {
        AppHarness.logIn(phone);
        AppHarness.launch();
        Activity home = AppHarness.next("home");
        // A new account starts with ₹500.00, so waiting for that amount means the balance has
        // loaded before the test taps anything.
        HomeSteps.waitFor(home, "\u20b9500.00");
        return home;
    }

    @Test
    public void homeShowsBalanceAndSendMoneyOpensTransfer() {
        Activity home = home("9876511001");
        String screen = AppHarness.describe(home);
        assertTrue(screen, screen.contains("OlaMoneyDashboard"));
        assertTrue(screen, screen.contains("Postpaid history"));
        home.findViewById(R.id.feature_transfer).performClick();
        // The transfer tile is checked by the intent it starts, peeked at rather than run through.
        Intent started = HomeSteps.peekStarted();
        assertEquals(P2PActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void walletDetailsShowBalanceAndLeadToHistory() {
        Activity home = home("9876511002");
        HomeSteps.tap(home, "Wallet details");
        Activity wallet = AppHarness.next("wallet dashboard");
        // Cash and vouchers are shown apart; a new account holds all of its ₹500.00 as cash.
        HomeSteps.waitFor(wallet, "Cash \u20b9500.00 + vouchers \u20b90.00");
        assertTrue(AppHarness.describe(wallet).contains("WalletDashboard"));
        HomeSteps.tap(wallet, "View all");
        assertTrue(AppHarness.next("history") instanceof OMTransactionsActivity);
    }

    @Test
    public void lockingTheEverydayCardDisablesItsOtherSettings() {
        Activity home = home("9876511003");
        HomeSteps.tap(home, "Card active");
        Activity card = AppHarness.next("everyday card");
        HomeSteps.waitFor(card, "Lock card");
        assertTrue(AppHarness.describe(card).contains("EverydayCardFragment"));
        HomeSteps.tap(card, "Lock card");
        // The lock request is awaited first, then a second card-tiles fetch: a count of exactly 2
        // means the tiles were loaded once on opening and once more after the lock.
        AppHarness.waitUntil("lock sent", () -> server.requests().stream()
                .anyMatch(r -> r.path.equals("/wallet-card-service/v1/cards/settings/lock")));
        AppHarness.waitUntil("tiles again", () -> server.requests().stream()
                .filter(r -> r.path.equals("/wallet-card-service/v1/cards/tiles")).count() == 2);
        HomeSteps.waitFor(card, "Lock card");
        // Walks up from the Online payments label through its parents until it meets a disabled
        // view; a null result means no ancestor is disabled yet, so the wait goes on.
        AppHarness.waitUntil("online disabled", () -> {
            android.view.View row = HomeSteps.textView(card, "Online payments");
            while (row != null && row.isEnabled()) {
                row = row.getParent() instanceof android.view.View ? (android.view.View) row.getParent() : null;
            }
            return row != null;
        });
    }

    @Test
    public void softBlockSendsSendMoneyToTheKycPage() {
        AppHarness.logIn("9876511004");
        // Set before home opens, so the dashboard loads with the account marked kyc_pending and
        // the transfer tap leads to the KYC page instead of the transfer screen.
        server.setSoftBlockState("9876511004", "kyc_pending");
        Activity home = home("9876511004");
        home.findViewById(R.id.feature_transfer).performClick();
        Activity page = AppHarness.next("kyc page");
        assertTrue(page instanceof KYCActivity);
        // Only the prefix is checked, which ties the KYC address to the test server's base.
        assertTrue(page.getIntent().getStringExtra(KYCActivity.EXTRA_URL).startsWith(server.baseUrl()));
    }

    @Test
    public void kycTileOpensTheWebApp() {
        Activity home = home("9876511005");
        HomeSteps.tap(home, "Complete your KYC");
        Activity page = AppHarness.next("kyc page");
        assertTrue(page instanceof KYCActivity);
        // The tile's address is exact: the server base followed by /web/kyc.
        assertEquals(server.baseUrl() + "/web/kyc", page.getIntent().getStringExtra(KYCActivity.EXTRA_URL));
    }

    @Test
    public void recentsListTheNewestLoadBesideAnOlderOne() {
        // With the Juspay result set to charged and gateway payments on, the ₹200 load reaches the
        // wallet.
        HyperServices.testResultStatus = "charged";
        server.withState(st -> {
            MoneyInRoutes.setGatewayPays(st, true);
            return null;
        });
        Activity add = MoneyInSteps.addMoney("9876511006");
        ((EditText) add.findViewById(R.id.amount_edit_text)).setText("200");
        add.findViewById(R.id.add_button).performClick();
        // The add-money screen finishing marks the Juspay load as done.
        AppHarness.waitUntil("juspay load", add::isFinishing);
        server.withState(st -> {
            // Switching the gateway to PayU sends the second load through the PayU modes screen
            // and the UPI screen.
            MoneyInRoutes.setGateway(st, "PayU");
            return null;
        });
        Activity modes = MoneyInSteps.payUModes("9876511006", "300");
        MoneyInSteps.tap(modes, "UPI");
        ((EditText) modes.findViewById(R.id.upi_edit_text)).setText("asha@okbank");
        modes.findViewById(R.id.add_button).performClick();
        Activity upi = MoneyInSteps.next(UPIActivity.class);
        // Moves the main looper's clock on by 11 seconds so work the UPI screen posted with a
        // delay runs without a real wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        AppHarness.waitUntil("upi load", upi::isFinishing);
        // ₹500 opening + ₹200 + ₹300 = ₹1000, that is 100000 paise, so both loads were credited.
        assertEquals(100000, MoneyInSteps.cash(server, "9876511006"));
        // Opened again, home's recents list the newer UPI load and keep the older Juspay one.
        Activity home = MoneyInSteps.home("9876511006");
        // The newer ₹300 load is awaited first, since it shows only once the recents have
        // reloaded; the older ₹200 one is then checked on that same screen.
        AppHarness.waitUntil("newer load listed", () -> AppHarness.describe(home).contains("Add \u20b9300"));
        String screen = AppHarness.describe(home);
        assertTrue(screen, screen.contains("Add \u20b9200"));
    }
}
