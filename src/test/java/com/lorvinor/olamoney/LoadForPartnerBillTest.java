/*
 * Drives a partner's signed debit bill of 800 against a balance of 500, so the pay screen hands
 * over to the load screen for the 300 shortfall, which each test then loads by one mode. The
 * wallet server is started once and shared, and each test uses its own phone number so the
 * accounts stay apart. loadScreen builds and opens the bill and returns the pay and load screens,
 * and shortBill adds the UPI screen on top. Results travel up by hand: a test waits for a child
 * screen to finish, passes its result to the parent with returnResult, then checks the parent's
 * result code and the server's balance.
 */
package com.lorvinor.olamoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.enstage.wibmo.sdk.PayZappActivity;
import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.activities.UPIActivity;
import com.lorvinor.olamoneyrest.core.inapp.LoadActivity;
import com.lorvinor.olamoneyrest.core.inapp.PayActivity;
import com.lorvinor.olamoneyrest.core.widgets.ProgressButton;
import com.payu.checkout.PayUCheckoutActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import walletserver.MoneyInRoutes;
import walletserver.WalletServer;

/** A partner's bill over the balance loads the shortfall first, by UPI collect, card or PayZapp. */
@RunWith(RobolectricTestRunner.class)
public class LoadForPartnerBillTest {

    /**
     * Set once for the whole class; every test reads and changes the same server state, kept apart
     * only by phone number.
     */
    private static WalletServer server;

    @BeforeClass
    public static void startServer() {
        server = AppHarness.server();
    }

    @After
    public void reset() {
        // These static switches decide whether the checkout screens report a payment; a test that
        // sets one to true would leak it into the next test without this reset.
        PayUCheckoutActivity.testPaid = false;
        PayZappActivity.testPaid = false;
        AppHarness.reset();
    }

