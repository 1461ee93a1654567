/*
 * Tests the monthly limit on payments to wallet users, through settings and the test server.
 * openLimitForm opens the limits screen, waits for its getLimit request, opens the set-limits
 * form, enters 5 payments and 2000, taps save and waits for the OTP step. One test sends the
 * issued OTP and expects the server to hold 5 and 2000; another sends a different OTP and expects
 * the old limit. A third types an amount beyond the Int range and expects no setLimit request. The
 * last fails a getLimit while the screen is stopped and expects another getLimit once it resumes.
 */
package com.lorvinor.olamoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.lorvinor.olamoney.activities.PaymentLimitActivity;
import com.lorvinor.olamoney.fragments.PaymentLimitFragment;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import walletserver.AccountSettingsRoutes;
import walletserver.Router;
import walletserver.WalletServer;

/** Set a monthly limit for payments to wallet users, confirmed by OTP. */
@RunWith(RobolectricTestRunner.class)
public class AccountPaymentLimitTest {

    private static WalletServer server;

    @BeforeClass
    public static void startServer() {
        server = AppHarness.server();
    }

    @After
    public void reset() {
        AppHarness.reset();
    }

    private static Activity openLimitForm(String phone) {
        Activity accounts = AccountSettingsTest.openSettings(phone);
        accounts.findViewById(R.id.payment_limit_setting).performClick();
        Activity limits = AppHarness.next("payment limits");
        assertTrue(limits instanceof PaymentLimitActivity);
        // Waits for the screen to ask for the limits before tapping the user-limit row.
        AppHarness.waitUntil("limits", () -> requested("/olamoney/v1/user/global/getLimit"));
        limits.findViewById(R.id.user_limit).performClick();
        AppHarness.waitUntil("limit form", () -> AppHarness.describe(limits).contains("SetPaymentLimitsFragment"));
        ((EditText) limits.findViewById(R.id.monthly_transaction)).setText("5");
        ((EditText) limits.findViewById(R.id.max_amount)).setText("2000");
        limits.findViewById(R.id.set_limits_btn).performClick();
        AppHarness.waitUntil("OTP screen", () -> AppHarness.describe(limits).contains("PaymentLimitOtpFragment"));
        return limits;
    }

    @Test
    public void limitIsSavedAfterOtp() {
        String phone = "9876550001";
        Activity limits = openLimitForm(phone);
        ((EditText) limits.findViewById(R.id.otp_number_input)).setText(server.lastOtp(phone));
        // The field above holds the OTP the server issued for this phone, read through lastOtp.
        limits.findViewById(R.id.otp_continue_button).performClick();
        AppHarness.waitUntil("back on the list", () -> AppHarness.describe(limits).contains("PaymentLimitFragment")
                && !AppHarness.describe(limits).contains("PaymentLimitOtpFragment"));
        // At least two reads are expected: one when the screen opened and one after the limit was
        // saved.
        AppHarness.waitUntil("limits read again", () -> server.requests().stream()
                .filter(r -> r.path.equals("/olamoney/v1/user/global/getLimit")).count() >= 2);
        assertEquals("{\"transactionCount\":5,\"transactionAmount\":2000}", peerLimit(phone));
    }

    /** An amount past the int range is typed without a crash; Save refuses it on the form and sends nothing. */
    @Test
    public void aVeryLargeAmountIsRefusedOnTheForm() {
        Activity accounts = AccountSettingsTest.openSettings("9876550003");
        accounts.findViewById(R.id.payment_limit_setting).performClick();
        Activity limits = AppHarness.next("payment limits");
        AppHarness.waitUntil("limits", () -> requested("/olamoney/v1/user/global/getLimit"));
        limits.findViewById(R.id.user_limit).performClick();
        AppHarness.waitUntil("limit form", () -> AppHarness.describe(limits).contains("SetPaymentLimitsFragment"));
        ((EditText) limits.findViewById(R.id.max_amount)).setText("5000000000");
        // 5000000000 is above Int's largest value, 2147483647, yet the button stays enabled, so
        // any refusal comes from what Save does.
        assertTrue(limits.findViewById(R.id.set_limits_btn).isEnabled());
        // Baseline; skip(sent) below looks only at requests made after the tap.
        int sent = server.requests().size();
        limits.findViewById(R.id.set_limits_btn).performClick();
        // One second of main-looper time lets any request or screen change caused by the tap
        // happen.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertFalse(server.requests().stream().skip(sent).anyMatch(r -> r.path.equals("/olamoney/v1/user/global/setLimit")));
        assertTrue(AppHarness.describe(limits).contains("SetPaymentLimitsFragment"));
    }

