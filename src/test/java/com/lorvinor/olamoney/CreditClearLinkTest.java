package com.lorvinor.olamoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.activities.OMPostpaidActivity;
import com.lorvinor.olamoneyrest.models.enums.DeviceLockStatus;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import walletserver.PostpaidRoutes;
import walletserver.WalletServer;

/** The clear_pp link opens the postpaid clear-dues flow straight away. */
@RunWith(RobolectricTestRunner.class)
public class CreditClearLinkTest {

    private static WalletServer server;

    @BeforeClass
    public static void startServer() {
        server = AppHarness.server();
    }

    @After
    public void reset() {
        AppHarness.reset();
    }

    @Test
    public void clearLinkPaysTheDuesFromTheWallet() {
        String phone = "9764400001";
        AppHarness.logIn(phone);
        // The app lock is off, as the app records it on a phone without a secure lock: a link that
        // names no screen otherwise puts the lock on home, which hides the postpaid sheets.
        SessionInfo.getInstance(RuntimeEnvironment.getApplication()).saveLockStatus(DeviceLockStatus.UNLOCKED);
        server.withState(st -> {
            PostpaidRoutes.openCredit(st, phone, 100000, 12000);
            return null;
        });
        HomeSteps.openLink("olamoney://app/internal?landing_page=clear_pp&source=sms");
        Activity postpaid = AppHarness.next("postpaid clear dues");
        assertTrue(AppHarness.describe(postpaid), postpaid instanceof OMPostpaidActivity);
        String payNow = postpaid.getString(R.string.text_pay_now_simple);
        AppHarness.waitUntil("pay sheet", () -> CreditDashboardTest.sheet().contains(payNow));
        CreditDashboardTest.shown().findViewById(R.id.cta_btn_green).performClick();
        String cleared = postpaid.getString(R.string.om_dues_cleared);
        AppHarness.waitUntil("dues cleared", () -> CreditDashboardTest.sheet().contains(cleared));
        assertEquals(0, (long) server.withState(st -> PostpaidRoutes.dues(st, phone)));
        assertEquals(38000, server.account(phone).cashPaise);
    }
}