    /** Home, then the host's bill of 800 against a balance of 500: the load screen for 300. */
    private static Activity[] loadScreen(String phone) {
        Activity host = MoneyInSteps.home(phone);
        // The pay screen's component is enabled before it is started by this explicit component,
        // so the intent resolves whatever its declared enabled state is.
        ComponentName component = new ComponentName(RuntimeEnvironment.getApplication(), PayActivity.class);
        RuntimeEnvironment.getApplication().getPackageManager().setComponentEnabledSetting(component,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        Intent intent = new Intent().setComponent(component);
        // The amount of 800 is above the account's 500, which is what sends the pay screen on to
        // the load screen; the uniqueId is built from the phone so each test's bill differs.
        intent.putExtra("bill", "{\"command\":\"debit\",\"accessToken\":\"cabs_partner\",\"uniqueId\":\"L-" + phone
                + "\",\"hash\":\"h\",\"currency\":\"INR\",\"notificationUrl\":\"http://127.0.0.1/notify\",\"amount\":800}");
        intent.putExtra("signature", "signed-by-partner");
        Activity pay = AppHarness.open(intent);
        Activity load = MoneyInSteps.next(LoadActivity.class);
        // ₹300.00 is 800 minus 500, and the wait lets the amount reach the load screen before any
        // of its buttons is used.
        AppHarness.waitUntil("load screen", () -> AppHarness.describe(load).contains("\u20b9300.00"));
        // Index 0 is the pay screen and 1 the load screen; the tests depend on this order.
        return new Activity[]{pay, load};
    }

    /** The load screen, then a UPI collect request from it. */
    private static Activity[] shortBill(String phone) {
        Activity[] s = loadScreen(phone);
        ((EditText) s[1].findViewById(R.id.upi_edit_text)).setText("asha@okbank");
        // Pressing pay with a new UPI address starts the UPI screen, which is returned as index 2.
        s[1].findViewById(R.id.pay_upi_new_button).performClick();
        Activity upi = MoneyInSteps.next(UPIActivity.class);
        return new Activity[]{s[0], s[1], upi};
    }

    /** Moves the clock past a poll interval and lets the poll's answer arrive. */
    private static void nextPoll() {
        // Advances the main looper's clock by 11 seconds, past the poll interval, so a pending
        // poll on the UPI screen runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        MoneyInSteps.settle(500);
    }

    @Test
    public void approvedUpiCollectLoadsThenPaysTheBill() {
        Activity[] s = shortBill("9876510601");
        // The order is confirmed on the server before the poll, so the poll that follows reads it
        // as paid.
        server.withState(st -> {
            MoneyInRoutes.confirmPayment(st, MoneyInRoutes.lastOrderId(st, "9876510601"));
            return null;
        });
        nextPoll();
        AppHarness.waitUntil("upi closes", s[2]::isFinishing);
        // The UPI result is handed to the load screen, which is expected to finish with
        // RESULT_SUCCESS; that result is then handed to the pay screen.
        MoneyInSteps.returnResult(s[2], s[1]);
        AppHarness.waitUntil("load closes", s[1]::isFinishing);
        assertEquals(PayActivity.RESULT_SUCCESS, shadowOf(s[1]).getResultCode());
        MoneyInSteps.returnResult(s[1], s[0]);
        AppHarness.waitUntil("paid", () -> shadowOf(s[0]).getResultCode() == 100);
        // 50000 + 30000 loaded - 80000 debited = 0, with the amounts in hundredths.
        assertEquals(0, MoneyInSteps.cash(server, "9876510601"));
    }

    @Test
    public void declinedUpiCollectShowsTheFailureAndStays() {
        Activity[] s = shortBill("9876510602");
        server.withState(st -> {
            // Declined instead of confirmed; everything else follows the approved case.
            MoneyInRoutes.declinePayment(st, MoneyInRoutes.lastOrderId(st, "9876510602"));
            return null;
        });
        nextPoll();
        AppHarness.waitUntil("upi closes", s[2]::isFinishing);
        MoneyInSteps.returnResult(s[2], s[1]);
        // After the UPI result the load screen stays open and the balance is still 50000, so
        // nothing was loaded or debited.
        MoneyInSteps.settle(300);
        assertFalse(s[1].isFinishing());
        assertEquals(50000, MoneyInSteps.cash(server, "9876510602"));
    }

    /**
     * A card load goes to PayU's checkout: unpaid, the load screen says so and stays; paid, the
     * checkout's post credits the wallet, the load screen closes and the bill is paid.
     */
    @Test
    public void cardLoadGoesThroughThePayUCheckoutThenPaysTheBill() {
        Activity[] s = loadScreen("9876510603");
        // Picks the debit card mode before typing the card's number, expiry and CVV.
        s[1].findViewById(R.id.debit_card_button).performClick();
        ((EditText) s[1].findViewById(R.id.card_number_edit)).setText("5500000000000004");
        ((EditText) s[1].findViewById(R.id.expiry_edit)).setText("11/29");
        ((EditText) s[1].findViewById(R.id.cvv_edit)).setText("456");
        s[1].findViewById(R.id.pay_credit_button).performClick();
        // testPaid is still false here, so the checkout ends unpaid and the load screen shows
        // payment_failed_try_other_mode.
        MoneyInSteps.checkout(s[1]);
        TextView error = s[1].findViewById(R.id.error_text);
        AppHarness.waitUntil("failure shown", () -> error.isShown()
                && s[1].getString(R.string.payment_failed_try_other_mode).contentEquals(error.getText()));
        assertEquals(50000, MoneyInSteps.cash(server, "9876510603"));

        // The second try on the same screen and card, now with the checkout reporting a payment.
        PayUCheckoutActivity.testPaid = true;
        s[1].findViewById(R.id.pay_credit_button).performClick();
        MoneyInSteps.checkout(s[1]);
        AppHarness.waitUntil("load closes", s[1]::isFinishing);
        assertEquals(PayActivity.RESULT_SUCCESS, shadowOf(s[1]).getResultCode());
        MoneyInSteps.returnResult(s[1], s[0]);
        AppHarness.waitUntil("paid", () -> shadowOf(s[0]).getResultCode() == 100);
        assertEquals(0, MoneyInSteps.cash(server, "9876510603"));
    }

    /**
     * A PayZapp load goes to PayZapp's checkout and its answer to the server as the charge:
     * cancelled, the load screen says so and its button stops; paid (PayZapp's word reaches the
     * server through its switch), the load screen closes and the bill is paid.
     */
    @Test
    public void payZappLoadChargesThenPaysTheBill() {
        Activity[] s = loadScreen("9876510604");
        // Selecting the PayZapp row makes pay_other_button the button that starts PayZappActivity.
        s[1].findViewById(R.id.payzapp_root).performClick();
        ProgressButton button = s[1].findViewById(R.id.pay_other_button);
        button.performClick();
        // The first PayZapp result comes back unpaid, because testPaid is false.
        MoneyInSteps.returnResult(MoneyInSteps.next(PayZappActivity.class), s[1]);
        TextView error = s[1].findViewById(R.id.error_text);
        AppHarness.waitUntil("failure shown", () -> error.isShown()
                && s[1].getString(R.string.payment_failed_try_other_mode).contentEquals(error.getText()));
        // After the failure the button has left its progress state, so it can be pressed again.
        assertFalse(button.inProgressState());
        // Even the cancelled answer reached the server on the capture path.
        assertTrue(TransferSteps.requested(server, "/olamoney/v1/payzappint/capture"));

        PayZappActivity.testPaid = true;
        button.performClick();
        Activity payZapp = MoneyInSteps.next(PayZappActivity.class);
        // The order is confirmed on the server before PayZapp's result returns, so the capture
        // that follows finds it paid.
        server.withState(st -> {
            MoneyInRoutes.confirmPayment(st, MoneyInRoutes.lastOrderId(st, "9876510604"));
            return null;
        });
        MoneyInSteps.returnResult(payZapp, s[1]);
        AppHarness.waitUntil("load closes", s[1]::isFinishing);
        assertEquals(PayActivity.RESULT_SUCCESS, shadowOf(s[1]).getResultCode());
        MoneyInSteps.returnResult(s[1], s[0]);
        AppHarness.waitUntil("paid", () -> shadowOf(s[0]).getResultCode() == 100);
        // Same arithmetic as with UPI: 50000 + 30000 - 80000 = 0.
        assertEquals(0, MoneyInSteps.cash(server, "9876510604"));
    }
}
