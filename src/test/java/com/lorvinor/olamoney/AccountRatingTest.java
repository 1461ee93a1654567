package com.lorvinor.olamoney;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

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

import walletserver.WalletServer;

/** J25: after a successful payment the app asks for a rating; a "meh" rating picks what to improve. */
@RunWith(RobolectricTestRunner.class)
public class AccountRatingTest {

    private static WalletServer server;

    private OlaMoneyCallback mPaymentScreen;

    @BeforeClass
    public static void startServer() {
        server = AppHarness.server();
    }

    @After
    public void reset() {
        AppHarness.reset();
    }

    /** What a payment screen does once its payment succeeded: ask the server, then launch. */
    private Activity paymentSucceeded(String phone) {
        AppHarness.logIn(phone);
        AppHarness.launch();
        Activity home = AppHarness.next("home");
        // The client holds its callbacks weakly, as a payment screen that is one stays alive.
        mPaymentScreen = new OlaMoneyCallback() {
            @Override
            public void onSuccess(OlaResponse response) {
                Utils.handleRatingLaunch(home, true, (RatingDetailResponse) response.data);
            }

            @Override
            public void onFailure(OlaResponse response) {
            }
        };
        OlaClient.getInstance(home).getFeedbackTriggerDetails(FeedbackTriggerEnum.P2P, mPaymentScreen);
        Intent[] started = new Intent[1];
        AppHarness.waitUntil("rating", () -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent().getClassName().equals(RatingActivity.class.getName())) {
                started[0] = next;
            }
            return started[0] != null;
        });
        return AppHarness.open(started[0]);
    }

    /** The rating options sheet the screen opens with. */
    private static View options(Activity rating) {
        return ((FragmentActivity) rating).getSupportFragmentManager()
                .findFragmentByTag(RateOptionDialogFragment.class.getSimpleName()).requireView();
    }

    private static long feedbackPosts() {
        return server.requests().stream().filter(r -> r.path.equals("/userfeedback/v1/user/feedback")).count();
    }

    @Test
    public void mehRatingSendsTheChosenImprovement() {
        long before = feedbackPosts();
        Activity rating = paymentSucceeded("9876570001");
        options(rating).findViewById(R.id.ok_button).performClick();
        AppHarness.waitUntil("improvements", () -> AppHarness.describe(rating).contains("OKRatingFragment"));
        ViewGroup list = rating.findViewById(R.id.improvement_list);
        assertTrue(list.getChildCount() == 3);
        list.getChildAt(1).performClick();
        AppHarness.waitUntil("feedback sent", () -> feedbackPosts() == before + 1);
        assertTrue(rating.isFinishing());
        assertTrue(server.requests().stream().filter(r -> r.path.equals("/userfeedback/v1/user/feedback"))
                .reduce((a, b) -> b).get().body.contains("\"rating\":5"));
    }

    @Test
    public void laterIsRecordedAndClosesTheScreen() {
        long before = feedbackPosts();
        Activity rating = paymentSucceeded("9876570002");
        options(rating).findViewById(R.id.later_button).performClick();
        AppHarness.waitUntil("later sent", () -> feedbackPosts() == before + 1);
        assertTrue(rating.isFinishing());
    }
}
