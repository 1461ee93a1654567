/*
 * Plays a host app paying a partner's bill through PayActivity: the host enables the component,
 * found disabled, and starts it with a JSON bill and a signature. A user at home sees the breakup,
 * pays, and the screen reports success with the debit taken. A start with no user goes to a web
 * payment that asks for a number. A zero-amount bill closes at once with a failure code.
 */
package com.lorvinor.olamoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;

import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.activities.WebViewActivity;
import com.lorvinor.olamoneyrest.core.inapp.PayActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import walletserver.WalletServer;

/**
 * A host app that embeds the wallet enables PayActivity (the wallet's own application
 * disables it on every start) and starts it for result with a partner's bill.
 */
@RunWith(RobolectricTestRunner.class)
public class PayPartnerBillTest {

    private static WalletServer server;

    @BeforeClass
    public static void startServer() {
        server = AppHarness.server();
    }

    @After
    public void reset() {
        AppHarness.reset();
    }

    /**
     * Builds the bill JSON by concatenation. amount goes in unquoted as a JSON number, so
     * bill("B1", "120") ends in "amount":120}.
     */
    private static String bill(String uniqueId, String amount) {
        return "{\"command\":\"debit\",\"accessToken\":\"cabs_partner\",\"uniqueId\":\"" + uniqueId
                + "\",\"hash\":\"h\",\"currency\":\"INR\",\"notificationUrl\":\"http://127.0.0.1/notify\",\"amount\":"
                + amount + "}";
    }

    /** The host's call: enable the component, then an explicit intent with the bill. */
    private static Activity hostStartsPay(Activity host, String bill) {
        ComponentName pay = new ComponentName(RuntimeEnvironment.getApplication(), PayActivity.class);
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // The component must start disabled before the host enables it. DONT_KILL_APP keeps the
        // running process while the setting changes.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(pay));
        pm.setComponentEnabledSetting(pay, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        Intent intent = new Intent().setComponent(pay);
        intent.putExtra("bill", bill);
        intent.putExtra("signature", "signed-by-partner");
        return AppHarness.open(intent);
    }

    @Test
    public void billIsPaidFromTheWalletAndReportsSuccess() {
        Activity host = MoneyInSteps.home("9876510401");
        Activity pay = hostStartsPay(host, bill("B1", "120"));
        AppHarness.waitUntil("breakup", () -> AppHarness.describe(pay).contains("Pay \u20b9120.00"));
        pay.findViewById(R.id.cta_btn_green).performClick();
        AppHarness.waitUntil("paid", () -> AppHarness.describe(pay).contains("Payment successful"));
        // A paid bill is expected to finish with result code 100.
        assertEquals(100, shadowOf(pay).getResultCode());
        // Starting from 50000, a bill of 120 takes 12000: 50000 - 12000 = 38000.
        assertEquals(38000, MoneyInSteps.cash(server, "9876510401"));
    }

    @Test
    public void signedOutUserIsAskedForTheNumberOfTheWebPayment() {
        // No logIn or home precedes this start, so it ends on a web payment instead of the
        // breakup.
        hostStartsPay(null, bill("B5", "120"));
        Activity web = AppHarness.next("web payment");
        assertTrue(web instanceof WebViewActivity);
        Dialog prompt = ShadowDialog.getLatestDialog();
        EditText number = prompt.findViewById(R.id.phone_number_input);
        View go = prompt.findViewById(R.id.continue_button);
        // Continue stays disabled while the number is empty; once ten digits are appended it is
        // enabled.
        assertFalse(go.isEnabled());
        number.append("9876510405");
        assertTrue(go.isEnabled());
    }

    @Test
    public void invalidBillClosesWithFailure() {
        Activity host = MoneyInSteps.home("9876510404");
        Activity pay = hostStartsPay(host, bill("B3", "0"));
        // No wait is needed: a zero amount finishes the screen during its start, with result code
        // 104.
        assertTrue(pay.isFinishing());
        assertEquals(104, shadowOf(pay).getResultCode());
    }
}
