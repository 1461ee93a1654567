/*
 * Drives the personal-loan pitch page under Robolectric against one WalletServer shared by the
 * whole class. openPitchPage resolves the link to DeeplinkActivity, then walks through splash and
 * home to PLPitchPageActivity, where each test taps Get started. nextKyc drains the application's
 * queue of started activities until it finds the KYC journey, and the blocked test checks that the
 * same queue holds no KYC start. journeyCalls counts the server's recorded initiateJourney
 * requests, so a test can wait until its tap has reached the server. Each test logs in with its
 * own number, and AppHarness.reset runs after each test.
 */
package com.lorvinor.olamoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.lorvinor.olamoney.activities.DeeplinkActivity;
import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.activities.KYCActivity;
import com.lorvinor.olamoneyrest.core.activities.PLPitchPageActivity;
import com.lorvinor.olamoneyrest.core.widgets.ProgressButton;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.Map;

import walletserver.WalletServer;

/** The personal-loan pitch page, opened by its link through the start, on to the KYC web journey. */
@RunWith(RobolectricTestRunner.class)
public class LoanPersonalTest {

    private static final String LINK = "olamoney://app/internal?landing_page=omh&secondary_page=personal-loan";

    /**
     * Set once in startServer and read by every test, through journeyCalls and the journey URL
     * check.
     */
    private static WalletServer server;

    @BeforeClass
    public static void startServer() {
        server = AppHarness.server();
    }

    @Before
    public void pauseAnimations() {
        // Pauses the choreographer so frame callbacks do not run on their own while the tests idle
        // the looper.
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void reset() {
        AppHarness.reset();
    }

    /** The link as another app sends it, then splash, home and the pitch page with its texts. */
    static Activity openPitchPage() {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(LINK));
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        // Checks that the link resolves to DeeplinkActivity, as it would for another app, before
        // the test starts anything.
        assertEquals(DeeplinkActivity.class.getName(), target.activityInfo.name);
        HomeSteps.allowPhoneState();
        // Makes the intent explicit so that AppHarness.open starts the resolved activity directly.
        view.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        AppHarness.open(view);
        AppHarness.next("splash");
        AppHarness.next("home");
        Activity pitch = AppHarness.next("pitch page");
        // Other activities may appear between home and the pitch page, so this allows up to two
        // more steps, three in all, before the assertion fails with a description of the page.
        for (int i = 0; i < 2 && !(pitch instanceof PLPitchPageActivity); i++) {
            pitch = AppHarness.next("pitch page");
        }
        assertTrue(AppHarness.describe(pitch), pitch instanceof PLPitchPageActivity);
        HomeSteps.waitFor(pitch, "Get up to \u20b92 lakh in easy EMIs");
        return pitch;
    }

    private static long journeyCalls() {
        // Counts across all recorded requests, not just new ones, so callers compare the count
        // with a value they took earlier.
        return server.requests().stream().filter(r -> r.path().endsWith("/afm/initiateJourney")).count();
    }

    /** The KYC journey the app starts next, passing over a home started again before it. */
    private static Intent nextKyc() {
        // A one-element array so the lambda, which can only capture effectively final locals, can
        // hand the found intent back.
        Intent[] kyc = new Intent[1];
        AppHarness.waitUntil("KYC journey", () -> {
            // Each call removes one intent from the queue, so non-KYC starts such as a restarted
            // home are consumed and skipped, and waitUntil polls again once the queue is empty.
            for (Intent started; (started = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication())
                    .getNextStartedActivity()) != null; ) {
                if (KYCActivity.class.getName().equals(started.getComponent().getClassName())) {
                    kyc[0] = started;
                    return true;
                }
            }
            return false;
        });
        return kyc[0];
    }

    @Test
    @SuppressWarnings("unchecked")
    public void getStartedOpensTheLoanJourneyAndAgainResumesIt() {
        AppHarness.logIn("9777700001");
        Activity pitch = openPitchPage();
        String page = AppHarness.describe(pitch);
        assertTrue(page, page.contains("Allow permissions") && page.contains("Who can apply?"));
        HomeSteps.tap(pitch, "Get started");
        Intent kyc = nextKyc();
        // The params extra is cast to a map without a check, which is why the method suppresses
        // unchecked warnings.
        Map<String, String> journey = (Map<String, String>) kyc.getSerializableExtra("params");
        assertEquals(server.baseUrl() + "/afm/web/personal-loan", kyc.getStringExtra("url"));
        // Consent is expected to be true when the box is left as the page shows it.
        assertEquals("true", journey.get("whatsAppConsent"));
        Activity web = AppHarness.open(kyc);
        assertTrue(AppHarness.describe(web), web instanceof KYCActivity);

        // Back on the pitch page, without WhatsApp updates: the same application goes on.
        pitch.findViewById(R.id.cbWhatsApp).performClick();
        HomeSteps.tap(pitch, "Get started");
        Map<String, String> again = (Map<String, String>) nextKyc().getSerializableExtra("params");
        // The second tap must reuse the first journey's id while sending the new consent value of
        // false.
        assertEquals(journey.get("journeyId"), again.get("journeyId"));
        assertEquals("false", again.get("whatsAppConsent"));
    }

    @Test
    public void blockedWalletIsRefusedAndStaysOnThePitchPage() {
        AppHarness.logIn("9777700002");
        Activity pitch = openPitchPage();
        // The block is set only after the page has loaded, so only the Get started request sees
        // it.
        server.setSoftBlockState("9777700002", "kyc_pending");
        long before = journeyCalls();
        ProgressButton getStarted = pitch.findViewById(R.id.btnGetStarted);
        HomeSteps.tap(pitch, "Get started");
        // Waits first for the request and then for the button's progress to end, so the reply has
        // been handled before the started-activity queue is checked.
        AppHarness.waitUntil("journey asked", () -> journeyCalls() > before);
        AppHarness.waitUntil("progress stopped", () -> !getStarted.inProgressState());
        for (Intent started; (started = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity()) != null; ) {
            // Drains every activity started so far and fails if any of them is the KYC journey.
            assertNotEquals(KYCActivity.class.getName(), started.getComponent().getClassName());
        }
        assertTrue(!pitch.isFinishing());
    }
}
