/*
 * Buys the credit cover offered once postpaid dues are cleared, and checks the three ways the
 * payment wait can end. The premium may be taken from the wallet and the policy page opened, a
 * wallet too low may end the wait with the failure sheet, or a cancel may buy nothing. addCover
 * runs the shared steps from sign-in up to the showing wait sheet. reset undoes the gateway stub
 * and the server's gateway switch before the harness resets.
 */
package com.lorvinor.olamoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.activities.KYCActivity;

import in.juspay.services.HyperServices;


import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import walletserver.InsuranceRoutes;
import walletserver.MoneyInRoutes;
import walletserver.PostpaidRoutes;
import walletserver.WalletServer;

/** The credit cover offered once postpaid dues are cleared, bought from the wallet. */
@RunWith(RobolectricTestRunner.class)
public class CreditCoverTest {

    /**
     * The purchase route, counted among the server's recorded requests to tell whether a purchase
     * was asked for.
     */
    private static final String COVER = "/insurance-service/api/v1.0.0/miProduct/blocker/getInsurance";

    private static WalletServer server;

    @BeforeClass
    public static void startServer() {
        server = AppHarness.server();
    }

    @After
    public void reset() {
        // These switches are static, so they are put back here before the next test runs.
        HyperServices.testResultStatus = null;
        server.withState(st -> {
            MoneyInRoutes.setGatewayPays(st, false);
            return null;
        });
        AppHarness.reset();
    }

    /**
     * Dues of ₹600 cleared through the gateway from the credit link (as CreditDashboardTest does),
     * then "Add cover" on the offer: the payment wait it opens.
     */
    private static DialogFragment addCover(String phone) {
        AppHarness.logIn(phone);
        server.withState(st -> {
            // 60000 paise of dues is the ₹600.00 that the status screen must report as cleared;
            // the gateway pays it, leaving the wallet untouched.
            PostpaidRoutes.openCredit(st, phone, 100000, 60000);
            MoneyInRoutes.setGatewayPays(st, true);
            return null;
        });
        // Set before the dashboard opens, so that the gateway payment comes back as "charged".
        HyperServices.testResultStatus = "charged";
        Activity dashboard = CreditDashboardTest.openPostpaid();
        HomeSteps.waitFor(dashboard, "Ola Money Postpaid");
        HomeSteps.tap(dashboard, "Clear dues");
        HomeSteps.waitFor(CreditDashboardTest.nextPostpaid("payment status"), "Dues of \u20b9600.00 cleared");
        // The cover offer appears on the dashboard after the clear. Its confirm button opens the
        // payment wait sheet that is returned.
        DialogFragment offer = sheet(dashboard, "CreditBlockerBottomSheet");
        offer.getDialog().findViewById(R.id.confirm_button).performClick();
        return sheet(dashboard, "payment bottom sheet will show");
    }

    /** Waits until the host shows the bottom sheet of this tag. */
    private static DialogFragment sheet(Activity host, String tag) {
        DialogFragment[] sheet = new DialogFragment[1];
        // The sheet counts only when it is added under this tag and its dialog is showing.
        AppHarness.waitUntil(tag, () -> (sheet[0] = (DialogFragment) ((FragmentActivity) host)
                .getSupportFragmentManager().findFragmentByTag(tag)) != null
                && sheet[0].getDialog() != null && sheet[0].getDialog().isShowing());
        return sheet[0];
    }

    private static String text(DialogFragment sheet, int id) {
        return ((TextView) sheet.getDialog().findViewById(id)).getText().toString();
    }

    /** Purchases asked of the server so far. */
    private static long covers() {
        return server.requests().stream().filter(r -> r.path().equals(COVER)).count();
    }

    @Test
    public void coverIsBoughtFromTheWalletAfterTheWait() {
        DialogFragment loader = addCover("9765500001");
        // The premium is ₹49.00. With 50000 paise in the wallet, the account must end at 50000 −
        // 4900 = 45100 paise.
        assertEquals("Paying \u20b949.00 from your wallet", text(loader, R.id.paymode_tv));
        // Once the wait runs out the premium is taken and the policy page opens.
        Intent[] page = new Intent[1];
        AppHarness.waitUntil("policy page", () -> {
            // Started activities are drained one per poll until KYCActivity, the policy page,
            // appears; any others in between are passed over.
            Intent started = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null && KYCActivity.class.getName().equals(started.getComponent().getClassName())) {
                page[0] = started;
            }
            return page[0] != null;
        });
        Activity policy = AppHarness.open(page[0]);
        assertTrue(policy.getIntent().getStringExtra(KYCActivity.EXTRA_URL)
                .startsWith(server.baseUrl() + "/web/insurance/policy"));
        // The wait sheet must be gone once the policy page is up.
        assertFalse(loader.isAdded());
        assertTrue(server.withState(st -> InsuranceRoutes.covered(st, "9765500001", "CREDIT_PROTECT")));
        assertEquals(45100, server.account("9765500001").cashPaise);
    }

    @Test
    public void aPremiumTheWalletCannotPayEndsTheWaitWithTheFailureSheet() {
        DialogFragment loader = addCover("9765500003");
        server.withState(st -> {
            // Cut to 1000 paise while the wait runs, below the 4900 the premium needs.
            st.accounts.get("9765500003").cashPaise = 1000;
            return null;
        });
        AppHarness.waitUntil("wait closed", () -> !loader.isAdded());
        assertEquals("Payment incomplete",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.status_msg)).getText().toString());
        assertFalse(server.withState(st -> InsuranceRoutes.covered(st, "9765500003", "CREDIT_PROTECT")));
    }

    @Test
    public void cancellingDuringTheWaitBuysNothing() {
        DialogFragment loader = addCover("9765500002");
        // The purchases asked for so far, so that any request sent after the cancel would show as
        // a difference.
        long asked = covers();
        loader.getDialog().findViewById(R.id.cancelpayment_tv).performClick();
        AppHarness.waitUntil("wait closed", () -> !loader.isAdded());
        // Past both passes of the wait: no purchase was asked for.
        ShadowLooper.idleMainLooper(7, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(asked, covers());
        assertFalse(server.withState(st -> InsuranceRoutes.covered(st, "9765500002", "CREDIT_PROTECT")));
        // The wallet is still at 50000 paise, the same as after the dues were cleared through the
        // gateway.
        assertEquals(50000, server.account("9765500002").cashPaise);
    }
}
