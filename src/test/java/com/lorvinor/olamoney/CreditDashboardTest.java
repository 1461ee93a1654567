package com.lorvinor.olamoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.activities.OMPostpaidActivity;
import com.lorvinor.olamoneyrest.models.enums.DeviceLockStatus;

import in.juspay.services.HyperServices;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import walletserver.MoneyInRoutes;
import walletserver.PostpaidRoutes;
import walletserver.WalletServer;

/** The postpaid dashboard from the credit link: clear dues, autopay delete. */
@RunWith(RobolectricTestRunner.class)
public class CreditDashboardTest {

    private static final String LINK = "olamoney://app/internal?landing_page=omh&secondary_page=credit";

    private static WalletServer server;

    @BeforeClass
    public static void startServer() {
        server = AppHarness.server();
    }

    @After
    public void reset() {
        HyperServices.testResultStatus = null;
        server.withState(st -> {
            MoneyInRoutes.setGatewayPays(st, false);
            return null;
        });
        AppHarness.reset();
    }

    /** A signed-in account with postpaid credit of ₹1000 and these dues (paise). */
    private static void credit(String phone, long duesPaise, boolean autopay) {
        AppHarness.logIn(phone);
        server.withState(st -> {
            PostpaidRoutes.openCredit(st, phone, 100000, duesPaise);
            if (autopay) PostpaidRoutes.setAutopay(st, phone, "VISA", "XXXX XXXX XXXX 1111");
            return null;
        });
    }

    /** The link as another app sends it, then splash, home and the postpaid screen. */
    static Activity openPostpaid() {
        // The app lock is off, as the app records it on a phone without a secure lock; a lock pending
        // puts its cover on home and hides the postpaid sheets.
        SessionInfo.getInstance(RuntimeEnvironment.getApplication()).saveLockStatus(DeviceLockStatus.UNLOCKED);
        HomeSteps.openLink(LINK);
        return nextPostpaid("postpaid dashboard");
    }

    /** The next postpaid screen started, passing over a start of home. */
    static Activity nextPostpaid(String what) {
        Activity postpaid = AppHarness.next(what);
        for (int i = 0; i < 2 && !(postpaid instanceof OMPostpaidActivity); i++) {
            postpaid = AppHarness.next(what);
        }
        assertTrue(AppHarness.describe(postpaid), postpaid instanceof OMPostpaidActivity);
        return postpaid;
    }

    private static Activity openDashboard() {
        Activity postpaid = openPostpaid();
        HomeSteps.waitFor(postpaid, "PPDashboardFragment");
        HomeSteps.waitFor(postpaid, "Ola Money Postpaid");
        return postpaid;
    }

