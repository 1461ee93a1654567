/*
 * Exercises the wallet's auto-recharge screens, opened from deep links: onboarding on a saved
 * credit card or on a new one, the refusal of a debit card, and settings that change the target
 * and turn auto-recharge off. follow checks that the link resolves to DeeplinkActivity, then steps
 * through splash and home to AutoRechargeActivity. addCard and chooseTarget walk the onboarding
 * steps by their shown text. Each test then reads the standing instruction back from the shared
 * server through instruction, where amounts are in hundredths (₹999 is 99900).
 */
package com.lorvinor.olamoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lorvinor.olamoney.activities.DeeplinkActivity;
import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.activities.AutoRechargeActivity;
import com.lorvinor.olamoneyrest.models.responses.LoadMoneyResponse;
import com.payu.checkout.PayUCheckoutActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import walletserver.LoanRoutes;
import walletserver.MoneyInRoutes;
import walletserver.WalletServer;

/** Wallet auto-recharge on a saved or a newly added credit card, from its links through the start. */
@RunWith(RobolectricTestRunner.class)
public class LoanAutoRechargeTest {

    private static WalletServer server;

    @BeforeClass
    public static void startServer() {
        server = AppHarness.server();
    }

    @Before
    public void pauseAnimations() {
        // Pauses Robolectric's choreographer, so frame callbacks and animations do not advance on
        // their own between steps.
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void reset() {
        AppHarness.reset();
    }

    /** The link as another app sends it, then splash, home and the auto-recharge screen. */
    private static Activity follow(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // Resolving through the package manager proves that the manifest routes this link to
        // DeeplinkActivity before the intent is sent there explicitly.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        assertEquals(DeeplinkActivity.class.getName(), target.activityInfo.name);
        HomeSteps.allowPhoneState();
        view.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        AppHarness.open(view);
        AppHarness.next("splash");
        AppHarness.next("home");
        Activity next = AppHarness.next("auto recharge");
        // At most two more screens may come between home and auto-recharge, so there are at most
        // three next calls before the assertion fails and prints the screen's description.
        for (int i = 0; i < 2 && !(next instanceof AutoRechargeActivity); i++) {
            next = AppHarness.next("auto recharge");
        }
        assertTrue(AppHarness.describe(next), next instanceof AutoRechargeActivity);
        return next;
    }

    private static JsonObject instruction(String phone) {
        // Null while the account has no standing instruction, as aDebitCardIsRefused expects.
        return server.withState(st -> LoanRoutes.standingInstruction(st, phone));
    }

    private static Dialog latestDialog() {
        // ShadowDialog keeps the last dialog even after it closes, so the wait also requires it to
        // be showing.
        AppHarness.waitUntil("dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** From the onboarding link to the add-card screen (no saved credit card); the card is typed and saved. */
    private static Activity addCard(String phone, String number) {
        AppHarness.logIn(phone);
        // threshold=20000 in the link is what onboarding stores as omSiThreshold.
        Activity ar = follow("olamoney://app/internal?landing_page=om_si_onboarding&threshold=20000");
        HomeSteps.tap(ar, "Continue");
        chooseTarget(ar);
        // The add-card button is waited for because it shows only when no saved credit card is
        // offered; callers of addCard seed none.
        AppHarness.waitUntil("no card", () -> ar.findViewById(R.id.add_credit_card).isShown());
        ar.findViewById(R.id.add_credit_card).performClick();
        // describe includes fragment class names, so waitFor on a class name tells which step the
        // screen is on.
        HomeSteps.waitFor(ar, "AddCreditCardFragment");
        ((EditText) ar.findViewById(R.id.card_edit)).setText(number);
        ((EditText) ar.findViewById(R.id.txt_card_expiry_date)).setText("11/29");
        // Saving starts the card lookup; what happens next depends on its answer: back to the
        // setup for a credit card, an error on this screen for a debit card.
        ar.findViewById(R.id.save_card_button).performClick();
        return ar;
    }

    private static void chooseTarget(Activity ar) {
        HomeSteps.waitFor(ar, "AutoRechargeSetupFragment");
        // ₹999 is stored as a target of 99900.
        HomeSteps.tap(ar, "\u20b9999");
        HomeSteps.tap(ar, "Next");
    }

    @Test
    public void aNewCreditCardIsLookedUpAndGoesOnToTheCvv() {
        String phone = "9777700103";
        Activity ar = addCard(phone, "5500000000000004");
        // The lookup found a Mastercard credit card: back on the setup, it is the one activated.
        chooseTarget(ar);
        HomeSteps.tap(ar, "Activate");
        HomeSteps.waitFor(ar, "VerifyCvvFragment");
        HomeSteps.waitFor(ar, "5500  XXXX  XXXX  0004");
        EditText cvv = ar.findViewById(R.id.cvv_edit_text);
        cvv.setText("456");
        // The keyboard's Done action on the CVV field submits it; no button is tapped.
        cvv.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The load from the card that follows the subscription is the gateway's part.
        AppHarness.waitUntil("subscribed", () -> instruction(phone) != null);
        assertEquals("active", instruction(phone).get("omSiStatus").getAsString());
        assertEquals(99900, instruction(phone).get("omSiTarget").getAsLong());
        // The first load goes to the gateway with the new card; unpaid, the CVV screen says so.
        assertEquals("5500000000000004", MoneyInSteps.checkout(ar).getStringExtra("ccnum"));
        HomeSteps.waitFor(ar, ar.getString(R.string.payment_failed_try_other_mode));
    }

    @Test
    public void aDebitCardIsRefused() {
        String phone = "9777700104";
        Activity ar = addCard(phone, "4000056655665556");
        TextView error = ar.findViewById(R.id.facc_errorText);
        // The server's lookup of the first six digits says debit.
        AppHarness.waitUntil("refused", error::isShown);
        // Only the first six digits of the number (400005) go to the server, as cardBin.
        assertTrue(server.requests().stream().anyMatch(r -> r.path().endsWith("/payuint/cardDetails")
                && String.valueOf(r.query).contains("cardBin=400005")));
        assertEquals(ar.getString(R.string.invalid_card_details), error.getText().toString());
        assertTrue(AppHarness.describe(ar).contains("AddCreditCardFragment"));
        // The refusal leaves the account with no standing instruction.
        assertNull(instruction(phone));
    }

    @Test
    public void settingsChangeTheTargetAboveTheThresholdAndTurnItOff() {
        String phone = "9777700102";
        AppHarness.logIn(phone);
        // Seeds a saved credit card and an active instruction with threshold 20000 and target
        // 59900 (₹200 and ₹599); the card's token is returned for the last check.
        String token = server.withState(st -> {
            String t = MoneyInRoutes.addSavedCard(st, phone, "4111111111111111", "12", "2030", "VISA", "CC");
            MoneyInRoutes.setStandingInstruction(st, phone, t, "active", 20000, 59900);
            return t;
        });
        Activity ar = follow("olamoney://app/internal?landing_page=omh&secondary_page=ar_setting");
        // 599 is the seeded 59900 shown in rupees.
        HomeSteps.waitFor(ar, ar.getString(R.string.auto_recharge_amount, "599"));

        // A target at or below the threshold is refused on the screen; one above it is saved.
        HomeSteps.tap(ar, "Set balance");
        Dialog amount = latestDialog();
        EditText edit = amount.findViewById(R.id.target_amount_edit);
        // ₹150 is below the ₹200 threshold, so the screen shows the threshold error and the
        // server's target stays at 59900.
        edit.setText("\u20b9150");
        amount.findViewById(R.id.positive_button).performClick();
        HomeSteps.waitFor(ar, ar.getString(R.string.target_no_less_threshold, "200"));
        assertEquals(59900, instruction(phone).get("omSiTarget").getAsLong());
        HomeSteps.tap(ar, "Set balance");
        amount = latestDialog();
        // The third suggestion sets 1999, stored as 199900.
        amount.findViewById(R.id.amount_suggestion_3).performClick();
        amount.findViewById(R.id.positive_button).performClick();
        HomeSteps.waitFor(ar, ar.getString(R.string.auto_recharge_amount, "1999"));
        assertEquals(199900, instruction(phone).get("omSiTarget").getAsLong());

        HomeSteps.tap(ar, "Auto recharge");
        HomeSteps.waitFor(ar, "AutoRechargeOnOffFragment");
        ((Switch) ar.findViewById(R.id.faroo_switch)).setChecked(false);
        latestDialog().findViewById(R.id.positive_button).performClick();
        AppHarness.waitUntil("turned off", () -> "inactive".equals(instruction(phone).get("omSiStatus").getAsString()));
        // Turned off, the instruction keeps the same card token: only its status changed.
        assertEquals(token, instruction(phone).get("cardToken").getAsString());
    }

    /**
     * Onboarding subscribes on the saved credit card after the CVV; the first load then goes to
     * PayU's checkout: unpaid, the CVV screen says so and no progress stays up; paid, the wallet is
     * credited and onboarding ends with the SI result.
     */
    @Test
    public void onboardingSubscribesOnTheSavedCreditCardAndTheFirstLoadEndsInTheSiResult() {
        String phone = "9777700105";
        AppHarness.logIn(phone);
        // Two saved cards, a credit card (CC) and a debit card (DC), so the test can check that
        // only the credit card is offered.
        server.withState(st -> MoneyInRoutes.addSavedCard(st, phone, "4111111111111111", "12", "2030", "VISA", "CC"));
        server.withState(st -> MoneyInRoutes.addSavedCard(st, phone, "6070111111111111", "12", "2030", "RUPAY", "DC"));
        Activity ar = follow("olamoney://app/internal?landing_page=om_si_onboarding&threshold=20000");
        HomeSteps.waitFor(ar, "SiOnboardingFragment");
        HomeSteps.tap(ar, "Continue");
        HomeSteps.waitFor(ar, "AutoRechargeSetupFragment");
        HomeSteps.tap(ar, "\u20b9999");
        HomeSteps.tap(ar, "Next");
        // Only the credit card is offered, and it is chosen.
        HomeSteps.waitFor(ar, "1111");
        assertFalse(AppHarness.describe(ar).contains("6070"));
        HomeSteps.tap(ar, "Activate");
        HomeSteps.waitFor(ar, "VerifyCvvFragment");
        EditText cvv = ar.findViewById(R.id.cvv_edit_text);
        cvv.setText("123");
        cvv.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // testPaid is false, so this first load ends unpaid.
        MoneyInSteps.checkout(ar);
        HomeSteps.waitFor(ar, ar.getString(R.string.payment_failed_try_other_mode));
        // After the failure no progress dialog is still showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        JsonObject si = instruction(phone);
        // The subscription was made before the load and stays active even though the load failed.
        assertEquals("active", si.get("omSiStatus").getAsString());
        assertEquals(20000, si.get("omSiThreshold").getAsLong());
        assertEquals(99900, si.get("omSiTarget").getAsLong());
        // testPaid is set only for this retry and cleared in finally, because this class's @After
        // does not reset it and a failure here would otherwise leak it into later tests.
        try {
            PayUCheckoutActivity.testPaid = true;
            // Done again on the same CVV field retries the first load.
            cvv.onEditorAction(EditorInfo.IME_ACTION_DONE);
            MoneyInSteps.checkout(ar);
        } finally {
            PayUCheckoutActivity.testPaid = false;
        }
        // A paid load ends onboarding with RESULT_OK and a JSON result extra, which is parsed into
        // LoadMoneyResponse.
        AppHarness.waitUntil("onboarding ends", ar::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(ar).getResultCode());
        LoadMoneyResponse result = new Gson().fromJson(shadowOf(ar).getResultIntent().getStringExtra("result"), LoadMoneyResponse.class);
        assertEquals("success", result.transactioStatus);
        assertEquals("success", result.siStatus);
        assertEquals(51000, MoneyInSteps.cash(server, phone));
    }
}
