/*
 * Adds money through home's Add money screen, with the Juspay result and the server's gateway both
 * under the test's control. HyperServices.testResultStatus sets the result the payment SDK hands
 * back, and MoneyInRoutes.setGatewayPays, applied inside server.withState, decides whether the
 * server credits the top-up. The tests check the balance held by the server, the requests it
 * recorded and the on-screen error. reset puts both switches back before AppHarness.reset, because
 * the static status and the server state outlive a single test.
 */
package com.lorvinor.olamoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvinor.olamoneyrest.R;

import in.juspay.services.HyperServices;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import walletserver.MoneyInRoutes;
import walletserver.WalletServer;

/** Add money to the wallet from home's "Add money" (Juspay route). */
@RunWith(RobolectricTestRunner.class)
public class MoneyInAddMoneyTest {

    private static WalletServer server;

    @BeforeClass
    public static void startServer() {
        server = AppHarness.server();
    }

    @After
    public void reset() {
        HyperServices.testResultStatus = null;
        // Turns gateway payment back off so the next test starts from a gateway that does not pay.
        server.withState(st -> {
            MoneyInRoutes.setGatewayPays(st, false);
            return null;
        });
        AppHarness.reset();
    }

    private static void enterAndAdd(Activity add, String amount) {
        ((EditText) add.findViewById(R.id.amount_edit_text)).setText(amount);
        add.findViewById(R.id.add_button).performClick();
    }

    @Test
    public void paidTopUpCreditsTheWalletAndCloses() {
        Activity add = MoneyInSteps.addMoney("9711110001");
        assertTrue(AppHarness.describe(add).contains("\u20b9599"));
        // Both switches are set before the tap, so the very first payment attempt is charged and
        // credited.
        HyperServices.testResultStatus = "charged";
        server.withState(st -> {
            MoneyInRoutes.setGatewayPays(st, true);
            return null;
        });
        enterAndAdd(add, "200");
        // Cash is in paise: 200 rupees is 20000 paise, so 70000 means the 50000 that the cancelled
        // test keeps unchanged, plus the top-up.
        AppHarness.waitUntil("credited", () -> MoneyInSteps.cash(server, "9711110001") == 70000);
        AppHarness.waitUntil("closed", add::isFinishing);
        assertTrue(server.requests().stream().anyMatch(r -> r.path.equals("/olamoney/v3/account/addMoney/status")));
    }

    @Test
    public void cancelledPaymentLeavesTheBalance() {
        Activity add = MoneyInSteps.addMoney("9711110002");
        enterAndAdd(add, "200");
        AppHarness.waitUntil("status asked", () -> server.requests().stream()
                .anyMatch(r -> r.path.equals("/olamoney/v3/account/addMoney/status")));
        // Gives any late credit time to arrive before checking that the balance still reads 50000
        // paise.
        MoneyInSteps.settle(500);
        assertEquals(50000, MoneyInSteps.cash(server, "9711110002"));
    }

    @Test
    public void amountOverTheLimitIsRefusedOnTheScreen() {
        Activity add = MoneyInSteps.addMoney("9711110003");
        int before = server.requests().size();
        enterAndAdd(add, "10001");
        TextView error = add.findViewById(R.id.error_text);
        // Checked straight after the click with no wait, so the limit check runs on the screen
        // itself.
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(add.getString(R.string.ola_recharge_invalid_amount_error_msg), error.getText().toString());
        MoneyInSteps.settle(300);
        // Looks only at requests made since the tap, so requests made while opening the screen are
        // ignored.
        assertFalse(server.requests().subList(before, server.requests().size()).stream()
                .anyMatch(r -> r.path.equals("/olamoney/v3/account/addMoney")));
    }
}