    /** The dialog shown last that is still showing (another may have come and gone after it), or null. */
    static Dialog shown() {
        java.util.List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) return dialogs.get(i);
        }
        return null;
    }

    /** The texts of the dialog shown last that still shows, or "" when none shows. */
    static String sheet() {
        Dialog dialog = shown();
        if (dialog == null) return "";
        StringBuilder out = new StringBuilder();
        texts(dialog.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void texts(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) out.append('[').append(((TextView) v).getText()).append(']');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
    }

    private static void waitForSheet(String text) {
        try {
            AppHarness.waitUntil("sheet with " + text, () -> sheet().contains(text));
        } catch (AssertionError e) {
            throw new AssertionError("showing " + sheet(), e);
        }
    }

    private static void tapSheet(int id) {
        shown().findViewById(id).performClick();
    }

    private static long dues(String phone) {
        return server.withState(st -> PostpaidRoutes.dues(st, phone));
    }

    @Test
    public void duesBeyondTheWalletAreClearedThroughTheGateway() {
        credit("9766600001", 60000, false);
        Activity dashboard = openDashboard();
        HomeSteps.waitFor(dashboard, "\u20b9600.00");
        HyperServices.testResultStatus = "charged";
        server.withState(st -> {
            MoneyInRoutes.setGatewayPays(st, true);
            return null;
        });
        HomeSteps.tap(dashboard, "Clear dues");
        // Once paid, the server sends the app on to the payment status page.
        Activity status = nextPostpaid("payment status");
        HomeSteps.waitFor(status, "PaymentStatusFragment");
        HomeSteps.waitFor(status, "Dues of \u20b9600.00 cleared");
        assertEquals(0, dues("9766600001"));
        assertEquals(50000, server.account("9766600001").cashPaise);
        // The page loads its cards for the repayment: a CTA, a merchant and a pitch card.
        HomeSteps.waitFor(status, "Wallet balance \u20b9500.00");
        RecyclerView cards = status.findViewById(R.id.recycler_view);
        cards.scrollToPosition(3);
        HomeSteps.waitFor(status, "Bill payments");
        cards.scrollToPosition(4);
        HomeSteps.waitFor(status, "\u20b91000.00 available to spend");
        // The footer row lists the quick actions, then the server's footer lines.
        cards.scrollToPosition(5);
        HomeSteps.waitFor(status, "Postpaid history");
        HomeSteps.waitFor(status, "Postpaid credit is given by our lending partner.\nDues cleared reach the lender at once.");
        // The credit-protect offer follows; "Not now" closes it.
        waitForSheet("Protect your credit");
        assertTrue(sheet().contains("Hospital stay"));
        tapSheet(R.id.cancel_button);
        AppHarness.waitUntil("offer closed", () -> sheet().isEmpty());
        // The pitch card's button opens the postpaid dashboard.
        HomeSteps.tap(status, "View postpaid");
        HomeSteps.waitFor(nextPostpaid("postpaid dashboard"), "PPDashboardFragment");
    }

    @Test
    public void activatedCreditOpensTheDashboard() {
        AppHarness.logIn("9766600008");
        HomeSteps.openLink("olamoney://app/internal?landing_page=om_credit&subscription_type=highfreq_cash");
        Activity postpaid = nextPostpaid("postpaid onboarding");
        HomeSteps.waitFor(postpaid, "CreditOnBoardingFragment");
        postpaid.findViewById(R.id.accept_button).findViewById(R.id.add_button).performClick();
        HomeSteps.waitFor(postpaid, "Credit activated");
        postpaid.findViewById(R.id.got_it).performClick();
        HomeSteps.waitFor(postpaid, "PPDashboardFragment");
        HomeSteps.waitFor(postpaid, "\u20b9500.00 available to spend");
        assertTrue(HomeSteps.textView(postpaid, "Clear dues") == null);
    }

    @Test
    public void creditReportInfoListsItsPoints() {
        credit("9766600007", 0, false);
        Activity dashboard = openDashboard();
        dashboard.findViewById(R.id.creditbill_i_text).performClick();
        waitForSheet("No effect on your credit score");
        assertTrue(sheet().contains("A higher limit"));
        tapSheet(R.id.confirm_button);
        AppHarness.waitUntil("info closed", () -> sheet().isEmpty());
    }

    @Test
    public void walletCoversDuesOrTheGatewayLeavesThemOpen() {
        // The wallet covers the dues: the pay sheet moves them from the wallet.
        credit("9766600002", 12000, false);
        Activity dashboard = openDashboard();
        HomeSteps.tap(dashboard, "Clear dues");
        waitForSheet(dashboard.getString(R.string.text_pay_now_simple));
        tapSheet(R.id.cta_btn_green);
        waitForSheet(dashboard.getString(R.string.om_dues_cleared));
        assertEquals(0, dues("9766600002"));
        assertEquals(38000, server.account("9766600002").cashPaise);
        dashboard.finish();

        // The wallet falls short and the gateway is left unpaid: the dues stay.
        credit("9766600003", 60000, false);
        Activity second = openDashboard();
        HomeSteps.tap(second, "Clear dues");
        waitForSheet(second.getString(R.string.ola_retry));
        assertEquals(60000, dues("9766600003"));
        assertEquals(50000, server.account("9766600003").cashPaise);
    }

    @Test
    public void autopayIsDeletedOnceNoDuesRestOnIt() {
        // Without dues the autopay is deleted from its screen.
        credit("9766600004", 0, true);
        Activity dashboard = openDashboard();
        HomeSteps.tap(dashboard, "Autopay");
        HomeSteps.waitFor(dashboard, "PostpaidSIFragment");
        dashboard.findViewById(R.id.delete_text).performClick();
        waitForSheet("Delete autopay?");
        tapSheet(R.id.cta_btn_green);
        waitForSheet("Autopay is deleted");
        assertFalse(server.withState(st -> PostpaidRoutes.hasAutopay(st, "9766600004")));
        AppHarness.waitUntil("autopay gone", () -> HomeSteps.textView(dashboard, "Autopay") == null);
        dashboard.finish();

        // With dues, the autopay screen offers to clear them first; clearing them there also
        // deletes the autopay.
        credit("9766600005", 5000, true);
        Activity second = openDashboard();
        HomeSteps.tap(second, "Autopay");
        HomeSteps.waitFor(second, "PostpaidSIFragment");
        second.findViewById(R.id.delete_text).performClick();
        waitForSheet("Clear your dues first");
        tapSheet(R.id.cta_btn_green);
        waitForSheet(second.getString(R.string.text_pay_now_simple));
        tapSheet(R.id.cta_btn_green);
        waitForSheet(second.getString(R.string.om_dues_cleared));
        assertEquals(0, dues("9766600005"));
        assertFalse(server.withState(st -> PostpaidRoutes.hasAutopay(st, "9766600005")));
    }

    @Test
    public void limitUpgradeStepsArePolledInTurn() {
        credit("9766600009", 0, false);
        server.withState(st -> {
            PostpaidRoutes.startUpgrade(st, "9766600009", "bureau", "lender");
            return null;
        });
        openDashboard();
        // Once the first step is done, the refreshed dashboard's tile has the next step polled.
        AppHarness.waitUntil("next step polled", () -> server.requests().stream()
                .anyMatch(r -> "step=lender".equals(r.query)));
    }

    @Test
    public void dashboardWithoutCreditOffersRetry() {
        AppHarness.logIn("9766600006");
        Activity postpaid = openPostpaid();
        waitForSheet("not active");
        assertTrue(sheet().contains(postpaid.getString(R.string.ola_retry)));
    }
}
