/*
 * Drives the app under Robolectric against one shared wallet server to check bill payments. The
 * path runs from login and home's Bill payments grid to a service and a biller, then a consumer
 * number, the bill, payment with or without an OTP, and the receipt. The private helpers chain in
 * that order: billPayments, then service, then billerInput. Each waits for its screen before it
 * returns the activity. Assertions read three sources: the fragments in the navigation host, the
 * text of views and dialogs, and the server's recorded requests and account balances in paise.
 */
package com.lorvinor.olamoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.activities.BBPSActivity;
import com.lorvinor.olamoneyrest.core.fragments.LowBalanceAlertDialogFragment;
import com.lorvinor.olamoneyrest.core.viewmodel.BBPSViewModel;
import com.lorvinor.olamoneyrest.customviews.CustomOtpTextView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

import walletserver.WalletServer;

/** A bill paid from home's Bill payments tile, through the BBPS screens. */
@RunWith(RobolectricTestRunner.class)
public class BillPaymentTest {

    /**
     * Fetched once for the whole class and shared by every test; runs are told apart by the phone
     * number each test logs in with.
     */
    private static WalletServer server;

    @BeforeClass
    public static void startServer() {
        server = AppHarness.server();
    }

    /**
     * The pay buttons animate for as long as they are shown; frames run only as the looper's
     * clock moves on, so waiting does not spin on them.
     */
    @Before
    public void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void reset() {
        // Runs after every test, failed ones included, so the next test begins from whatever the
        // harness resets.
        AppHarness.reset();
    }

    @Test
    public void gasBillIsFetchedFromHomeBillPayments() {
        // Row 0 of the gas billers is Indraprastha Gas, which gasBillerInput checks against the
        // screen title before returning.
        Activity bbps = gasBillerInput("9744400101", 0);
        enterConsumerNumber(bbps, "1000234567");
        AppHarness.waitUntil("bill", () -> AppHarness.describe(bbps).contains("Asha Rao"));
        assertTrue(shown(bbps).contains("BillDetailFragment"));
        String screen = AppHarness.describe(bbps);
        assertTrue(screen, screen.contains("IGL/2026/114520"));
        // ₹642.5 is 64250 paise, the same bill that the low-balance and after-payment tests use.
        assertTrue(screen, screen.contains("\u20b9642.5"));
        assertEquals("Gas bill", ((TextView) bbps.findViewById(R.id.bill_payment_text)).getText().toString());
        assertEquals("Operator: Indraprastha Gas", ((TextView) bbps.findViewById(R.id.bill_payment_sub_headerText)).getText().toString());
        assertTrue(requested("/mobile/v1/servicePayments/utility/fetchUtilityBill"));
    }

