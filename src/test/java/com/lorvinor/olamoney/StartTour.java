package com.lorvinor.olamoney;

import android.app.Activity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command's walk (README): the app from its launcher against the wallet server
 * stand-in, printing each screen it reaches. Not part of the test suite (no "Test" in its name).
 */
@RunWith(RobolectricTestRunner.class)
public class StartTour {

    @BeforeClass
    public static void startServer() {
        AppHarness.server();
    }

    @Test
    public void walk() {
        Activity splash = AppHarness.launch().get();
        System.out.println("SCREEN " + AppHarness.describe(splash));
        Activity onBoarding = AppHarness.next("the phone-number screen");
        System.out.println("SCREEN " + AppHarness.describe(onBoarding));
    }
}
