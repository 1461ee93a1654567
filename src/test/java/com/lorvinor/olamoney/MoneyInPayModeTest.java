package com.lorvinor.olamoney;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.activities.RechargePayUActivity;
import com.lorvinor.olamoneyrest.core.activities.UPIActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import walletserver.MoneyInRoutes;
import walletserver.WalletServer;

/** J10: the payment-mode screen of a top-up when the server sends add money the PayU way. */
@RunWith(RobolectricTestRunner.class)
public class MoneyInPayModeTest {

    private static WalletServer server;

    @BeforeClass
    public static void startServer() {
        server = AppHarness.server();
    }

    @After
    public void reset() {
        server.withState(st -> {
            MoneyInRoutes.setGateway(st, "JusPay");
            return null;
        });
        AppHarness.reset();
    }

    @Test
    public void upiCollectFromThePaymentModesCreditsTheWallet() {
        server.withState(st -> {
            MoneyInRoutes.setGateway(st, "PayU");
            return null;
        });
        Activity add = MoneyInSteps.addMoney("9876510701");
        ((EditText) add.findViewById(R.id.amount_edit_text)).setText("200");
        add.findViewById(R.id.add_button).performClick();
        Activity modes = MoneyInSteps.next(RechargePayUActivity.class);
        AppHarness.waitUntil("modes", () -> AppHarness.describe(modes).contains("PayZapp"));
        MoneyInSteps.tap(modes, "UPI");
        ((EditText) modes.findViewById(R.id.upi_edit_text)).setText("asha@okbank");
        modes.findViewById(R.id.add_button).performClick();
        Activity upi = MoneyInSteps.next(UPIActivity.class);
        server.withState(st -> {
            MoneyInRoutes.confirmPayment(st, MoneyInRoutes.lastOrderId(st, "9876510701"));
            return null;
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        AppHarness.waitUntil("upi closes", upi::isFinishing);
        assertEquals(70000, MoneyInSteps.cash(server, "9876510701"));
        MoneyInSteps.returnResult(upi, modes);
        AppHarness.waitUntil("modes close", modes::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(modes).getResultCode());
        MoneyInSteps.returnResult(modes, add);
        AppHarness.waitUntil("add money closes", add::isFinishing);
    }
}
