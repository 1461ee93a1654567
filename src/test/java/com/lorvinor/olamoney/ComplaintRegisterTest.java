package com.lorvinor.olamoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.activities.OlaMoneyActivity;
import com.lorvinor.olamoneyrest.core.activities.TransactionComplaintActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import walletserver.Ledger;
import walletserver.ServerState;
import walletserver.WalletServer;

/**
 * J23: register a complaint on a bill payment, from its details in the history. The job runs to
 * the OTP that the server sends: register_complaint_nav has no OTP screen to go on to, since the
 * first commit holds no fragment that takes the OTP and calls RegisterComplaintViewModel.registerComplaint.
 */
@RunWith(RobolectricTestRunner.class)
public class ComplaintRegisterTest {

    private static final String OTP = "/mobile/v1/servicePayments/utility/generateOTP";
    private static final String BILL = "Electricity bill";

    private static WalletServer server;

    @BeforeClass
    public static void startServer() {
        server = AppHarness.server();
    }

    @After
    public void reset() {
        AppHarness.reset();
    }

    /** A BBPS bill the user paid from the wallet, the given time ago. */
    private static void paidABill(String phone, Duration ago) {
        AppHarness.logIn(phone);
        server.withState(st -> {
            ServerState.Account a = st.accounts.get(phone);
            a.cashPaise -= 64000;
            Ledger.Entry e = Ledger.of(st).record(st, a, "debit", 64000, "bill", BILL, "Paid to Lorvin Power");
            e.bbps = true;
            e.uniqueBillId = "UB4412";
            e.operatorId = "LPWR00000MAH01";
            e.createdAt -= ago.toMillis();
            return null;
        });
    }

    /** Home, history, the bill's details, its complaint button. */
    private static Activity disputeTheBill(String phone) {
        HomeSteps.allowPhoneState();
        AppHarness.launch();
        Activity home = AppHarness.next("home");
        HomeSteps.tap(home, "Transaction history");
        Activity history = AppHarness.next("history");
        HomeSteps.tap(history, BILL);
        Activity detail = AppHarness.next("detail");
        HomeSteps.waitFor(detail, "Paid to Lorvin Power");
        detail.findViewById(R.id.bbps_dispute_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return detail;
    }

    private static Activity complaintForm(String phone) {
        paidABill(phone, Duration.ofDays(1));
        Activity detail = disputeTheBill(phone);
        Activity form;
        try {
            form = AppHarness.next("complaint form");
            // Home, started again over the home already open, may come first.
            if (form instanceof OlaMoneyActivity) {
                form = AppHarness.next("complaint form");
            }
        } catch (AssertionError e) {
            throw new AssertionError(AppHarness.describe(detail) + " / " + ShadowDialog.getLatestDialog(), e);
        }
        assertTrue(form.getClass().getName(), form instanceof TransactionComplaintActivity);
        Activity shown = form;
        AppHarness.waitUntil("dispositions", () -> "Select One Option".equals(text(shown, R.id.disposition_text)));
        return shown;
    }

    private static String text(Activity a, int id) {
        EditText view = a.findViewById(id);
        return view == null ? null : String.valueOf(view.getText());
    }

    private static long otpRequests() {
        return server.requests().stream().filter(r -> r.path.equals(OTP)).count();
    }

    /** Taps the disposition field, then the row of the sheet that it opens. */
    private static void chooseDisposition(Activity form, String disposition) {
        form.findViewById(R.id.disposition_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.operator_list);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView row = list.getChildAt(i).findViewById(R.id.text);
            if (disposition.contentEquals(row.getText())) {
                list.getChildAt(i).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no " + disposition + " in the sheet");
    }

    private static void register(Activity form, String description) {
        ((EditText) form.findViewById(R.id.complaint_desc)).setText(description);
        form.findViewById(R.id.register_complaint_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String lastComplaintOtpPhone() {
        return server.withState(st -> st.outbox.stream()
                .filter(m -> m.text.contains("register your complaint"))
                .reduce((x, y) -> y).map(m -> m.phone).orElse(null));
    }

    private static CharSequence error(Activity form, int layout) {
        return ((TextInputLayout) form.findViewById(layout)).getError();
    }

    @Test
    public void complaintOnABillPaymentAsksForTheOtp() {
        String phone = "9788800101";
        Activity form = complaintForm(phone);
        chooseDisposition(form, "Amount deducted multiple times");
        register(form, "Paid twice for one bill");
        AppHarness.waitUntil("complaint OTP", () -> phone.equals(lastComplaintOtpPhone()));
    }

    @Test
    public void anEmptyDescriptionOrNoDispositionIsRefused() {
        Activity form = complaintForm("9788800102");
        long sent = otpRequests();
        register(form, "");
        assertNotNull(error(form, R.id.complaint_desc_layout));
        assertNotNull(error(form, R.id.disposition_layout));
        chooseDisposition(form, "Double payment updated");
        assertNull(error(form, R.id.disposition_layout));
        register(form, "");
        assertNotNull(error(form, R.id.complaint_desc_layout));
        assertNull(error(form, R.id.disposition_layout));
        assertEquals(sent, otpRequests());
    }

    @Test
    public void aPaymentWithinTheComplaintWindowCannotBeDisputedYet() {
        String phone = "9788800103";
        paidABill(phone, Duration.ofHours(2));
        Activity detail = disputeTheBill(phone);
        TextView header = ShadowDialog.getLatestDialog().findViewById(R.id.header);
        assertEquals("Too early for a complaint", String.valueOf(header.getText()));
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            assertNotEquals(TransactionComplaintActivity.class.getName(), started.getComponent().getClassName());
        }
        assertTrue(AppHarness.describe(detail).contains("OMTransactionDetailFragment"));
    }
}
