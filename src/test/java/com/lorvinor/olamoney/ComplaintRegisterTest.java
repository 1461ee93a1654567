/*
 * Checks that a complaint is registered against a BBPS bill payment, by driving the app through
 * Robolectric against a shared wallet server. paidABill writes the payment straight into the
 * server's state, with its time set back by a given duration. disputeTheBill then goes home, opens
 * the history and the bill's detail, and taps dispute. complaintForm joins both and returns the
 * complaint form, on which chooseDisposition, register and submitOtp act in that order. Results
 * are read from form errors, dialogs, the server's outbox and requests, and the complaint list
 * fetched over HTTP.
 */
package com.lorvinor.olamoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.activities.OlaMoneyActivity;
import com.lorvinor.olamoneyrest.core.activities.TransactionComplaintActivity;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import walletserver.Ledger;
import walletserver.ServerState;
import walletserver.WalletServer;

/**
 * Register a complaint on a bill payment, from its details in the history: disposition and
 * description, then the OTP that the server sends.
 */
@RunWith(RobolectricTestRunner.class)
public class ComplaintRegisterTest {

    /**
     * Path of the OTP request; otpRequests counts requests to it to show whether validation
     * stopped an OTP from being asked for.
     */
    private static final String OTP = "/mobile/v1/servicePayments/utility/generateOTP";
    private static final String BILL = "Electricity bill";

    private static WalletServer server;