    @Test
    public void billWithinBalanceIsPaidAfterOtpAndShowsReceipt() {
        String phone = "9744400103";
        // Row 1 of the gas billers is Mahanagar Gas, per the title check in gasBillerInput.
        Activity bbps = gasBillerInput(phone, 1);
        enterConsumerNumber(bbps, "210000456789");
        AppHarness.waitUntil("bill", () -> AppHarness.describe(bbps).contains("Neha Kulkarni"));
        bbps.findViewById(R.id.confirm_n_pay).performClick();
        AppHarness.waitUntil("otp screen", () -> shown(bbps).contains("BBPSOtpFragment"));
        // waitForOtpSent returns only once the server holds a code and the success toast has
        // shown, so lastOtp reads a code that is already stored.
        enterOtp(bbps, server.lastOtp(waitForOtpSent(phone)));
        // The wallet covers the bill: the balance check passes, the bill is paid, the receipt shows.
        AppHarness.waitUntil("receipt", () -> shown(bbps).contains("ReceiptFragment"));
        // No low-balance dialog fragment is attached, because 38900 paise fits in the 50000 this
        // account starts with.
        assertNull(((FragmentActivity) bbps).getSupportFragmentManager().findFragmentByTag(LowBalanceAlertDialogFragment.TAG));
        // ₹389.0 is 38900 paise, so 50000 − 38900 leaves 11100 in the wallet.
        assertEquals(50000 - 38900, server.account(phone).cashPaise);
        String receipt = AppHarness.describe(bbps);
        assertTrue(receipt, receipt.contains("Gas payment of \u20b9389.0 done"));
        assertTrue(receipt, receipt.contains("Transaction ID OMTXN"));
        // The receipt's details are requested after the receipt screen shows, so the request is
        // waited for, not checked at once.
        AppHarness.waitUntil("receipt fetched", () -> requested("/mobile/v1/servicePayments/utility/billPaymentDetails"));

        // Download: storage allowed, the user picks a file, the server's invoice is saved in it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        bbps.findViewById(R.id.download_layout).performClick();
        // A one-slot array lets the lambda store the started intent, since a local that the lambda
        // assigns to would not be effectively final.
        ShadowActivity.IntentForResult[] picker = new ShadowActivity.IntentForResult[1];
        AppHarness.waitUntil("file picker", () -> (picker[0] = shadowOf(bbps).getNextStartedActivityForResult()) != null);
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker[0].intent.getAction());
        Uri file = Uri.parse("content://documents/OlaInvoice.pdf");
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerOutputStream(file, saved);
        // Answers the picker with the URI registered above, so whatever the app writes to that URI
        // lands in saved.
        shadowOf(bbps).receiveResult(picker[0].intent, Activity.RESULT_OK, new Intent().setData(file));
        // The saved bytes are read as text and matched on the invoice number's prefix.
        AppHarness.waitUntil("invoice saved", () -> saved.toString().contains("INV-OMTXN"));
    }

    @Test
    public void paymentTheBillerConfirmsLaterIsCheckedUntilDone() {
        String phone = "9744400106";
        Activity bbps = billerInput(phone, R.id.feature_water, "Delhi Jal Board", 0);
        enterConsumerNumber(bbps, "4400112233");
        AppHarness.waitUntil("bill", () -> AppHarness.describe(bbps).contains("Ramesh Gupta"));
        bbps.findViewById(R.id.confirm_n_pay).performClick();
        AppHarness.waitUntil("otp screen", () -> shown(bbps).contains("BBPSOtpFragment"));
        enterOtp(bbps, server.lastOtp(waitForOtpSent(phone)));
        // Debited but pending at the biller: the progress sheet checks the status until it is done.
        AppHarness.waitUntil("receipt", () -> shown(bbps).contains("ReceiptFragment"));
        // Two or more status requests show that the status was asked for again before the receipt
        // appeared.
        assertTrue(server.requests().stream()
                .filter(r -> r.path.equals("/olamoney/v2/servicePayments/getRechargeStatus")).count() >= 2);
        // 45575 paise is ₹455.75, debited even though the biller confirmed later.
        assertEquals(50000 - 45575, server.account(phone).cashPaise);
    }

    @Test
    public void billFetchedAfterAPaymentIsShownNotPaid() {
        String phone = "9744400111";
        Activity bbps = gasBillerInput(phone, 0);
        enterConsumerNumber(bbps, "1000234567");
        AppHarness.waitUntil("bill", () -> AppHarness.describe(bbps).contains("Asha Rao"));
        // Money came in after home showed the balance: the wallet covers the bill when it is paid.
        server.withState(st -> { st.accounts.get(phone).cashPaise = 100000; return null; });
        // Counted before the pay tap, so the final check measures only the payments made after
        // this point.
        long payments = payments();
        bbps.findViewById(R.id.confirm_n_pay).performClick();
        AppHarness.waitUntil("receipt", () -> shown(bbps).contains("ReceiptFragment"));
        // Back to the gas billers, then the other biller's bill.
        for (int i = 0; i < 5 && !shown(bbps).contains("GasFragmentK"); i++) {
            ((FragmentActivity) bbps).getOnBackPressedDispatcher().onBackPressed();
            // The condition is true at once, so this gives the harness's wait step between presses
            // and checks nothing.
            AppHarness.waitUntil("back", () -> true);
        }
        RecyclerView billers = bbps.findViewById(R.id.utility_bbps_merch_list);
        AppHarness.waitUntil("biller rows", () -> billers.getChildCount() > 1);
        // Row 1 is the second gas biller, whose account is Neha Kulkarni's.
        billers.getChildAt(1).performClick();
        AppHarness.waitUntil("input", () -> bbps.findViewById(R.id.operator_input_layout) != null);
        enterConsumerNumber(bbps, "210000456789");
        AppHarness.waitUntil("second bill", () -> shown(bbps).contains("BillDetailFragment")
                && AppHarness.describe(bbps).contains("Neha Kulkarni"));
        // Exactly one payment since the snapshot, so fetching the second bill did not also pay it.
        assertEquals(payments + 1, payments());
        // 100000 − 64250 = 35750: only the first bill, ₹642.5, was taken.
        assertEquals(100000 - 64250, server.account(phone).cashPaise);
    }

    @Test
    public void wrongPaymentOtpIsRefusedAndNothingIsPaid() {
        String phone = "9744400105";
        Activity bbps = gasBillerInput(phone, 1);
        enterConsumerNumber(bbps, "210000456789");
        AppHarness.waitUntil("bill", () -> AppHarness.describe(bbps).contains("Neha Kulkarni"));
        bbps.findViewById(R.id.confirm_n_pay).performClick();
        String otp = server.lastOtp(waitForOtpSent(phone));
        // Changes only the first digit: a leading "1" becomes "2" and any other digit becomes "1".
        // So "123456" is sent as "223456", and the code sent never matches.
        enterOtp(bbps, (otp.startsWith("1") ? "2" : "1") + otp.substring(1));
        AppHarness.waitUntil("otp refused", () -> AppHarness.describe(bbps).contains("Incorrect OTP"));
        assertTrue(shown(bbps).contains("BBPSOtpFragment"));
        // The balance is still the starting 50000 paise.
        assertEquals(50000, server.account(phone).cashPaise);
    }

    @Test
    public void billAboveBalanceGoesToLowBalanceInsteadOfOtp() {
        Activity bbps = gasBillerInput("9744400104", 0);
        enterConsumerNumber(bbps, "1000234567");
        AppHarness.waitUntil("bill", () -> AppHarness.describe(bbps).contains("Asha Rao"));
        bbps.findViewById(R.id.confirm_n_pay).performClick();
        // 64250 paise is above this account's 50000, so the pay tap attaches the low-balance
        // dialog fragment rather than opening the OTP screen.
        AppHarness.waitUntil("low balance", () -> ((FragmentActivity) bbps).getSupportFragmentManager()
                .findFragmentByTag(LowBalanceAlertDialogFragment.TAG) != null);
        assertFalse(shown(bbps).contains("BBPSOtpFragment"));
    }

    @Test
    public void consumerNumberOutsideTheBillersRuleOrUnknownStaysOnInput() {
        Activity bbps = gasBillerInput("9744400102", 0);
        // The biller's rule (10 digits) refuses it on screen; no bill is asked for.
        enterConsumerNumber(bbps, "12345");
        AppHarness.waitUntil("rule", () -> AppHarness.describe(bbps).contains("BP Number is the 10 digit number on your gas bill"));
        // Looks for the number as a quoted JSON string in any request body, skipping requests
        // without a body.
        assertFalse(server.requests().stream().anyMatch(r -> r.body != null && r.body.contains("\"12345\"")));
        // A number within the rule that the biller does not know: the server's message.
        enterConsumerNumber(bbps, "1000000001");
        // The server's refusal comes in a dialog, read through texts.
        AppHarness.waitUntil("error", () -> ShadowDialog.getLatestDialog() != null
                && texts(ShadowDialog.getLatestDialog()).contains("No account"));
        assertTrue(shown(bbps).contains("OperatorInputFragment"));
        assertFalse(shown(bbps).contains("BillDetailFragment"));
    }

    @Test
    public void postpaidBillIsPaidFromTheMobilePostpaidTile() {
        String phone = "9744400107";
        Activity bbps = service(phone, R.id.feature_mobile_bill);
        ((EditText) bbps.findViewById(R.id.enter_mobile_input)).setText("9845012345");
        // The operator field opens the search once the server's operators are in.
        BBPSViewModel model = new ViewModelProvider((FragmentActivity) bbps).get(BBPSViewModel.class);
        AppHarness.waitUntil("operators", () -> model.getMOperatorList() != null);
        bbps.findViewById(R.id.et_operator_input).performClick();
        AppHarness.waitUntil("operator list", () -> AppHarness.describe(bbps).contains("Jio Postpaid"));
        RecyclerView operators = bbps.findViewById(R.id.bbps_merch_list);
        AppHarness.waitUntil("operator rows", () -> operators.getChildCount() > 0);
        // The list shows Jio Postpaid, but row 0 is Airtel Postpaid, as the next wait checks.
        operators.getChildAt(0).performClick();
        AppHarness.waitUntil("operator chosen", () -> shown(bbps).contains("MobilePostpaidFragment")
                && "Airtel Postpaid".equals(((TextView) bbps.findViewById(R.id.et_operator_input)).getText().toString()));
        ((EditText) bbps.findViewById(R.id.et_enter_amount)).setText("450");
        bbps.findViewById(R.id.button_get_bill_details).performClick();
        // The charges sheet is a dialog that has a green confirm button; in this flow the receipt
        // follows its tap with no OTP step.
        AppHarness.waitUntil("charges", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.cta_btn_green) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.cta_btn_green).performClick();
        AppHarness.waitUntil("receipt", () -> shown(bbps).contains("ReceiptFragment"));
        assertTrue(AppHarness.describe(bbps).contains("Postpaid payment of \u20b9450.0 done"));
        // ₹450 is 45000 paise, leaving 5000.
        assertEquals(50000 - 45000, server.account(phone).cashPaise);
    }

    @Test
    public void amountBreakdownShowsTheBillAmountBesideAnotherAmountPaid() {
        Activity bbps = gasBillerInput("9744400108", 0);
        enterConsumerNumber(bbps, "1000234567");
        AppHarness.waitUntil("bill", () -> AppHarness.describe(bbps).contains("Asha Rao"));
        // Ticking the checkbox opens the sheet for paying a custom amount.
        bbps.findViewById(R.id.bill_check_box).performClick();
        AppHarness.waitUntil("amount sheet", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.bill_custom_amount_input) != null);
        Dialog amount = ShadowDialog.getLatestDialog();
        ((EditText) amount.findViewById(R.id.bill_custom_amount_input)).setText("200");
        amount.findViewById(R.id.bill_confirm_button).performClick();
        bbps.findViewById(R.id.bill_i_text).performClick();
        AppHarness.waitUntil("breakdown", () -> ShadowDialog.getLatestDialog().findViewById(R.id.bill_original_bill_amount) != null);
        String breakdown = texts(ShadowDialog.getLatestDialog());
        // texts ends every TextView's text with " | ", so each amount sits right before its label.
        // The custom 200 is shown beside the bill's 642.5.
        assertTrue(breakdown, breakdown.contains("\u20b9642.5 | Bill amount") && breakdown.contains("\u20b9200 | Total payable"));
    }

    @Test
    public void servicesScrolledIntoViewShowTheirOwnTiles() {
        // With every bill service the server knows, the grid's six rows are more than its height shows.
        String[] more = {"spBBPSFasTag", "spBBPSLpg", "spBBPSLifeInsurance", "spBBPSLoan", "spBBPSCableTV", "spBBPSCreditCard",
                "spBBPSEducation", "spBBPSHealth", "spBBPSMunicipalTax", "spBBPSMunicipalService", "spBBPSSubscription",
                "spBBPSInsurance", "spBBPSHospital"};
        // The live array inside the server's state, so adding to it changes the services that the
        // app is sent.
        JsonArray services = server.withState(st -> st.userConfig.getAsJsonArray("enabledServices"));
        // Appends the 13 extra service names.
        server.withState(st -> { for (String s : more) services.add(s); return null; });
        try {
            Activity home = billPayments("9744400109");
            GridView grid = home.findViewById(R.id.bbps_service_container);
            // Scrolled as a screen reader does (the grid takes no drags): the last row shows its own tiles.
            grid.performAccessibilityAction(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD, null);
            // Waits until the last adapter position is visible, that is, until the grid has
            // scrolled to its end.
            AppHarness.waitUntil("last row", () -> grid.getLastVisiblePosition() == grid.getCount() - 1);
            assertTrue(AppHarness.describe(home), HomeSteps.textView(home, "Hospital") != null);
        } finally {
            // In finally, so it runs even on failure. It removes the last entry 13 times, one
            // removal for each added name, which leaves the earlier entries as they were.
            server.withState(st -> { for (String s : more) services.remove(services.size() - 1); return null; });
        }
    }

    @Test
    public void receiptTheBillerHasNotSentIsReported() {
        String phone = "9744400110";
        // Set before login for this phone; the "Receipt not ready" dialog checked at the end is
        // how its effect shows.
        server.holdReceipts(phone);
        AppHarness.logIn(phone);
        // A FASTag top-up: the link, its biller, the vehicle and an amount, the charges confirmed.
        HomeSteps.openLink("olamoney://app/internal?landing_page=omh&secondary_page=bbps_fasttag");
        Activity next = AppHarness.next("bill payment");
        // Up to two more started activities are taken until a BBPSActivity comes; if none comes,
        // bbps is whatever came last.
        for (int i = 0; i < 2 && !(next instanceof BBPSActivity); i++) next = AppHarness.next("bill payment");
        // A final copy, because next is reassigned and the lambdas below need an effectively final
        // variable.
        Activity bbps = next;
        AppHarness.waitUntil("billers", () -> AppHarness.describe(bbps).contains("ICICI Bank FASTag"));
        RecyclerView billers = bbps.findViewById(R.id.utility_bbps_merch_list);
        AppHarness.waitUntil("biller rows", () -> billers.getChildCount() > 0);
        billers.getChildAt(0).performClick();
        AppHarness.waitUntil("input", () -> bbps.findViewById(R.id.operator_input_layout) != null);
        ((EditText) bbps.findViewById(R.id.et_enter_amount)).setText("120");
        enterConsumerNumber(bbps, "KA01AB1234");
        AppHarness.waitUntil("charges", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.cta_btn_green) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.cta_btn_green).performClick();
        enterOtp(bbps, server.lastOtp(waitForOtpSent(phone)));
        // Paid, but the receipt is not to be had yet: the screen says so.
        AppHarness.waitUntil("receipt error", () -> ShadowDialog.getLatestDialog() != null
                && texts(ShadowDialog.getLatestDialog()).contains("Receipt not ready"));
        assertTrue(shown(bbps).contains("ReceiptFragment"));
        // ₹120 is 12000 paise, debited even though the receipt could not be had.
        assertEquals(50000 - 12000, server.account(phone).cashPaise);
    }

    @Test
    public void mobilePrepaidTileOpensUnderAMobileRechargeTitle() {
        Activity bbps = service("9744400111", R.id.feature_mobile_prepaid);
        AppHarness.waitUntil("operator screen", () -> bbps.findViewById(R.id.utility_bbps_title) != null);
        assertEquals("Mobile recharge", ((TextView) bbps.findViewById(R.id.utility_bbps_title)).getText().toString());
    }

    /** The server sent the payment OTP and the app has its answer (the "OTP sent" toast shows). */
    static String waitForOtpSent(String phone) {
        // Both the stored code and the success toast must be present.
        AppHarness.waitUntil("otp sent", () -> AppHarness.server().lastOtp(phone) != null
                && ShadowToast.showedCustomToast(RuntimeEnvironment.getApplication().getString(R.string.otp_sent_successfully), R.id.toast_message));
        // Returns the phone so the call nests inside server.lastOtp(...).
        return phone;
    }

    /**
     * Sets the whole code on the custom OTP view in one step, then taps the progress button that
     * submits it.
     */
    static void enterOtp(Activity activity, String otp) {
        ((CustomOtpTextView) activity.findViewById(R.id.otp_tv)).setText(otp);
        activity.findViewById(R.id.otp_progress_button).performClick();
    }

    private static Activity gasBillerInput(String phone, int row) {
        // billerInput waits for "Indraprastha Gas" as the first biller's text, whatever the row
        // taken.
        Activity bbps = billerInput(phone, R.id.feature_gas, "Indraprastha Gas", row);
        assertEquals(row == 0 ? "For Indraprastha Gas" : "For Mahanagar Gas",
                ((TextView) bbps.findViewById(R.id.operator_bbps_title)).getText().toString());
        return bbps;
    }

    /** Home, Bill payments, a service, a biller of it by its row: its consumer number screen. */
    private static Activity billerInput(String phone, int service, String firstBiller, int row) {
        // The wait on the biller's name alone does not ensure the RecyclerView has rows to click,
        // hence the second wait. A row past the laid-out children gives null, and the click then
        // throws.
        Activity bbps = service(phone, service);
        AppHarness.waitUntil("billers", () -> AppHarness.describe(bbps).contains(firstBiller));
        RecyclerView billers = bbps.findViewById(R.id.utility_bbps_merch_list);
        AppHarness.waitUntil("biller rows", () -> billers.getChildCount() > 0);
        billers.getChildAt(row).performClick();
        AppHarness.waitUntil("input", () -> bbps.findViewById(R.id.operator_input_layout) != null);
        return bbps;
    }

    /** Home, Bill payments, a service: its first screen. */
    private static Activity service(String phone, int service) {
        Activity home = billPayments(phone);
        home.findViewById(service).performClick();
        Activity bbps = AppHarness.next("bill payment");
        // The service tile must start a BBPSActivity; any other activity fails here.
        assertTrue(bbps instanceof BBPSActivity);
        return bbps;
    }

    /** Home, then Bill payments: home with the services grid. */
    private static Activity billPayments(String phone) {
        AppHarness.logIn(phone);
        AppHarness.launch();
        Activity home = AppHarness.next("home");
        // ₹500.00 is the 50000 paise that the balance assertions start from.
        AppHarness.waitUntil("balance", () -> AppHarness.describe(home).contains("\u20b9500.00"));
        home.findViewById(R.id.bbps_dashboard_button).performClick();
        // feature_gas being present means the services grid is on screen.
        AppHarness.waitUntil("services", () -> home.findViewById(R.id.feature_gas) != null);
        return home;
    }

    private static void enterConsumerNumber(Activity bbps, String number) {
        // The consumer number goes into the first EditText found inside the input layout. If there
        // is none, firstEdit returns null and setText throws.
        firstEdit(bbps.findViewById(R.id.operator_input_layout)).setText(number);
        bbps.findViewById(R.id.proceed_pay_button).performClick();
    }

    private static long payments() {
        // Matched by suffix, so the count takes in payUtilityBill requests under any path prefix.
        return server.requests().stream().filter(r -> r.path.endsWith("/utility/payUtilityBill")).count();
    }

    private static boolean requested(String path) {
        // Unlike payments, this needs the exact path.
        return server.requests().stream().anyMatch(r -> r.path.equals(path));
    }

    /** The screens of the navigation graph now shown. */
    static String shown(Activity activity) {
        // Reads the navigation host's child fragments; each simple name is followed by a space, so
        // callers match by substring.
        Fragment host = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        StringBuilder out = new StringBuilder();
        for (Fragment f : host.getChildFragmentManager().getFragments()) {
            out.append(f.getClass().getSimpleName()).append(' ');
        }
        return out.toString();
    }

    static String texts(Dialog dialog) {
        StringBuilder out = new StringBuilder();
        // Starts from the window's decor view, so the dialog's title, body and button texts are
        // all included.
        collect(dialog.getWindow().getDecorView(), out);
        return out.toString();
    }

    /**
     * Walks the tree depth-first in child order. EditText is a TextView too, so typed text is
     * included.
     */
    private static void collect(View view, StringBuilder out) {
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append(" | ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * Returns the first EditText in depth-first order, or null when the tree has none.
     */
    static EditText firstEdit(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText e = firstEdit(((ViewGroup) view).getChildAt(i));
                if (e != null) {
                    return e;
                }
            }
        }
        return null;
    }
}
