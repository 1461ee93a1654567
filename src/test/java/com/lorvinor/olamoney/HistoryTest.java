/*
 * Drives the transaction history screens against the wallet server. Each test logs in its own
 * phone number, opens home, goes through the history list to the detail of the account's
 * opening-balance transaction, and then checks the detail, the help form or the web help link.
 * Whether transaction help is a web page is server state: supportForm turns it off so the detail
 * offers the in-app form, and reset turns it back on after every test so later tests get web help
 * again. The requests the server logs are how the tests see what the app sent.
 */
package com.lorvinor.olamoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.activities.OMTransactionDetailActivity;
import com.lorvinor.olamoneyrest.core.activities.OMTransactionsActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import walletserver.HomeRoutes;
import walletserver.WalletServer;

/** Transaction history and details, and help on a transaction, from home. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    /**
     * Path of the help request the form posts; recorded requests are matched on it exactly, so a
     * form posted to any other path counts as not sent.
     */
    private static final String SUPPORT = "/olamoney/v4/account/transactions/support";

    private static WalletServer server;

    @BeforeClass
    public static void startServer() {
        server = AppHarness.server();
    }

    @After
    public void reset() {
        // The server's state outlives a single test, so web help is switched back on here before
        // the harness reset; supportForm is the only place that switches it off.
        server.withState(st -> {
            HomeRoutes.setTransactionWebHelp(st, true);
            return null;
        });
        AppHarness.reset();
    }

    /** Home, the wallet's details and their history link, then the one transaction a new account has. */
    private static Activity detailOfFirstTransaction(String phone) {
        AppHarness.logIn(phone);
        HomeSteps.allowPhoneState();
        AppHarness.launch();
        Activity home = AppHarness.next("home");
        Activity history = HomeSteps.openHistory(home);
        assertTrue(history instanceof OMTransactionsActivity);
        HomeSteps.waitFor(history, "Opening balance");
        // A new account has one transaction, the ₹500 opening balance, listed as a credit with a
        // plus sign; the screen's description doubles as the failure message.
        assertTrue(AppHarness.describe(history), AppHarness.describe(history).contains("+ \u20b9500"));
        HomeSteps.tap(history, "Opening balance");
        // Tapping the row starts the detail screen, which is then awaited by the same title.
        Activity detail = AppHarness.next("detail");
        assertTrue(detail instanceof OMTransactionDetailActivity);
        HomeSteps.waitFor(detail, "Opening balance");
        return detail;
    }

    private static Activity supportForm(String phone) {
        server.withState(st -> {
            // Switched off before the detail opens, so the detail's support tap leads to the
            // in-app form rather than a report page.
            HomeRoutes.setTransactionWebHelp(st, false);
            return null;
        });
        Activity detail = detailOfFirstTransaction(phone);
        detail.findViewById(R.id.support).performClick();
        // The form counts as open once its submit button is in the detail's view tree.
        AppHarness.waitUntil("support form", () -> detail.findViewById(R.id.submit_button) != null);
        return detail;
    }

    @Test
    public void historyListsTheTransactionAndOpensItsDetail() {
        Activity detail = detailOfFirstTransaction("9876512001");
        String screen = AppHarness.describe(detail);
        assertTrue(screen, screen.contains("OMTransactionDetailFragment"));
        assertTrue(screen, screen.contains("Opening balance credited") && screen.contains("Success"));
    }

    @Test
    public void helpFormReportsTheIssueToTheServer() {
        Activity detail = supportForm("9876512002");
        ((TextView) detail.findViewById(R.id.email_edit)).setText("asha@mail.example");
        ((TextView) detail.findViewById(R.id.comment_edit)).setText("Charged twice");
        detail.findViewById(R.id.submit_button).performClick();
        // The request is awaited first and the form's closing second, so the body check below runs
        // on a request already logged.
        AppHarness.waitUntil("issue sent", () -> server.requests().stream().anyMatch(r -> r.path.equals(SUPPORT)));
        AppHarness.waitUntil("form closed", () -> detail.findViewById(R.id.submit_button) == null);
        // allMatch checks every logged support request, so any post without both field values
        // fails the test, whatever their order in the body.
        assertTrue(server.requests().stream().filter(r -> r.path.equals(SUPPORT))
                .allMatch(r -> r.body.contains("Charged twice") && r.body.contains("asha@mail.example")));
    }

    @Test
    public void helpFormRefusesABadEmailAndABlankComment() {
        Activity detail = supportForm("9876512003");
        ((TextView) detail.findViewById(R.id.email_edit)).setText("asha@mail");
        ((TextView) detail.findViewById(R.id.comment_edit)).setText("   ");
        // The email has no domain suffix and the comment is only spaces, so both fields should
        // fail validation.
        detail.findViewById(R.id.submit_button).performClick();
        // Idling the main looper once runs the work the click posted; no wait loop is used because
        // no request is expected.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(((TextInputLayout) detail.findViewById(R.id.email_layout)).getError());
        assertNotNull(((TextInputLayout) detail.findViewById(R.id.comment_layout)).getError());
        // No support request is logged at all, so validation stops the form before any call is
        // made.
        assertFalse(server.requests().stream().anyMatch(r -> r.path.equals(SUPPORT)));
    }

    @Test
    public void webHelpOpensTheReportPageForTheTransaction() {
        Activity detail = detailOfFirstTransaction("9876512004");
        detail.findViewById(R.id.support_report_issue_txt).performClick();
        Activity page = AppHarness.next("report page");
        // The report page receives its address as the url extra.
        String url = page.getIntent().getStringExtra("url");
        assertTrue(url, url.startsWith(server.baseUrl() + "/"));
        assertEquals(-1, url.indexOf("//", "http://".length()));
    }
}
