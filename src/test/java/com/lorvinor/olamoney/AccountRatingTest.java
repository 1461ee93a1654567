/*
 * Tests the rating screen that follows a successful payment. paymentSucceeded does what a payment
 * screen does: it asks the client for P2P feedback trigger details, hands the answer to
 * Utils.handleRatingLaunch, then searches the started intents for a RatingActivity and opens it.
 * The tests tap an option in the sheet the screen opens with. They check the feedback the server
 * stored, whether the screen finishes, whether a later payment asks again, and the support mail
 * intent.
 */
package com.lorvinor.olamoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.lorvinor.olamoney.activities.RatingActivity;
import com.lorvinor.olamoney.fragments.RateOptionDialogFragment;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.models.enums.FeedbackTriggerEnum;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.RatingDetailResponse;
import com.lorvinor.olamoneyrest.utils.Utils;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import walletserver.CreditRoutes;
import walletserver.WalletServer;

/** After a successful payment the app asks for a rating; a "meh" rating picks what to improve. */
@RunWith(RobolectricTestRunner.class)
public class AccountRatingTest {

    private static WalletServer server;

    private OlaMoneyCallback mPaymentScreen;
    /**
     * Set by the callback; paymentSucceeded waits for it to become non-null.
     */
    private RatingDetailResponse mAnswer;

    @BeforeClass
    public static void startServer() {
        server = AppHarness.server();
    }

    @After
    public void reset() {
        AppHarness.reset();
    }

    private static Activity home(String phone) {
        AppHarness.logIn(phone);
        AppHarness.launch();
        return AppHarness.next("home");
    }

    /** What a payment screen does once its payment succeeded: ask the server, launch what it says; the rating screen or null. */
    private Activity paymentSucceeded(Activity home) {
        // Cleared first so the wait below cannot pass on an earlier call's answer, as would happen
        // in the test that calls this twice.
        mAnswer = null;
        // The client holds its callbacks weakly, as a payment screen that is one stays alive.
        mPaymentScreen = new OlaMoneyCallback() {
            @Override
            public void onSuccess(OlaResponse response) {
                mAnswer = (RatingDetailResponse) response.data;
                Utils.handleRatingLaunch(home, true, mAnswer);
            }

            // A failed request leaves mAnswer null, so the wait below is never satisfied.
            @Override
            public void onFailure(OlaResponse response) {
            }
        };
        OlaClient.getInstance(home).getFeedbackTriggerDetails(FeedbackTriggerEnum.P2P, mPaymentScreen);
        AppHarness.waitUntil("rating answer", () -> mAnswer != null);
        // Takes started intents until one is for RatingActivity. Intents before it are used up,
        // and null is returned when none is found.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (next.getComponent().getClassName().equals(RatingActivity.class.getName())) {
                return AppHarness.open(next);
            }
        }
        return null;
    }

    /** The rating options sheet the screen opens with. */
    private static View options(Activity rating) {
        // The sheet is found under its class's simple name as tag; requireView throws if it has no
        // view yet.
        return ((FragmentActivity) rating).getSupportFragmentManager()
                .findFragmentByTag(RateOptionDialogFragment.class.getSimpleName()).requireView();
    }

    /** The feedback that the server stored for the phone, oldest first. */
    private static List<JsonObject> stored(String phone) {
        return server.withState(st -> CreditRoutes.feedbackGiven(st, phone));
    }

    @Test
    public void mehRatingIsStoredWithTheChosenImprovementAndNotAskedAgain() {
        Activity home = home("9876570001");
        Activity rating = paymentSucceeded(home);
        options(rating).findViewById(R.id.ok_button).performClick();
        AppHarness.waitUntil("improvements", () -> AppHarness.describe(rating).contains("OKRatingFragment"));
        ViewGroup list = rating.findViewById(R.id.improvement_list);
        // There are three improvement options; the second row, child 1, is stored below as option
        // 2.
        assertEquals(3, list.getChildCount());
        list.getChildAt(1).performClick();
        AppHarness.waitUntil("feedback stored", () -> stored("9876570001").size() == 1);
        assertTrue(rating.isFinishing());
        // The OK choice is stored as rating 5, together with the picked option and the event that
        // picked it.
        assertEquals("{\"rating\":5,\"improvementOptions\":[2],\"uiEvents\":[\"improvement_selected\"]}",
                stored("9876570001").get(0).toString());
        // The feedback just stored means the second payment starts no rating screen.
        assertNull("the next payment does not ask again", paymentSucceeded(home));
    }

    @Test
    public void laterIsStoredAndClosesTheScreen() {
        Activity rating = paymentSucceeded(home("9876570002"));
        options(rating).findViewById(R.id.later_button).performClick();
        AppHarness.waitUntil("later stored", () -> stored("9876570002").size() == 1);
        // Choosing later stores a record whose first UI event is "later".
        assertEquals("later", stored("9876570002").get(0).getAsJsonArray("uiEvents").get(0).getAsString());
        assertTrue(rating.isFinishing());
    }

    @Test
    public void sadRatingWritesToSupport() {
        Activity rating = paymentSucceeded(home("9876570003"));
        options(rating).findViewById(R.id.sad_button).performClick();
        AppHarness.waitUntil("sad dialog", () -> AppHarness.describe(rating).contains("SadRatingDialogFragment"));
        ((FragmentActivity) rating).getSupportFragmentManager().findFragmentByTag("SadRatingDialogFragment")
                .requireView().findViewById(R.id.write_to_us_button).performClick();
        Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Write to us starts a SENDTO intent to the support address.
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@wallet.example", mail.getDataString());
        // A mail app takes SENDTO on mailto: links.
        ComponentName mailApp = new ComponentName("org.example.mail", "org.example.mail.Compose");
        IntentFilter mailto = new IntentFilter(Intent.ACTION_SENDTO);
        mailto.addCategory(Intent.CATEGORY_DEFAULT);
        mailto.addDataScheme("mailto");
        // A mail activity is registered with that filter so that resolution has one to find.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(mailApp);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(mailApp, mailto);
        // Resolving to that activity shows the intent has the action, category and scheme that a
        // mail app accepts.
        assertEquals(mailApp, mail.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()));
    }
}
