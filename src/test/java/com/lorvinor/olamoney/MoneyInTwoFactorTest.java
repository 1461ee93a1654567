/*
 * Drives the two-factor screen the way a cabs host would. A debit of 15000 is started on the
 * shared wallet server, and the screen is opened with that transaction's id. An OTP is then typed
 * and submitted. The right OTP must close the screen with RESULT_OK and a success response and
 * take the debit from the balance. A wrong OTP must leave the screen open and the balance
 * unchanged.
 */
package com.lorvinor.olamoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.TwoFactorConstants;
import com.lorvinor.olamoneyrest.models.responses.TwoFactorUserResponse;
import com.lorvinor.olamoneyrest.models.UserDetails;
import com.lorvinor.olamoneyrest.utils.Utils;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import walletserver.MoneyInRoutes;
import walletserver.WalletServer;

/** The cabs host opens the two-factor screen for a payment its server started. */
@RunWith(RobolectricTestRunner.class)
public class MoneyInTwoFactorTest {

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
     * withState here returns the id of the debit it starts. That id goes into the intent, so the
     * screen acts on this debit.
     */
    private static Activity twoFactor(String phone) {
        Activity host = MoneyInSteps.home(phone);
        String txn = server.withState(st -> MoneyInRoutes.startTwoFactorDebit(st, phone, 15000, "cabs"));
        return AppHarness.open(Utils.get2faActivityIntent(host, new UserDetails(phone, "req-1", txn, 120000L)));
    }

    private static void enterOtp(Activity screen, String otp) {
        edit(screen.findViewById(R.id.otp_tv)).setText(otp);
        screen.findViewById(R.id.otp_progress_button).performClick();
    }

    /**
     * Depth-first search for the first EditText at or under view, so the OTP field may be a layout
     * around its input. It returns null when none is found, and enterOtp would then throw.
     */
    private static EditText edit(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = edit(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void rightOtpDebitsAndReportsSuccess() {
        Activity screen = twoFactor("9876510501");
        enterOtp(screen, server.lastOtp("9876510501"));
        AppHarness.waitUntil("closed", screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        TwoFactorUserResponse response = (TwoFactorUserResponse) shadowOf(screen).getResultIntent()
                .getSerializableExtra(TwoFactorConstants.OLA_MONEY_2FA_RESPONSE);
        assertEquals(TwoFactorConstants.SUCCESS_CODE, response.getTransactionStatus());
        // Starting at 50000, the debit of 15000 leaves 50000 - 15000 = 35000.
        assertEquals(35000, MoneyInSteps.cash(server, "9876510501"));
    }

    @Test
    public void wrongOtpStaysAndDebitsNothing() {
        Activity screen = twoFactor("9876510502");
        String otp = server.lastOtp("9876510502");
        // Swaps the first digit for one that must differ: 483921 becomes 183921, and 123456
        // becomes 223456.
        enterOtp(screen, otp.startsWith("1") ? "2" + otp.substring(1) : "1" + otp.substring(1));
        // The wrong OTP shares every digit after the first with the real one, so a request body
        // holding that tail shows the wrong OTP was submitted.
        AppHarness.waitUntil("answered", () -> server.requests().stream()
                .anyMatch(r -> r.path.equals("/olamoney/v3/validateAndDebit") && r.body.contains(otp.substring(1))));
        MoneyInSteps.settle(500);
        assertFalse(screen.isFinishing());
        assertEquals(50000, MoneyInSteps.cash(server, "9876510502"));
    }
}