    @BeforeClass
    public static void startServer() {
        // Fetched once and shared by every test in the class.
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
            // 64000 paise (₹640) leaves the account and is recorded as one debit ledger entry. The
            // entry's fields are what the detail screen and the complaint use.
            a.cashPaise -= 64000;
            Ledger.Entry e = Ledger.of(st).record(st, a, "debit", 64000, "bill", BILL, "Paid to Lorvin Power");
            e.bbps = true;
            e.uniqueBillId = "UB4412";
            e.operatorId = "LPWR00000MAH01";
            // Moves the payment back by ago. One day lets a complaint through, while two hours
            // meets the "Too early" dialog.
            e.createdAt -= ago.toMillis();
            return null;
        });
    }

    /** Home, the wallet's details and their history link, the bill's details, its complaint button. */
    private static Activity disputeTheBill(String phone) {
        HomeSteps.allowPhoneState();
        AppHarness.launch();
        Activity home = AppHarness.next("home");
        Activity history = HomeSteps.openHistory(home);
        HomeSteps.tap(history, BILL);
        Activity detail = AppHarness.next("detail");
        HomeSteps.waitFor(detail, "Paid to Lorvin Power");
        detail.findViewById(R.id.bbps_dispute_button).performClick();
        // Runs the main looper's pending tasks, so the tap's result, a new activity or a dialog,
        // is in place when this returns.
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
            // Rethrows with the detail screen's description and the latest dialog, to show where
            // the flow stopped.
            throw new AssertionError(AppHarness.describe(detail) + " / " + ShadowDialog.getLatestDialog(), e);
        }
        assertTrue(form.getClass().getName(), form instanceof TransactionComplaintActivity);
        // A final copy for the lambda, since form is reassigned above.
        Activity shown = form;
        AppHarness.waitUntil("dispositions", () -> "Select One Option".equals(text(shown, R.id.disposition_text)));
        return shown;
    }

    private static String text(Activity a, int id) {
        EditText view = a.findViewById(id);
        // Null when the view is absent, so the wait simply keeps polling.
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
        // Measures and lays the sheet's list out at 1000 by 4000 pixels so that it creates child
        // rows to read and click.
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
        // Reached when no row's text equals the disposition.
        throw new AssertionError("no " + disposition + " in the sheet");
    }

    private static void register(Activity form, String description) {
        ((EditText) form.findViewById(R.id.complaint_desc)).setText(description);
        form.findViewById(R.id.register_complaint_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last complaint OTP sent to the phone, or null. */
    private static String complaintOtp(String phone) {
        // reduce keeps the last matching message, so an OTP sent again replaces the earlier one;
        // with no match it yields null.
        return server.withState(st -> st.outbox.stream()
                .filter(m -> m.phone.equals(phone) && m.text.contains("register your complaint"))
                .reduce((x, y) -> y).map(m -> m.otp).orElse(null));
    }

    /** Waits for the OTP screen, then types the OTP and taps Register. */
    private static void submitOtp(Activity form, String otp) {
        AppHarness.waitUntil("OTP screen", () -> form.findViewById(R.id.otp_number_input) != null);
        ((EditText) form.findViewById(R.id.otp_number_input)).setText(otp);
        form.findViewById(R.id.otp_continue_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The complaints that the server holds for the logged-in account. */
    private static JsonArray complaintsOnServer() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl()
                + "/olamoney/v1/bbps/complaint/complaintSuggestions").openConnection();
        // The app's current session token is sent, so the list is the logged-in account's.
        c.setRequestProperty("Authorization", "Bearer " + OMSessionInfo.getInstance().getAccessToken());
        try (InputStream in = c.getInputStream()) {
            // Reads the whole body as UTF-8 and returns its "response" array.
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonArray("response");
        }
    }

    private static CharSequence error(Activity form, int layout) {
        // Null when the layout shows no error.
        return ((TextInputLayout) form.findViewById(layout)).getError();
    }

    @Test
    public void complaintOnABillPaymentIsRegisteredWithItsOtp() throws Exception {
        String phone = "9788850101";
        Activity form = complaintForm(phone);
        chooseDisposition(form, "Amount deducted multiple times");
        register(form, "Paid twice for one bill");
        AppHarness.waitUntil("complaint OTP", () -> complaintOtp(phone) != null);
        submitOtp(form, complaintOtp(phone));
        AppHarness.waitUntil("registered", form::isFinishing);
        JsonArray held = complaintsOnServer();
        // Exactly one complaint is held, and it carries the seeded bill's uniqueBillId.
        assertEquals(1, held.size());
        JsonObject complaint = held.get(0).getAsJsonObject();
        assertEquals("UB4412", complaint.get("uniqueBillId").getAsString());
        assertEquals("Amount deducted multiple times", complaint.get("transactionHeader").getAsString());
        // The toast's complaint ID must be the one the server assigned.
        assertEquals("Complaint ID: " + complaint.get("complaintId").getAsString(), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noDescriptionNoDispositionOrAWrongOtpIsRefused() throws Exception {
        String phone = "9788850102";
        Activity form = complaintForm(phone);
        long sent = otpRequests();
        register(form, "");
        // With both fields empty, both fields show an error.
        assertNotNull(error(form, R.id.complaint_desc_layout));
        assertNotNull(error(form, R.id.disposition_layout));
        chooseDisposition(form, "Double payment updated");
        // Picking a disposition clears its error at once, but the empty description is still
        // refused.
        assertNull(error(form, R.id.disposition_layout));
        register(form, "");
        assertNotNull(error(form, R.id.complaint_desc_layout));
        assertNull(error(form, R.id.disposition_layout));
        // No OTP was asked for while the form was invalid.
        assertEquals(sent, otpRequests());
        register(form, "Paid twice for one bill");
        AppHarness.waitUntil("complaint OTP", () -> complaintOtp(phone) != null);
        // "000000" is sent unless that is the real code, in which case "111111" is sent, so the
        // code never matches.
        submitOtp(form, complaintOtp(phone).equals("000000") ? "111111" : "000000");
        AppHarness.waitUntil("refusal", () -> ShadowDialog.getLatestDialog().findViewById(R.id.message_container) != null);
        ViewGroup refusal = ShadowDialog.getLatestDialog().findViewById(R.id.message_container);
        // The first child of the message container holds the refusal text.
        assertEquals("The OTP you entered is incorrect.", String.valueOf(((TextView) refusal.getChildAt(0)).getText()));
        assertFalse(form.isFinishing());
        assertNotNull(form.findViewById(R.id.otp_number_input));
        // A wrong OTP leaves the form on the OTP screen, with nothing registered.
        assertEquals(0, complaintsOnServer().size());
    }

    @Test
    public void aPaymentWithinTheComplaintWindowCannotBeDisputedYet() {
        String phone = "9788800103";
        // Two hours ago is inside the window, so the dispute tap brings up the "Too early" dialog.
        paidABill(phone, Duration.ofHours(2));
        Activity detail = disputeTheBill(phone);
        TextView header = ShadowDialog.getLatestDialog().findViewById(R.id.header);
        assertEquals("Too early for a complaint", String.valueOf(header.getText()));
        // Drains every started-activity intent and checks that none of them is the complaint form.
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            assertNotEquals(TransactionComplaintActivity.class.getName(), started.getComponent().getClassName());
        }
        assertTrue(AppHarness.describe(detail).contains("OMTransactionDetailFragment"));
    }
}
