package com.lorvinor.olamoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.EditText;

import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.activities.UPIActivity;
import com.lorvinor.olamoneyrest.core.inapp.LoadActivity;
import com.lorvinor.olamoneyrest.core.inapp.PayActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import walletserver.MoneyInRoutes;
import walletserver.WalletServer;

/** J38 (and J10's UPI collect): a partner's bill over the balance loads the shortfall first. */
@RunWith(RobolectricTestRunner.class)
public class LoadForPartnerBillTest {

    private static WalletServer server;

    @BeforeClass
    public static void startServer() {
        server = AppHarness.server();
    }

    @After
    public void reset() {
        AppHarness.reset();
    }

    /** Home, then the host's bill of 800 against a balance of 500: the load screen for 300. */
    private static Activity[] shortBill(String phone) {
        Activity host = MoneyInSteps.home(phone);
        ComponentName component = new ComponentName(RuntimeEnvironment.getApplication(), PayActivity.class);
        RuntimeEnvironment.getApplication().getPackageManager().setComponentEnabledSetting(component,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        Intent intent = new Intent().setComponent(component);
        intent.putExtra("bill", "{\"command\":\"debit\",\"accessToken\":\"cabs_partner\",\"uniqueId\":\"L-" + phone
                + "\",\"hash\":\"h\",\"currency\":\"INR\",\"notificationUrl\":\"http://127.0.0.1/notify\",\"amount\":800}");
        intent.putExtra("signature", "signed-by-partner");
        Activity pay = AppHarness.open(intent);
        Activity load = MoneyInSteps.next(LoadActivity.class);
        AppHarness.waitUntil("load screen", () -> AppHarness.describe(load).contains("\u20b9300.00"));
        ((EditText) load.findViewById(R.id.upi_edit_text)).setText("asha@okbank");
        load.findViewById(R.id.pay_upi_new_button).performClick();
        Activity upi = MoneyInSteps.next(UPIActivity.class);
        return new Activity[]{pay, load, upi};
    }

    /** Moves the clock past a poll interval and lets the poll's answer arrive. */
    private static void nextPoll() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        MoneyInSteps.settle(500);
    }

    @Test
    public void approvedUpiCollectLoadsThenPaysTheBill() {
        Activity[] s = shortBill("9876510601");
        server.withState(st -> {
            MoneyInRoutes.confirmPayment(st, MoneyInRoutes.lastOrderId(st, "9876510601"));
            return null;
        });
        nextPoll();
        AppHarness.waitUntil("upi closes", s[2]::isFinishing);
        MoneyInSteps.returnResult(s[2], s[1]);
        AppHarness.waitUntil("load closes", s[1]::isFinishing);
        assertEquals(PayActivity.RESULT_SUCCESS, shadowOf(s[1]).getResultCode());
        MoneyInSteps.returnResult(s[1], s[0]);
        AppHarness.waitUntil("paid", () -> shadowOf(s[0]).getResultCode() == 100);
        assertEquals(0, MoneyInSteps.cash(server, "9876510601"));
    }

    @Test
    public void declinedUpiCollectShowsTheFailureAndStays() {
        Activity[] s = shortBill("9876510602");
        server.withState(st -> {
            MoneyInRoutes.declinePayment(st, MoneyInRoutes.lastOrderId(st, "9876510602"));
            return null;
        });
        nextPoll();
        AppHarness.waitUntil("upi closes", s[2]::isFinishing);
        MoneyInSteps.returnResult(s[2], s[1]);
        MoneyInSteps.settle(300);
        assertFalse(s[1].isFinishing());
        assertEquals(50000, MoneyInSteps.cash(server, "9876510602"));
    }
}
