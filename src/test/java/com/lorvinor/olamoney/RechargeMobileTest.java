/*
 * Walks mobile recharges and a postpaid bill against the shared wallet server. rechargeScreen
 * signs a user in, taps home's prepaid tile and submits a number, returning once MobileFragment
 * shows. The prepaid tests then wait for plans, pick one by its price and confirm the charges
 * sheet. When the balance covers the plan, the payment OTP and a receipt follow; otherwise the
 * low-balance dialog opens and nothing is debited. The postpaid tests enter through a deep link
 * and check the amount field's rupee prefix.
 */
package com.lorvinor.olamoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.activities.CircleUtilityActivity;
import com.lorvinor.olamoneyrest.core.fragments.ContactSelectionFragment;
import com.lorvinor.olamoneyrest.core.fragments.LowBalanceAlertDialogFragment;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import walletserver.WalletServer;

/** A mobile recharge started from home's Mobile prepaid tile, and a mobile bill from its deep link. */
@RunWith(RobolectricTestRunner.class)
public class RechargeMobileTest {

    private static WalletServer server;

    @BeforeClass
    public static void startServer() {
        server = AppHarness.server();
    }

    /** Frames run only as the looper's clock moves on, so animated buttons do not spin waits. */
    @Before
    public void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void reset() {
        AppHarness.reset();
    }

    @Test
    public void mobilePrepaidOpensNumberEntryThenRechargeScreen() {
        Activity recharge = rechargeScreen("9744400201", "9876543210");
        // The entered number is shown split into two groups of five digits.
        assertTrue(AppHarness.describe(recharge).contains("98765 43210"));
        // The server finds the number's operator and circle from its number series.
        AppHarness.waitUntil("operator and circle", () -> AppHarness.describe(recharge).contains("Karnataka"));
        // The operator lookup must have reached the server at this path.
        assertTrue(server.requests().stream().anyMatch(r -> r.path.equals("/mobile/getOperatorCircle")));
    }

