package com.lorvinor.olamoney;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.lorvinor.olamoney.activities.OnBoardingActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import walletserver.WalletServer;

/** J02: the launcher routes by session, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class SplashStartTest {

    private static WalletServer server;

    @BeforeClass
    public static void startServer() {
        server = AppHarness.server();
    }

    @Before
    public void reset() {
        server.setForceLogout(false);
    }

    @Test
    public void withoutTokenOpensPhoneNumberScreen() {
        AppHarness.launch();
        Activity next = AppHarness.next("onboarding");
        assertTrue(next instanceof OnBoardingActivity);
        assertTrue(AppHarness.describe(next).contains("PhoneNumberFragment"));
    }
}
