/*
 * Sends money between wallet numbers from home's Send money, against the shared server. A test
 * adds the accounts it needs, opens the transfer screen through TransferSteps, searches a number
 * and confirms with Done. It then fills the amount and sends; the payment OTP and a preview dialog
 * complete the transfer. The other tests check an amount cut back to the limit while typing, and a
 * Done on an emptied search.
 */
package com.lorvinor.olamoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.lorvinor.olamoneyrest.core.activities.P2PActivity;
import com.lorvinor.olamoneyrest.core.fragments.OMContactSelectionFragment;
import com.lorvinor.olamoneyrest.core.fragments.P2PTransferFragment;
import com.lorvinor.olamoneyrest.core.fragments.TransactionOtpFragment;
import com.lorvinor.olamoneyrest.core.widgets.BorderButtonLayout;
import com.lorvinor.olamoneyrest.customviews.CustomOtpTextView;
import com.lorvinor.olamoneyrest.core.widgets.InAppPaymentDialog;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import walletserver.WalletServer;

/** Send money to a phone number, from home's Send money. */
@RunWith(RobolectricTestRunner.class)
public class TransferP2PTest {

    private static WalletServer server;

    @BeforeClass
    public static void startServer() {
        server = AppHarness.server();
    }

    @After
    public void reset() {
        AppHarness.reset();
    }

    /** A digit typed in front of 500 makes 9500, past the limit: the field shows 950, and 950 is asked for. */
    @Test
    public void anAmountCutBackToTheLimitIsTheOneAskedFor() {
        server.addAccount("9722220012", "Ravi", 1000);
        // Balances here are in paise, as the 1000 + 12000 = 13000 check below shows. Asha's
        // 1000000 is ₹10000, so her balance does not cap the 950.
        server.addAccount("9722220011", "Asha", 1000000);
        Activity p2p = TransferSteps.tapHome(TransferSteps.home("9722220011"), R.id.feature_transfer, "send money");
        EditText search = TransferSteps.search(p2p, "9722220012");
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        TransferSteps.shown(p2p, P2PTransferFragment.class);
        EditText amount = (EditText) TransferSteps.view(p2p, R.id.amount_text);
        amount.setText("\u20b9 500");
        // Index 2 is just after the "₹ " prefix, so the digit lands in front of 500.
        amount.getText().insert(2, "9");
        assertEquals("\u20b9 950", amount.getText().toString());
        ((BorderButtonLayout) p2p.findViewById(R.id.send_money)).clickButton();
        TransferSteps.shown(p2p, TransactionOtpFragment.class);
        AppHarness.waitUntil("payment otp", () -> server.lastOtp("9722220011") != null);
        // Takes the last message sent to the sender's number.
        String sms = server.outbox().stream().filter(m -> m.phone.equals("9722220011")).reduce((a, b) -> b).get().text;
        // The trailing space keeps ₹9500 from matching.
        assertTrue(sms, sms.contains("\u20b9950 "));
    }

    /** Done on a cleared search picks no one: the number searched before is not sent to. */
    @Test
    public void doneOnAClearedSearchPicksNoOne() {
        Activity p2p = TransferSteps.tapHome(TransferSteps.home("9722220021"), R.id.feature_transfer, "send money");
        EditText search = TransferSteps.search(p2p, "9722220002");
        // The search is emptied after a number was typed, so Done acts on an empty query.
        search.setText("");
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Lets pending work run before checking that no transfer screen opened.
        TransferSteps.settle();
        assertFalse(AppHarness.describe(p2p), AppHarness.describe(p2p).contains("P2PTransferFragment"));
    }

    /** Home, Send money, a typed number, an amount, the payment OTP: both wallets move. */
    @Test
    public void sendsMoneyToAWalletNumber() {
        // Only the receiver is added. The sender 9722220001 ends at 38000, so it starts at 50000.
        server.addAccount("9722220002", "Ravi", 1000);
        Activity home = TransferSteps.home("9722220001");
        Activity p2p = TransferSteps.tapHome(home, R.id.feature_transfer, "send money");
        assertTrue(p2p instanceof P2PActivity);
        TransferSteps.shown(p2p, OMContactSelectionFragment.class);
        EditText search = TransferSteps.search(p2p, "9722220002");
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        TransferSteps.shown(p2p, P2PTransferFragment.class);
        ((EditText) TransferSteps.view(p2p, R.id.amount_text)).setText("\u20b9 120");
        ((BorderButtonLayout) p2p.findViewById(R.id.send_money)).clickButton();
        TransferSteps.shown(p2p, TransactionOtpFragment.class);
        AppHarness.waitUntil("payment otp", () -> server.lastOtp("9722220001") != null);
        // The screen clears the field when the OTP request is answered (it says so in a toast).
        AppHarness.waitUntil("otp sent", () -> org.robolectric.shadows.ShadowToast.shownToastCount() > 0);
        // Settling after the toast lets the field-clearing pass first, so the OTP typed next is
        // not wiped.
        TransferSteps.settle();
        ((CustomOtpTextView) p2p.findViewById(R.id.otp_tv)).setText(server.lastOtp("9722220001"));
        p2p.findViewById(R.id.otp_progress_button).performClick();
        AppHarness.waitUntil("preview", () -> TransferSteps.dialog() instanceof InAppPaymentDialog
                && TransferSteps.dialog().isShowing());
        TransferSteps.dialog().findViewById(R.id.in_app_ola_confirm_button).performClick();
        // The receiver gets 1000 + 12000 = 13000 paise for the ₹120 sent.
        AppHarness.waitUntil("sent", () -> server.account("9722220002").cashPaise == 13000);
        TransferSteps.settle();
        // The sender is left with 50000 - 12000 = 38000.
        assertEquals(38000, server.account("9722220001").cashPaise);
    }
}
