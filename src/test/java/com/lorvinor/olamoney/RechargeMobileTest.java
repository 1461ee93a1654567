package com.lorvinor.olamoney;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.activities.CircleUtilityActivity;
import com.lorvinor.olamoneyrest.core.fragments.ContactSelectionFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import walletserver.WalletServer;

/** J14: a mobile recharge started from home's Mobile prepaid tile. */
@RunWith(RobolectricTestRunner.class)
public class RechargeMobileTest {

    private static WalletServer server;

    @BeforeClass
    public static void startServer() {
        server = AppHarness.server();
    }

    /** Frames run only as the looper's clock moves on, so animated buttons do not spin waits. */
    @Before
    public void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void reset() {
        AppHarness.reset();
    }

    @Test
    public void mobilePrepaidOpensNumberEntryThenRechargeScreen() {
        AppHarness.logIn("9876511201");
        AppHarness.launch();
        Activity home = AppHarness.next("home");
        AppHarness.waitUntil("balance", () -> AppHarness.describe(home).contains("\u20b9500.00"));
        home.findViewById(R.id.feature_recharge_mobile).performClick();
        Activity recharge = AppHarness.next("recharge");
        assertTrue(recharge instanceof CircleUtilityActivity);
        AppHarness.waitUntil("number entry", () -> ((FragmentActivity) recharge).getSupportFragmentManager()
                .findFragmentByTag(ContactSelectionFragment.TAG) != null);
        EditText number = recharge.findViewById(R.id.phone_number);
        number.setText("9876543210");
        number.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        AppHarness.waitUntil("recharge screen", () -> AppHarness.describe(recharge).contains("MobileFragment"));
        assertTrue(AppHarness.describe(recharge).contains("98765 43210"));
        // The server finds the number's operator and circle from its number series.
        AppHarness.waitUntil("operator and circle", () -> AppHarness.describe(recharge).contains("Karnataka"));
        assertTrue(server.requests().stream().anyMatch(r -> r.path.equals("/mobile/getOperatorCircle")));
    }
}
