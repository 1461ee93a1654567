/*
 * Tests the manage-beneficiaries flow that starts from account settings, against the shared wallet
 * server. One test adds a bank beneficiary, confirms it with the OTP the server recorded for the
 * phone, and then opens its limits. The other rebuilds the activity while the add screen is
 * showing and checks that back still closes it. Both reach settings through the TransferSteps
 * helpers and check screens with AppHarness.describe and TransferSteps.shown. AppHarness.reset
 * runs after each test.
 */
package com.lorvinor.olamoney;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.lorvinor.olamoney.activities.ManageBeneficiaryActivity;
import com.lorvinor.olamoney.fragments.AddBeneficiaryFragment;
import com.lorvinor.olamoney.fragments.SetLimitsFragment;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import walletserver.WalletServer;

/** Manage beneficiaries from the account settings. */
@RunWith(RobolectricTestRunner.class)
public class BeneficiaryManageTest {

    /**
     * Shared by every test in the class; the OTP is read from it.
     */
    private static WalletServer server;

    @BeforeClass
    public static void startServer() {
        // Starts the server once for the JVM and points the app at it before any test runs.
        server = AppHarness.server();
    }

    @After
    public void reset() {
        // Drops the app singletons and calls in flight, so the next test starts with no session.
        AppHarness.reset();
    }

    /** The screen made again (the phone turned) on the add screen: back still closes it. */
    @Test
    public void backWorksAfterTheScreenIsMadeAgain() {
        Activity home = TransferSteps.home("9722250002");
        Activity accounts = TransferSteps.tapHome(home, R.id.account_button, "settings");
        TransferSteps.view(accounts, R.id.manage_beneficiary_setting).performClick();
        // The started intent is caught here instead of through AppHarness.next, because next
        // returns only the activity, and the controller is needed for recreate().
        Intent[] started = new Intent[1];
        AppHarness.waitUntil("beneficiaries", () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity()) != null);
        ActivityController<ManageBeneficiaryActivity> manage =
                Robolectric.buildActivity(ManageBeneficiaryActivity.class, started[0]).setup();
        // The add screen must be showing before the rebuild, so that the test really covers back
        // from that screen.
        TransferSteps.shown(manage.get(), AddBeneficiaryFragment.class);
        // recreate() destroys and rebuilds the activity as a configuration change does, and
        // manage.get() then returns the new instance.
        manage.recreate();
        // Lets the rebuilt activity restore its fragments before back is pressed.
        TransferSteps.settle();
        manage.get().getOnBackPressedDispatcher().onBackPressed();
        // Back on the rebuilt add screen should finish the activity, not leave it on an empty
        // screen.
        assertTrue(manage.get().isFinishing());
    }

    /** Settings, Manage beneficiaries, a bank account verified by OTP: it is listed, and its limits open. */
    @Test
    public void addsABankBeneficiaryVerifiedByOtp() {
        Activity home = TransferSteps.home("9722250001");
        Activity accounts = TransferSteps.tapHome(home, R.id.account_button, "settings");
        TransferSteps.view(accounts, R.id.manage_beneficiary_setting).performClick();
        TransferSteps.settle();
        // With no beneficiaries yet, this is the first screen the settings tap starts.
        Activity manage = AppHarness.next("beneficiaries");
        // With none yet, the add screen opens first, on a bank account.
        TransferSteps.shown(manage, AddBeneficiaryFragment.class);
        ((EditText) TransferSteps.view(manage, R.id.bank_account_number_edit)).setText("998877665544");
        ((EditText) manage.findViewById(R.id.bank_confirm_account_number_edit)).setText("998877665544");
        ((EditText) manage.findViewById(R.id.account_holder_name_edit)).setText("Meera Iyer");
        ((EditText) manage.findViewById(R.id.ifsc_edit)).setText("SBIN0005678");
        // The entered fields are left to settle before the add tap, so the button acts on all four
        // values.
        TransferSteps.settle();
        manage.findViewById(R.id.add_beneficiary_btn).performClick();
        // The add request makes the server send an OTP for the account's phone; the test waits
        // until the server has one recorded.
        AppHarness.waitUntil("beneficiary otp", () -> server.lastOtp("9722250001") != null);
        TransferSteps.settle();
        ((EditText) TransferSteps.view(manage, R.id.otp_number_input)).setText(server.lastOtp("9722250001"));
        manage.findViewById(R.id.otp_continue_button).performClick();
        // Either the account number or the holder's name in the list counts as the new row being
        // shown.
        AppHarness.waitUntil("listed", () -> AppHarness.describe(manage).contains("998877665544")
                || AppHarness.describe(manage).contains("Meera Iyer"));
        // After a verified add, the list screen replaces the add screen.
        assertTrue(AppHarness.describe(manage).contains("BeneficiaryListFragment"));
        // The first tap on the new row's Set limits opens them.
        TransferSteps.view(manage, R.id.set_limit_btn).performClick();
        // The first Set limits button found is the new row's, since it is the only beneficiary.
        TransferSteps.shown(manage, SetLimitsFragment.class);
    }
}
