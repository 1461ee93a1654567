package com.lorvinor.olamoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.enstage.wibmo.sdk.PayZappActivity;
import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.activities.RechargePayUActivity;
import com.lorvinor.olamoneyrest.core.activities.UPIActivity;
import com.lorvinor.olamoneyrest.models.PaymentIntentData;
import com.payu.checkout.PayUCheckoutActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import walletserver.MoneyInRoutes;
import walletserver.WalletServer;

/** The payment-mode screen of a top-up when the server sends add money the PayU way. */
@RunWith(RobolectricTestRunner.class)
public class MoneyInPayModeTest {

    private static WalletServer server;

    @BeforeClass
    public static void startServer() {
        server = AppHarness.server();
    }

    @After
    public void reset() {
        PayUCheckoutActivity.testPaid = false;
        server.withState(st -> {
            MoneyInRoutes.setGateway(st, "JusPay");
            st.appConfig.addProperty("payZappStatus", "disabled");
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

    /**
     * A new card, net banking and a saved card each go to PayU's checkout with the bill; unpaid, the
     * screen offers the other modes and the wallet stays as it was; paid, the checkout's post to
     * the bill's sUrl credits the wallet and the screen closes with success. An incomplete card, a
     * short CVV and PayZapp turned off in the app config are refused on the way.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void cardSavedCardAndNetBankingGoThroughThePayUCheckout() {
        server.withState(st -> {
            MoneyInRoutes.setGateway(st, "PayU");
            MoneyInRoutes.addSavedCard(st, "9711150101", "4111111111111111", "12", "2030", "VISA", "dc");
            return null;
        });
        Activity modes = MoneyInSteps.payUModes("9711150101", "200");
        String failed = modes.getString(R.string.payment_failed_try_other_mode);
        modes.findViewById(R.id.payzapp_header).performClick();
        shows(modes, modes.getString(R.string.payzapp_disabled_error_text));
        assertFalse(modes.findViewById(R.id.button_pay_now).isEnabled());

        modes.findViewById(R.id.debitCard).performClick();
        pay(modes);
        shows(modes, modes.getString(R.string.invalid_card_details));
        ((EditText) modes.findViewById(R.id.cardNumberEditText)).setText("5500000000000004");
        ((EditText) modes.findViewById(R.id.dateEditText)).setText("11/29");
        ((EditText) modes.findViewById(R.id.cvvEditText)).setText("456");
        pay(modes);
        assertEquals("5500000000000004", MoneyInSteps.checkout(modes).getStringExtra("ccnum"));
        shows(modes, failed);

        modes.findViewById(R.id.net_banking_header).performClick();
        Spinner banks = modes.findViewById(R.id.ola_netbanking_spinner);
        AppHarness.waitUntil("banks", () -> banks.getCount() > 1);
        banks.setSelection(((ArrayAdapter<String>) banks.getAdapter()).getPosition("HDFC Bank"), false);
        TransferSteps.settle();
        pay(modes);
        assertEquals("HDFB", MoneyInSteps.checkout(modes).getStringExtra("bankcode"));
        shows(modes, failed);

        AppHarness.waitUntil("saved card", () -> modes.findViewById(R.id.savedCards).isShown());
        modes.findViewById(R.id.savedCards).performClick();
        pay(modes);
        EditText cvv = (EditText) TransferSteps.view(modes, R.id.input_saved_card_cvv);
        cvv.setText("12");
        cvv.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Please enter a valid cvv", ShadowToast.getTextOfLatestToast());
        cvv.setText("123");
        cvv.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Processing Payment", ShadowToast.getTextOfLatestToast());
        MoneyInSteps.checkout(modes);
        shows(modes, failed);
        assertEquals(50000, MoneyInSteps.cash(server, "9711150101"));

        PayUCheckoutActivity.testPaid = true;
        modes.findViewById(R.id.debitCard).performClick();
        pay(modes);
        MoneyInSteps.checkout(modes);
        AppHarness.waitUntil("modes close", modes::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(modes).getResultCode());
        assertEquals(70000, MoneyInSteps.cash(server, "9711150101"));
    }

    /**
     * With PayZapp on in the app config, its Pay asks the server for a PayZapp bill and hands it to
     * PayZapp's checkout; its cancelled answer goes to the server as a failed charge, and the
     * screen closes with the failure.
     */
    @Test
    public void payZappAsksForItsBill() {
        server.withState(st -> {
            MoneyInRoutes.setGateway(st, "PayU");
            st.appConfig.addProperty("payZappStatus", "enabled");
            return null;
        });
        Activity modes = MoneyInSteps.payUModes("9711150102", "200");
        modes.findViewById(R.id.payzapp_header).performClick();
        pay(modes);
        Activity payZapp = MoneyInSteps.next(PayZappActivity.class);
        MoneyInSteps.returnResult(payZapp, modes);
        AppHarness.waitUntil("charge answered", modes::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(modes).getResultCode());
        PaymentIntentData result = shadowOf(modes).getResultIntent().getParcelableExtra("result");
        assertEquals("failed", result.status);
        assertTrue(TransferSteps.requested(server, "/olamoney/v1/payzappint/capture"));
        assertEquals(50000, MoneyInSteps.cash(server, "9711150102"));
    }

    private static void pay(Activity modes) {
        modes.findViewById(R.id.add_button).performClick();
    }

    /** Waits for the screen's error line to show this text, then for it to clear. */
    private static void shows(Activity modes, String text) {
        TextView error = modes.findViewById(R.id.error_text);
        AppHarness.waitUntil(text, () -> error.isShown() && text.contentEquals(error.getText()));
        AppHarness.waitUntil("error clears", () -> !error.isShown());
    }
}