    @Test
    public void wrongOtpKeepsTheOldLimit() {
        String phone = "9876550002";
        Activity limits = openLimitForm(phone);
        // The code typed below cannot match this one: it is 222222 when the server issued 111111,
        // and 111111 otherwise.
        String otp = server.lastOtp(phone);
        ((EditText) limits.findViewById(R.id.otp_number_input)).setText(otp.equals("111111") ? "222222" : "111111");
        limits.findViewById(R.id.otp_continue_button).performClick();
        AppHarness.waitUntil("answer", () -> requested("/olamoney/v1/user/global/validateLimit"));
        // Three seconds of main-looper time allow for any delayed move away from the OTP step.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(AppHarness.describe(limits).contains("PaymentLimitOtpFragment"));
        // Both values are -1, as before the form was sent, not the 5 and 2000 that were entered.
        assertEquals("{\"transactionCount\":-1,\"transactionAmount\":-1}", peerLimit(phone));
    }

    /** Limits that fail to load while the app is in the background are asked for again when it comes back. */
    @Test
    public void limitsThatFailInTheBackgroundAreAskedAgainOnReturn() {
        String path = "/olamoney/v1/user/global/getLimit";
        // The real handler is kept so the finally block can put it back, and later tests then get
        // normal limits.
        Router.Handler real = server.routes().find("POST", path);
        // Released once the screen is in the background. The handler below waits on it for up to
        // 30 seconds, then fails every limits request with a 503.
        CountDownLatch away = new CountDownLatch(1);
        // The server can't answer the limits until the app is in the background, then fails.
        server.routes().add("POST", path, (req, st) -> {
            try {
                away.await(30, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            throw new Router.HttpError(Router.Reply.error(503, "unavailable", "Not available", "Try again later."));
        });
        ActivityController<PaymentLimitActivity> limits;
        try {
            AccountSettingsTest.openSettings("9876550004").findViewById(R.id.payment_limit_setting).performClick();
            AppHarness.waitUntil("payment limits", () -> HomeSteps.peekStarted() != null);
            // The activity is built from the started intent with a controller rather than through
            // the harness, so the test can drive its lifecycle.
            limits = Robolectric.buildActivity(PaymentLimitActivity.class,
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
            // Pausing, stopping and saving state put the screen in the background before the latch
            // opens, so the failure arrives while the screen is stopped.
            limits.pause().stop().saveInstanceState(new Bundle());
            away.countDown();
            Fragment list = limits.get().getSupportFragmentManager().findFragmentByTag(PaymentLimitFragment.TAG);
            // The list fragment's "updated" argument set to true is taken as the sign that the
            // failed load was handled.
            AppHarness.waitUntil("failure", () -> list.getArguments() != null && list.getArguments().getBoolean("updated"));
        } finally {
            // Releases the latch again in case the try block threw first; a second countDown has
            // no effect.
            away.countDown();
            server.routes().add("POST", path, real);
        }
        // Requests so far; the wait below needs a larger count, so only a request made after
        // resuming passes it.
        long asked = server.requests().stream().filter(r -> r.path.equals(path)).count();
        limits.restart().resume();
        AppHarness.waitUntil("limits asked again", () -> server.requests().stream()
                .filter(r -> r.path.equals(path)).count() > asked);
    }

    /** The limit on payments to wallet users that the server holds for the phone. */
    private static String peerLimit(String phone) {
        // toString gives the compact JSON text that the tests compare.
        return server.withState(st -> AccountSettingsRoutes.paymentLimits(st, phone)).get("peerPaymentLimit").toString();
    }

    static boolean requested(String path) {
        return server.requests().stream().anyMatch(r -> r.path.equals(path));
    }
}
