package com.lorvinor.olamoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.lorvinor.olamoney.activities.BankTransferActivity;
import com.lorvinor.olamoney.fragments.IfscOtpFragment;
import com.lorvinor.olamoney.fragments.RemitFragment;
import com.lorvinor.olamoney.viewModels.BankTransferVM;
import com.lorvinor.olamoneyrest.core.widgets.InAppPaymentDialog;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import walletserver.WalletServer;

/** Bank transfer from home's Withdraw. */
@RunWith(RobolectricTestRunner.class)
public class TransferRemitTest {

    private static WalletServer server;

    @BeforeClass
    public static void startServer() {
        server = AppHarness.server();
    }

    @After
    public void reset() {
        AppHarness.reset();
    }

    /** Withdraw, account, IFSC and amount, the fee breakup, the remit OTP: the wallet pays amount and fee. */
    @Test
    public void transfersToABankAccount() {
        Activity bank = openBankForm("9722230001");
        ((EditText) bank.findViewById(R.id.ifsc_edit)).setText("SBIN0001234");
        AppHarness.waitUntil("ifsc verified", () -> TransferSteps.requested(server, "/olamoney/v1/ifsc/validate")
                && bank.findViewById(R.id.verified_layout).isShown());
        ((EditText) bank.findViewById(R.id.amount_edit)).setText("100");
        TransferSteps.settle();
        View otp = confirmBreakupForOtp(bank, "9722230001");
        ((EditText) otp.findViewById(R.id.otp_number_input)).setText(server.lastOtp("9722230001"));
        otp.findViewById(R.id.continue_button).performClick();
        AppHarness.waitUntil("paid", () -> server.account("9722230001").cashPaise == 50000 - 10500);
        TransferSteps.settle();
        assertTrue(TransferSteps.requested(server, "/olamoney/v1/remit/capture"));
    }

    /** An amount pasted past the cap (the cash balance, 500) is cut back to within it, not by one digit only. */
    @Test
    public void pastedAmountIsCutWithinTheCap() {
        Activity bank = openBankForm("9722230003");
        EditText amount = bank.findViewById(R.id.amount_edit);
        amount.setText("10000");
        TransferSteps.settle();
        assertEquals("100", amount.getText().toString());
    }

    /** A branch the server doesn't know keeps Continue off; a wrong remit OTP fails and debits nothing. */
    @Test
    public void refusesAnUnknownIfscAndAWrongOtp() {
        Activity bank = openBankForm("9722230002");
        ((EditText) bank.findViewById(R.id.amount_edit)).setText("100");
        ((EditText) bank.findViewById(R.id.ifsc_edit)).setText("ZZZZ0999999");
        // The refusal is handled before the next code is typed: answers can come back out of order.
        BankTransferVM transfer = new ViewModelProvider((FragmentActivity) bank).get(BankTransferVM.class);
        AppHarness.waitUntil("ifsc refused", () -> transfer.getMValidateIfscResponse().getValue() != null);
        assertFalse(bank.findViewById(R.id.verified_layout).isShown());
        assertFalse(bank.findViewById(R.id.continue_button).isEnabled());

        ((EditText) bank.findViewById(R.id.ifsc_edit)).setText("SBIN0001234");
        AppHarness.waitUntil("ifsc verified", () -> bank.findViewById(R.id.verified_layout).isShown());
        TransferSteps.settle();
        View otp = confirmBreakupForOtp(bank, "9722230002");
        String wrong = server.lastOtp("9722230002").equals("000000") ? "111111" : "000000";
        ((EditText) otp.findViewById(R.id.otp_number_input)).setText(wrong);
        otp.findViewById(R.id.continue_button).performClick();
        AppHarness.waitUntil("capture refused", () -> TransferSteps.requested(server, "/olamoney/v1/remit/capture")
                && TransferSteps.dialogText().contains("not correct"));
        assertEquals(50000, server.account("9722230002").cashPaise);
    }

    /** Home's Withdraw, with the account number and holder typed; the IFSC and amount are left to the test. */
    private static Activity openBankForm(String phone) {
        Activity home = TransferSteps.home(phone);
        Activity first = TransferSteps.tapHome(home, R.id.feature_remit, "withdraw");
        assertTrue(first instanceof BankTransferActivity);
        // The amount is capped by the cash balance the session held when the screen opened; the
        // first visit fetches it, a second one can use it. The wait is for the answer, not the request.
        BankTransferVM balances = new ViewModelProvider((FragmentActivity) first).get(BankTransferVM.class);
        AppHarness.waitUntil("cash balance", () -> balances.getMBalanceUpdateEvent().getValue() != null);
        TransferSteps.settle();
        first.finish();
        Activity bank = TransferSteps.tapHome(home, R.id.feature_remit, "withdraw again");
        TransferSteps.shown(bank, RemitFragment.class);
        ((EditText) TransferSteps.view(bank, R.id.bank_account_number_edit)).setText("123456789012");
        ((EditText) bank.findViewById(R.id.bank_confirm_account_number_edit)).setText("123456789012");
        ((EditText) bank.findViewById(R.id.account_holder_name_edit)).setText("Asha Rao");
        return bank;
    }

    /**
     * Continue, confirm the fee breakup, and wait for the remit OTP the server sends: the OTP screen's
     * view (the form's, with its own Continue, may still be leaving).
     */
    private static View confirmBreakupForOtp(Activity bank, String phone) {
        bank.findViewById(R.id.continue_button).performClick();
        AppHarness.waitUntil("breakup", () -> TransferSteps.dialog() instanceof InAppPaymentDialog
                && TransferSteps.dialog().isShowing());
        TransferSteps.dialog().findViewById(R.id.in_app_ola_confirm_button).performClick();
        View otp = TransferSteps.shown(bank, IfscOtpFragment.class).requireView();
        AppHarness.waitUntil("remit otp", () -> server.lastOtp(phone) != null);
        TransferSteps.settle();
        return otp;
    }
}
