/*
 * Drives the change-password screen against the test server. changePasswordScreen signs in, seeds
 * the server with the user's current password, opens settings, posts the start event and waits for
 * the change fragment. submit fills the three fields, taps done and runs the main looper. One test
 * checks that a change reaches the server, ends the old session and, after the dialog, returns to
 * splash; the other checks refusals made on the phone and by the server.
 */
package com.lorvinor.olamoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.lorvinor.olamoney.activities.SplashActivity;
import com.lorvinor.olamoney.events.ChangePasswordInitiateEvent;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import de.greenrobot.event.EventBus;
import walletserver.AccountSettingsRoutes;
import walletserver.WalletServer;

/**
 * Change the password on the settings screen. Nothing in the app posts
 * ChangePasswordInitiateEvent, so the test posts it as a caller would; AccountsActivity handles it.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountPasswordTest {

    /**
     * Server path of a password change; changeRequests counts the requests made to it.
     */
    private static final String CHANGE = "/olamoney/v3/users/changePassword";

    private static WalletServer server;

    @BeforeClass
    public static void startServer() {
        server = AppHarness.server();
    }

    @After
    public void reset() {
        AppHarness.reset();
    }

    /** Settings opened from home for a user who set this password earlier, then the change screen. */
    private static Activity changePasswordScreen(String phone, String password) {
        AppHarness.logIn(phone);
        server.withState(st -> {
            AccountSettingsRoutes.setPassword(st, phone, password);
            // withState returns the lambda's value, so a lambda run only for its effect returns
            // null.
            return null;
        });
        Activity accounts = AccountSettingsTest.openSettings(phone);
        EventBus.getDefault().post(new ChangePasswordInitiateEvent());
        AppHarness.waitUntil("change password", () -> AppHarness.describe(accounts).contains("ChangePasswordFragment"));
        return accounts;
    }

    private static void submit(Activity screen, String current, String next, String confirm) {
        ((EditText) screen.findViewById(R.id.current_password_text)).setText(current);
        ((EditText) screen.findViewById(R.id.new_password_text)).setText(next);
        ((EditText) screen.findViewById(R.id.confirm_password_text)).setText(confirm);
        screen.findViewById(R.id.done_button).performClick();
        // Idling runs posted main-thread work, so checks done on the phone show before the next
        // line; server answers must still be waited for.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static long changeRequests() {
        return server.requests().stream().filter(r -> r.path.equals(CHANGE)).count();
    }

    private static CharSequence error(Activity screen, int layout) {
        return ((TextInputLayout) screen.findViewById(layout)).getError();
    }

    @Test
    public void changedPasswordIsTheServersAndTheUserIsLoggedOut() {
        String phone = "9788800001";
        Activity screen = changePasswordScreen(phone, "ride2work");
        submit(screen, "ride2work", "cab4home", "cab4home");
        // The token is read before logout clears it, so the server's view of this token can be
        // checked.
        String token = OMSessionInfo.getInstance().getAccessToken();
        AppHarness.waitUntil("changed", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("cab4home", server.withState(st -> AccountSettingsRoutes.password(st, phone)));
        // The server has no account for the old token, so it ended that session.
        assertNull(server.withState(st -> st.accountForToken(token)));
        dialog.findViewById(com.lorvinor.olamoneyrest.R.id.positive_button).performClick();
        AppHarness.waitUntil("logged out", () -> TextUtils.isEmpty(OMSessionInfo.getInstance().getAccessToken()));
        assertTrue(AppHarness.next("splash again") instanceof SplashActivity);
    }

    @Test
    public void refusedPasswordsAreShownOnTheirFields() {
        String phone = "9788800002";
        Activity screen = changePasswordScreen(phone, "ride2work");
        // Baseline count, so only requests from the submissions below are compared.
        long sent = changeRequests();
        // The rules (letter and digit) refuse it on the phone: nothing is sent.
        submit(screen, "ride2work", "cabhome", "cabhome");
        assertNotNull(error(screen, R.id.new_password_layout));
        // The confirmation is missing one letter of the new password.
        submit(screen, "ride2work", "cab4home", "cab4hom");
        assertNotNull(error(screen, R.id.confirm_password_layout));
        // Neither refused submission sent a change request.
        assertEquals(sent, changeRequests());
        // A wrong current password is refused by the server.
        submit(screen, "ride2wrk", "cab4home", "cab4home");
        AppHarness.waitUntil("refused", () -> error(screen, R.id.current_password_layout) != null);
        // The current-password field shows the app's own incorrect-password text.
        assertEquals(screen.getString(R.string.incorrect_current_password), error(screen, R.id.current_password_layout).toString());
        // The error that the first submission put on the new-password field is gone after this
        // valid one.
        assertNull(error(screen, R.id.new_password_layout));
        // The refused request left the server's password as it was seeded.
        assertEquals("ride2work", server.withState(st -> AccountSettingsRoutes.password(st, phone)));
        assertTrue(AppHarness.describe(screen).contains("ChangePasswordFragment"));
    }
}
