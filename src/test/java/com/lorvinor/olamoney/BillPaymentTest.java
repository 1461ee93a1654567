package com.lorvinor.olamoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.activities.BBPSActivity;
import com.lorvinor.olamoneyrest.core.fragments.LowBalanceAlertDialogFragment;
import com.lorvinor.olamoneyrest.customviews.CustomOtpTextView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import walletserver.WalletServer;

/** J15: a bill paid from home's Bill payments tile, through the BBPS screens. */
@RunWith(RobolectricTestRunner.class)
public class BillPaymentTest {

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
        AppHarness.reset();
    }

    @Test
    public void gasBillIsFetchedFromHomeBillPayments() {
        Activity bbps = gasBillerInput("9876511101", 0);
        enterConsumerNumber(bbps, "1000234567");
        AppHarness.waitUntil("bill", () -> AppHarness.describe(bbps).contains("Asha Rao"));
        assertTrue(shown(bbps).contains("BillDetailFragment"));
        String screen = AppHarness.describe(bbps);
        assertTrue(screen, screen.contains("IGL/2026/114520"));
        assertTrue(screen, screen.contains("\u20b9642.5"));
        assertTrue(requested("/mobile/v1/servicePayments/utility/fetchUtilityBill"));
    }

    @Test
    public void billWithinBalanceAsksForPaymentOtpAndChecksIt() {
        String phone = "9876511103";
        Activity bbps = gasBillerInput(phone, 1);
        enterConsumerNumber(bbps, "210000456789");
        AppHarness.waitUntil("bill", () -> AppHarness.describe(bbps).contains("Neha Kulkarni"));
        bbps.findViewById(R.id.confirm_n_pay).performClick();
        AppHarness.waitUntil("otp screen", () -> shown(bbps).contains("BBPSOtpFragment"));
        AppHarness.waitUntil("otp sent", () -> server.lastOtp(phone) != null);
        ((CustomOtpTextView) bbps.findViewById(R.id.otp_tv)).setText(server.lastOtp(phone));
        bbps.findViewById(R.id.otp_progress_button).performClick();
        AppHarness.waitUntil("otp checked", () -> requested("/ofs/otp/v1/otp/validate/"));
    }

    @Test
    public void billAboveBalanceGoesToLowBalanceInsteadOfOtp() {
        Activity bbps = gasBillerInput("9876511104", 0);
        enterConsumerNumber(bbps, "1000234567");
        AppHarness.waitUntil("bill", () -> AppHarness.describe(bbps).contains("Asha Rao"));
        bbps.findViewById(R.id.confirm_n_pay).performClick();
        AppHarness.waitUntil("low balance", () -> ((FragmentActivity) bbps).getSupportFragmentManager()
                .findFragmentByTag(LowBalanceAlertDialogFragment.TAG) != null);
        assertFalse(shown(bbps).contains("BBPSOtpFragment"));
    }

    @Test
    public void unknownConsumerNumberStaysOnInputWithServerMessage() {
        Activity bbps = gasBillerInput("9876511102", 0);
        enterConsumerNumber(bbps, "1000000001");
        AppHarness.waitUntil("error", () -> ShadowDialog.getLatestDialog() != null
                && texts(ShadowDialog.getLatestDialog()).contains("No account"));
        assertTrue(shown(bbps).contains("OperatorInputFragment"));
        assertFalse(shown(bbps).contains("BillDetailFragment"));
    }

    /** Home, Bill payments, Gas, a gas biller by its row: its consumer number screen. */
    private static Activity gasBillerInput(String phone, int row) {
        AppHarness.logIn(phone);
        AppHarness.launch();
        Activity home = AppHarness.next("home");
        AppHarness.waitUntil("balance", () -> AppHarness.describe(home).contains("\u20b9500.00"));
        home.findViewById(R.id.bbps_dashboard_button).performClick();
        AppHarness.waitUntil("services", () -> home.findViewById(R.id.feature_gas) != null);
        home.findViewById(R.id.feature_gas).performClick();
        Activity bbps = AppHarness.next("bill payment");
        assertTrue(bbps instanceof BBPSActivity);
        AppHarness.waitUntil("gas billers", () -> AppHarness.describe(bbps).contains("Indraprastha Gas"));
        RecyclerView billers = bbps.findViewById(R.id.utility_bbps_merch_list);
        AppHarness.waitUntil("biller rows", () -> billers.getChildCount() > 0);
        billers.getChildAt(row).performClick();
        AppHarness.waitUntil("input", () -> bbps.findViewById(R.id.operator_input_layout) != null);
        assertEquals(row == 0 ? "For Indraprastha Gas" : "For Mahanagar Gas",
                ((TextView) bbps.findViewById(R.id.operator_bbps_title)).getText().toString());
        return bbps;
    }

    private static void enterConsumerNumber(Activity bbps, String number) {
        firstEdit(bbps.findViewById(R.id.operator_input_layout)).setText(number);
        bbps.findViewById(R.id.proceed_pay_button).performClick();
    }

    private static boolean requested(String path) {
        return server.requests().stream().anyMatch(r -> r.path.equals(path));
    }

    /** The screens of the navigation graph now shown. */
    static String shown(Activity activity) {
        Fragment host = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        StringBuilder out = new StringBuilder();
        for (Fragment f : host.getChildFragmentManager().getFragments()) {
            out.append(f.getClass().getSimpleName()).append(' ');
        }
        return out.toString();
    }

    static String texts(Dialog dialog) {
        StringBuilder out = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), out);
        return out.toString();
    }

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
