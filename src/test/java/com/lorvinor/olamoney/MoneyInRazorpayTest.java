package com.lorvinor.olamoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.lorvinor.olamoney.activities.RazorpayPaymentActivity;
import com.lorvinor.olamoneyrest.R;
import com.razorpay.Razorpay;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import walletserver.MoneyInRoutes;
import walletserver.WalletServer;

/** Razorpay checkout, reached from add money when the server picks Razorpay. */
@RunWith(RobolectricTestRunner.class)
public class MoneyInRazorpayTest {

    private static WalletServer server;

    @BeforeClass
    public static void startServer() {
        server = AppHarness.server();
    }

    @After
    public void reset() {
        Razorpay.testPaymentId = null;
        server.withState(st -> {
            MoneyInRoutes.setGateway(st, "JusPay");
            MoneyInRoutes.setGatewayPays(st, false);
            return null;
        });
        AppHarness.reset();
    }

    /** Add money of 200 from home, then the checkout with the card form open. */
    private static Activity[] checkout(String phone) {
        server.withState(st -> {
            MoneyInRoutes.setGateway(st, "RazorPay");
            return null;
        });
        Activity add = MoneyInSteps.addMoney(phone);
        ((EditText) add.findViewById(R.id.amount_edit_text)).setText("200");
        add.findViewById(R.id.add_button).performClick();
        Activity pay = MoneyInSteps.next(RazorpayPaymentActivity.class);
        MoneyInSteps.tap(pay, "Credit or debit card");
        return new Activity[]{add, pay};
    }

    private static void card(Activity pay, String number, String expiry, String cvv) {
        ((EditText) pay.findViewById(R.id.cardNumberEditText)).setText(number);
        ((EditText) pay.findViewById(R.id.dateEditText)).setText(expiry);
        ((EditText) pay.findViewById(R.id.cvvEditText)).setText(cvv);
        pay.findViewById(R.id.add_button).performClick();
    }

    @Test
    public void paidCardCheckoutCreditsTheWallet() {
        Activity[] screens = checkout("9876510201");
        Razorpay.testPaymentId = "pay_test_1";
        server.withState(st -> {
            MoneyInRoutes.setGatewayPays(st, true);
            return null;
        });
        card(screens[1], "4111111111111111", "12/30", "123");
        AppHarness.waitUntil("checkout closes", screens[1]::isFinishing);
        MoneyInSteps.returnResult(screens[1], screens[0]);
        AppHarness.waitUntil("credited", () -> MoneyInSteps.cash(server, "9876510201") == 70000);
    }

    @Test
    public void invalidCardStaysOnTheCheckout() {
        Activity[] screens = checkout("9876510202");
        card(screens[1], "4111111111111111", "13/30", "123");
        MoneyInSteps.settle(300);
        assertFalse(screens[1].isFinishing());
        assertEquals("Invalid expiry date", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelledCheckoutLeavesTheBalance() {
        Activity[] screens = checkout("9876510203");
        card(screens[1], "4111111111111111", "12/30", "123");
        AppHarness.waitUntil("checkout closes", screens[1]::isFinishing);
        MoneyInSteps.returnResult(screens[1], screens[0]);
        MoneyInSteps.settle(500);
        assertEquals(50000, MoneyInSteps.cash(server, "9876510203"));
        assertTrue(server.requests().stream().noneMatch(r -> r.path.equals("/olamoney/v3/account/addMoney/status")
                && r.query != null && r.query.contains("9876510203")));
    }
}
