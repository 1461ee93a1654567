/*
 * Runs phone-and-OTP login and sign-up from a cold launch under Robolectric against a shared
 * WalletServer. enterPhone launches the app, types a number on the onboarding screen and waits
 * until LoginOtpFragment appears, and enterOtp fills in the code and submits it. The tests take
 * real codes from the server with lastOtp and check where each case ends: home for known numbers,
 * the sign-up form for new ones, an error for a wrong code, and a restarted countdown after
 * resend. askMedia and the mail-link test call the onboarding web view's shadowed clients directly
 * instead of loading pages. AppHarness.reset clears state after each test.
 */
package com.lorvinor.olamoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.PermissionRequest;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.lorvinor.olamoney.activities.OnBoardingActivity;
import com.lorvinor.olamoney.widget.CustomOtpTextView;
import com.lorvinor.olamoneyrest.core.activities.OlaMoneyActivity;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import walletserver.WalletServer;

/** Log in or sign up with phone and OTP, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class LoginOtpTest {

    private static WalletServer server;

    @BeforeClass
    public static void startServer() {
        server = AppHarness.server();
    }

    @After
    public void reset() {
        AppHarness.reset();
    }

    /** Splash without a session, the phone screen, the OTP screen; answers the onboarding activity. */
    static Activity enterPhone(String phone) {
        // Starts without a logged-in session, so the first screen after splash is expected to be
        // onboarding.
        AppHarness.launch();
        Activity onboarding = AppHarness.next("onboarding");
        assertTrue(onboarding instanceof OnBoardingActivity);
        ((EditText) onboarding.findViewById(R.id.edit_text_phone)).setText(phone);
        onboarding.findViewById(R.id.enter_number_progress_button).performClick();
        // Waits on the fragment name in the screen description, because the OTP step replaces a
        // fragment inside the same activity.
        AppHarness.waitUntil("OTP screen", () -> AppHarness.describe(onboarding).contains("LoginOtpFragment"));
        return onboarding;
    }

    static void enterOtp(Activity onboarding, String otp) {
        ((CustomOtpTextView) onboarding.findViewById(R.id.otp_tv)).setText(otp);
        onboarding.findViewById(R.id.otp_progress_button).performClick();
    }

    @Test
    public void knownNumberLogsInAndOpensHome() {
        String phone = "9876510001";
        // The balance is given in paise: 12500 shows on home as ₹125.00.
        server.addAccount(phone, "Ravi", 12500);
        Activity onboarding = enterPhone(phone);
        enterOtp(onboarding, server.lastOtp(phone));
        Activity home = AppHarness.next("home");
        assertTrue(home instanceof OlaMoneyActivity);
        AppHarness.waitUntil("balance", () -> AppHarness.describe(home).contains("\u20b9125.00"));
        // Confirms that the session singleton now holds the number that was typed.
        assertEquals(phone, OMSessionInfo.getInstance().getPhoneNumber());
    }

    @Test
    public void newNumberSignsUpAndOpensHome() {
        String phone = "9876510002";
        Activity onboarding = enterPhone(phone);
        enterOtp(onboarding, server.lastOtp(phone));
        // The number has no account, so a correct OTP leads to the sign-up form instead of home.
        AppHarness.waitUntil("sign-up", () -> AppHarness.describe(onboarding).contains("SignUpFragment"));
        ViewGroup fields = onboarding.findViewById(R.id.input_field_linear_layout);
        // The form is expected to hold exactly two fields, the name first and the email second, as
        // filled in below.
        assertEquals(2, fields.getChildCount());
        ((TextInputLayout) fields.getChildAt(0)).getEditText().setText("Nila Rao");
        ((TextInputLayout) fields.getChildAt(1)).getEditText().setText("nila@example.org");
        onboarding.findViewById(R.id.new_account_progress_button).performClick();
        assertTrue(AppHarness.next("home") instanceof OlaMoneyActivity);
        // Reads the name from the server's account record, proving the sign-up request carried it.
        assertEquals("Nila Rao", server.account(phone).name);
    }

    @Test
    public void wrongOtpShowsErrorThenRightOtpLogsIn() {
        String phone = "9876510003";
        server.addAccount(phone, "Meera", 100);
        Activity onboarding = enterPhone(phone);
        String otp = server.lastOtp(phone);
        // Chooses a code that always differs from the real one: if the real OTP is 111111 it sends
        // 222222, and otherwise it sends 111111.
        enterOtp(onboarding, otp.equals("111111") ? "222222" : "111111");
        AppHarness.waitUntil("error", () -> AppHarness.describe(onboarding).contains("Incorrect OTP"));
        // After the error the user is still on the OTP fragment, so the right code can be entered
        // on the same screen.
        assertTrue(AppHarness.describe(onboarding).contains("LoginOtpFragment"));
        enterOtp(onboarding, otp);
        assertTrue(AppHarness.next("home") instanceof OlaMoneyActivity);
    }

    @Test
    public void resendSendsNewOtpAndRestartsCountdown() {
        String phone = "9876510004";
        server.addAccount(phone, "Kiran", 100);
        Activity onboarding = enterPhone(phone);
        String first = server.lastOtp(phone);
        // The outbox size before resending, used as the baseline for detecting the new message.
        int sent = server.outbox().size();
        // Advances the main looper by 16 seconds of virtual time so the resend countdown runs out
        // and the link becomes enabled.
        ShadowLooper.idleMainLooper(16, TimeUnit.SECONDS);
        TextView resend = onboarding.findViewById(R.id.otp_resend);
        assertTrue(resend.isEnabled());
        resend.performClick();
        AppHarness.waitUntil("new OTP", () -> server.outbox().size() > sent);
        // The countdown text is recognised by its " s" suffix, and the link is disabled again
        // while it runs.
        AppHarness.waitUntil("countdown again", () -> resend.getText().toString().contains(" s"));
        assertFalse(resend.isEnabled());
        enterOtp(onboarding, server.lastOtp(phone));
        assertTrue(AppHarness.next("home") instanceof OlaMoneyActivity);
    }

    /**
     * A page in the phone screen's web view asks for camera and microphone, with the app's
     * permissions granted; answers each answer given to the request.
     */
    private static List<String> askMedia(String origin) {
        AppHarness.launch();
        Activity onboarding = AppHarness.next("onboarding");
        // Grants camera and storage permissions but not audio recording, so the outcome rests on
        // the page origin handled by the web view's client.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Collects each grant or deny call, so a test can detect a request that was answered twice
        // or not at all.
        List<String> answers = new ArrayList<>();
        PermissionRequest request = new PermissionRequest() {
            @Override
            public Uri getOrigin() {
                return Uri.parse(origin);
            }

            @Override
            public String[] getResources() {
                return new String[]{RESOURCE_VIDEO_CAPTURE, RESOURCE_AUDIO_CAPTURE};
            }

            @Override
            public void grant(String[] resources) {
                // Records how many resources were granted in one call: both requested resources
                // give "granted 2".
                answers.add("granted " + resources.length);
            }

            @Override
            public void deny() {
                answers.add("denied");
            }
        };
        WebView webView = onboarding.findViewById(R.id.webView);
        // Hands the request straight to the web view's chrome client, as WebView would when a page
        // asks for media.
        shadowOf(webView).getWebChromeClient().onPermissionRequest(request);
        return answers;
    }

    @Test
    public void webPageOfAnotherSiteIsDeniedCamera() {
        // A page from another origin is expected to get a single denial.
        assertEquals(List.of("denied"), askMedia("https://pages.example.org"));
    }

    @Test
    public void walletPageIsGrantedCameraAndMicrophoneOnce() {
        // The wallet's own origin is expected to get one grant covering both video and audio.
        assertEquals(List.of("granted 2"), askMedia("https://wallet.example"));
    }

    /** A mail link on a page in the phone screen's web view. */
    @Test
    public void mailLinkInWebViewKeepsPhoneScreen() {
        AppHarness.launch();
        Activity onboarding = AppHarness.next("onboarding");
        WebView webView = onboarding.findViewById(R.id.webView);
        // A true result means the web view does not load the mailto link itself, and the
        // phone-number fragment must still be showing afterwards.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "mailto:help@wallet.example"));
        assertTrue(AppHarness.describe(onboarding).contains("PhoneNumberFragment"));
    }
}