    @Test
    public void chosenPlanIsRechargedAfterChargesAndOtp() {
        String phone = "9744400202";
        Activity recharge = rechargeScreen(phone, "9876543210");
        // Choose plan is disabled while plans load, so the wait needs both the plans request and
        // the enabled button.
        AppHarness.waitUntil("plans", () -> plansLoaded(recharge));
        recharge.findViewById(R.id.choose_plan).performClick();
        AppHarness.waitUntil("plan list", () -> AppHarness.describe(recharge).contains("Unlimited calls, 2 GB/day"));
        // Clicks the first visible text containing ₹349, or its nearest clickable parent, which
        // picks that plan.
        click(recharge.getWindow().getDecorView(), "\u20b9349");
        AppHarness.waitUntil("plan chosen", () -> AppHarness.describe(recharge).contains("Confirm and pay \u20b9349"));
        // The pay control is a layout; its inner add_button takes the click.
        recharge.findViewById(R.id.mobile_pay_button).findViewById(R.id.add_button).performClick();
        // The server's charges for the plan, confirmed on a sheet, then the payment OTP.
        AppHarness.waitUntil("charges", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.cta_btn_green) != null);
        // The sheet's texts are read as one string, and the total shows the plan price with one
        // decimal.
        assertTrue(BillPaymentTest.texts(ShadowDialog.getLatestDialog()).contains("Total Amount | 349.0"));
        ShadowDialog.getLatestDialog().findViewById(R.id.cta_btn_green).performClick();
        AppHarness.waitUntil("otp screen", () -> recharge.findViewById(R.id.otp_tv) != null);
        BillPaymentTest.enterOtp(recharge, server.lastOtp(BillPaymentTest.waitForOtpSent(phone)));
        AppHarness.waitUntil("receipt", () -> AppHarness.describe(recharge).contains("ReceiptFragment"));
        assertTrue(AppHarness.describe(recharge).contains("Prepaid payment of \u20b9349.0 done"));
        // Balances are in paise: ₹500.00 is 50000 and the ₹349 plan is 34900, leaving 15100.
        assertEquals(50000 - 34900, server.account(phone).cashPaise);
    }

    @Test
    public void planAboveBalanceGoesToLowBalanceInsteadOfOtp() {
        String phone = "9744400203";
        Activity recharge = rechargeScreen(phone, "9845012345");
        // This number must resolve to Airtel before the plans are used.
        AppHarness.waitUntil("plans", () -> AppHarness.describe(recharge).contains("Airtel") && plansLoaded(recharge));
        recharge.findViewById(R.id.choose_plan).performClick();
        AppHarness.waitUntil("plan list", () -> AppHarness.describe(recharge).contains("2 GB/day"));
        // ₹839 is 83900 paise, more than the 50000 balance, so confirming the charges must open
        // the low-balance dialog.
        click(recharge.getWindow().getDecorView(), "\u20b9839");
        AppHarness.waitUntil("plan chosen", () -> AppHarness.describe(recharge).contains("Confirm and pay \u20b9839"));
        recharge.findViewById(R.id.mobile_pay_button).findViewById(R.id.add_button).performClick();
        AppHarness.waitUntil("charges", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.cta_btn_green) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.cta_btn_green).performClick();
        AppHarness.waitUntil("low balance", () -> ((FragmentActivity) recharge).getSupportFragmentManager()
                .findFragmentByTag(LowBalanceAlertDialogFragment.TAG) != null);
        // No OTP screen, no OTP issued and no debit: the low balance stops the flow before
        // payment.
        assertNull(recharge.findViewById(R.id.otp_tv));
        assertNull(server.lastOtp(phone));
        assertEquals(50000, server.account(phone).cashPaise);
    }

    @Test
    public void postpaidLinkPaysTheTypedBillAfterChargesAndOtp() {
        String phone = "9744490001";
        AppHarness.logIn(phone);
        HomeSteps.openLink(
                "olamoney://app/internal?landing_page=omh&secondary_page=mobile_postpaid&number=9845012345");
        Activity bill = AppHarness.next("mobile bill");
        assertTrue(bill instanceof CircleUtilityActivity);
        AppHarness.waitUntil("operator", () -> AppHarness.describe(bill).contains("Airtel Postpaid"));
        // The amount field keeps its rupee prefix; the user types the bill's amount after it.
        ((EditText) bill.findViewById(R.id.amount_edit)).setText(bill.getString(R.string.rs) + "450");
        AppHarness.waitUntil("amount", () -> AppHarness.describe(bill).contains("Confirm and pay \u20b9450"));
        bill.findViewById(R.id.mobile_pay_button).findViewById(R.id.add_button).performClick();
        AppHarness.waitUntil("charges", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.cta_btn_green) != null);
        // By the time the sheet shows, a bill fetch carrying the link's number must have been
        // sent.
        assertTrue(server.requests().stream().anyMatch(r -> r.path.equals("/mobile/v1/servicePayments/utility/fetchUtilityBill")
                && r.body.contains("9845012345")));
        ShadowDialog.getLatestDialog().findViewById(R.id.cta_btn_green).performClick();
        AppHarness.waitUntil("otp screen", () -> bill.findViewById(R.id.otp_tv) != null);
        BillPaymentTest.enterOtp(bill, server.lastOtp(BillPaymentTest.waitForOtpSent(phone)));
        AppHarness.waitUntil("receipt", () -> AppHarness.describe(bill).contains("ReceiptFragment"));
        assertTrue(AppHarness.describe(bill).contains("Postpaid payment of \u20b9450.0 done"));
        // ₹450 is 45000 paise, so 50000 - 45000 leaves 5000.
        assertEquals(50000 - 45000, server.account(phone).cashPaise);
    }

    @Test
    public void amountTypedWithoutThePrefixKeepsAllItsDigits() {
        AppHarness.logIn("9744490002");
        HomeSteps.openLink(
                "olamoney://app/internal?landing_page=omh&secondary_page=mobile_postpaid&number=9845012345");
        Activity bill = AppHarness.next("mobile bill");
        AppHarness.waitUntil("operator", () -> AppHarness.describe(bill).contains("Airtel Postpaid"));
        EditText amount = bill.findViewById(R.id.amount_edit);
        amount.setText("450");
        AppHarness.waitUntil("amount", () -> AppHarness.describe(bill).contains("Confirm and pay \u20b9450"));
        // The field puts the prefix back in front, so typing 450 reads as the rupee sign then 450,
        // with no digit lost.
        assertEquals(bill.getString(R.string.rs) + "450", amount.getText().toString());
    }

    private static Activity rechargeScreen(String phone, String number) {
        AppHarness.logIn(phone);
        AppHarness.launch();
        Activity home = AppHarness.next("home");
        // Home must show the ₹500.00 balance before the tile is tapped.
        AppHarness.waitUntil("balance", () -> AppHarness.describe(home).contains("\u20b9500.00"));
        home.findViewById(R.id.feature_recharge_mobile).performClick();
        Activity recharge = AppHarness.next("recharge");
        assertTrue(recharge instanceof CircleUtilityActivity);
        AppHarness.waitUntil("number entry", () -> ((FragmentActivity) recharge).getSupportFragmentManager()
                .findFragmentByTag(ContactSelectionFragment.TAG) != null);
        EditText entry = recharge.findViewById(R.id.phone_number);
        entry.setText(number);
        // The Done action submits the typed number, as the keyboard's Done button would.
        entry.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        AppHarness.waitUntil("recharge screen", () -> AppHarness.describe(recharge).contains("MobileFragment"));
        return recharge;
    }

    /** The plans came: the server had the plans request of the current access token, and the plan button (off while they load) is on. */
    private static boolean plansLoaded(Activity recharge) {
        // Only a plans request carrying this session's token counts, so one sent under another
        // token does not end the wait.
        String auth = "Bearer " + OMSessionInfo.getInstance().getAccessToken();
        return server.requests().stream().anyMatch(r -> r.path.equals("/mobile/getPlans")
                && auth.equals(r.headers.get("Authorization"))) && recharge.findViewById(R.id.choose_plan).isEnabled();
    }

    /** Clicks the view showing this text, or its nearest clickable parent. */
    private static void click(View root, String text) {
        View v = find(root, text);
        // Fails with a named error when no visible text holds the string.
        if (v == null) throw new AssertionError("no view with " + text);
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
    }

    private static View find(View view, String text) {
        // A view that is not VISIBLE is skipped with its whole subtree, so hidden copies of the
        // text are never matched.
        if (view.getVisibility() != View.VISIBLE) return null;
        // Matching is by containment, depth-first in child order, and the first hit wins.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View f = find(((ViewGroup) view).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }
}
