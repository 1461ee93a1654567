/*
 * Exercises promo codes and offers against the shared wallet server: codes picked or typed on the
 * coupons screen opened from add money, the offers list and its details, the details surviving a
 * rebuild from saved state, an offer's button opening its deep link, and the offers widget on a
 * host screen. Frames are paused before each test and the harness is reset after it. promoCodes
 * and offerDetails are the shared entry paths, each starting from a screen given by MoneyInSteps
 * and returning the screen the test acts on.
 */
package com.lorvinor.olamoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.lorvinor.olamoney.activities.DeeplinkActivity;
import com.lorvinor.olamoney.activities.OfferActivity;
import com.lorvinor.olamoney.widget.OffersViewLayout;
import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.activities.DiscoverableCouponsActivity;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

/** Promo codes from add money's promo entry, the offers list and details, and the offers widget. */
@RunWith(RobolectricTestRunner.class)
public class OffersPromoTest {

    @BeforeClass
    public static void startServer() {
        AppHarness.server();
    }

    @Before
    public void pauseFrames() {
        // Choreographer frames then advance only with the looper's clock, so running animations do
        // not keep the waits busy.
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void reset() {
        AppHarness.reset();
    }

    @Test
    public void promoCodeFromListIsVerifiedAndApplied() {
        Activity add = MoneyInSteps.addMoney("9744400301");
        // The amount is typed before the codes open. The refusal test types 500 with ADD100 and
        // expects the minimum-amount message instead.
        Activity coupons = promoCodes(add, "1000");
        AppHarness.waitUntil("codes", () -> AppHarness.describe(coupons).contains("ADD100"));
        ListView list = coupons.findViewById(R.id.promo_code_list);
        // Clicks the row at adapter position 1, the list's second child, passing the id the
        // adapter reports for that position, as a tap on the row would.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        // The coupons screen finishes once the chosen code is verified. Its result is then handed
        // to add money, which must show the applied message.
        AppHarness.waitUntil("verified", coupons::isFinishing);
        MoneyInSteps.returnResult(coupons, add);
        AppHarness.waitUntil("applied", () -> AppHarness.describe(add).contains("Promo code applied"));
    }

    @Test
    public void typedCodeBelowItsMinimumAmountIsRefusedOnScreen() {
        Activity add = MoneyInSteps.addMoney("9744400302");
        Activity coupons = promoCodes(add, "500");
        ((EditText) coupons.findViewById(R.id.promo_code_edit)).setText("ADD100");
        coupons.findViewById(R.id.apply).performClick();
        AppHarness.waitUntil("refused", () -> AppHarness.describe(coupons).contains("at least"));
        // A refused code keeps the coupons screen open.
        assertFalse(coupons.isFinishing());
    }

    @Test
    public void offersListOpensAnOffersDetails() {
        // A code the user types at payment is shown with the offer.
        String details = AppHarness.describe(offerDetails("9744400303").get());
        assertTrue(details, details.contains("BILL50"));
    }

    @Test
    public void offersDetailsStayWhenTheScreenIsMadeAnew() {
        ActivityController<OfferActivity> offers = offerDetails("9744400305");
        // As on a rotation, the screen is made anew with its fragments from their saved state.
        Bundle saved = new Bundle();
        // Runs the lifecycle down in order and saves state before destroy, so the bundle holds the
        // screen and its fragments as they were.
        offers.pause().stop().saveInstanceState(saved).destroy();
        // The same intent plus the saved bundle builds the new instance the way the system
        // rebuilds one after a rotation.
        Activity again = Robolectric.buildActivity(OfferActivity.class, offers.getIntent()).setup(saved).get();
        AppHarness.waitUntil("details", () -> AppHarness.describe(again).contains("OfferDetailFragment"));
        String details = AppHarness.describe(again);
        assertTrue(details, details.contains("BILL50"));
    }

    @Test
    public void offersButtonOpensItsLink() {
        HomeSteps.tap(offerDetails("9744400306").get(), "Pay bills");
        Activity link = AppHarness.next("offer link");
        assertTrue(link instanceof DeeplinkActivity);
        // The tapped button must open exactly this link. After it come the splash, home again, and
        // then bill payments showing BBPSServicesFragment.
        assertEquals("olamoney://app/internal?landing_page=omh&secondary_page=bbps", link.getIntent().getDataString());
        AppHarness.next("splash");
        AppHarness.next("home again");
        HomeSteps.waitFor(AppHarness.next("bill payments"), "BBPSServicesFragment");
    }

    /** Opens the offers list and taps the bill offer, whose details the screen then shows. */
    private static ActivityController<OfferActivity> offerDetails(String phone) {
        MoneyInSteps.home(phone);
        // A device starts Picasso's provider with the app (offer images); Robolectric starts none.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.lorvinor.olamoney.com.squareup.picasso");
        // OffersViewLayout's "view all" opens the list on the ALL page when no near offers are stored.
        ActivityController<OfferActivity> controller = Robolectric.buildActivity(OfferActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OfferActivity.class)
                        .putExtra(OfferActivity.PAGE, OfferActivity.ALL)).setup();
        Activity offers = controller.get();
        String offer = "Flat 50 off on bill payments of 500 or more";
        AppHarness.waitUntil("offers", () -> AppHarness.describe(offers).contains(offer));
        // Finds the visible view whose text contains the offer, which sits inside a list row.
        View row = MoneyInSteps.byText(offers.getWindow().getDecorView(), offer);
        View list = row;
        // Climbs parents up to the enclosing ListView so the row's position in it can be asked.
        // That position is also passed as the item id.
        while (!(list instanceof ListView)) {
            list = (View) list.getParent();
        }
        int position = ((ListView) list).getPositionForView(row);
        ((ListView) list).performItemClick(row, position, position);
        AppHarness.waitUntil("details", () -> AppHarness.describe(offers).contains("OfferDetailFragment"));
        // Returns the controller, not the activity, so a caller can drive the lifecycle, as the
        // rebuild test does.
        return controller;
    }

    @Test
    public void offersWidgetListsTheNearbyOffers() {
        Activity home = MoneyInSteps.home("9744400304");
        Robolectric.setupContentProvider(PicassoProvider.class, "com.lorvinor.olamoney.com.squareup.picasso");
        // The offers list opens on the offers near the user, as the server answers them.
        Activity offers = AppHarness.open(new Intent(RuntimeEnvironment.getApplication(), OfferActivity.class));
        // The widget is built only after the list screen has shown the near offers the server
        // answers.
        AppHarness.waitUntil("near offers", () -> AppHarness.describe(offers).contains("Cafe Aroma"));
        // A host's screen with the widget set to near offers (offers_type 1) lists them.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(com.lorvinor.olamoney.R.attr.offers_type, "1")
                .addAttribute(com.lorvinor.olamoney.R.attr.offers_title, "Offers near you").build();
        OffersViewLayout widget = new OffersViewLayout(home, attrs);
        ((ViewGroup) home.findViewById(android.R.id.content)).addView(widget);
        AppHarness.waitUntil("widget", () -> AppHarness.describe(home).contains("Pay with the wallet at Cafe Aroma"));
        // isShowing must be true once the widget's rows appear on the home screen.
        assertTrue(widget.isShowing());
    }

    /** Types the amount and opens the promo codes from add money's "Apply now". */
    private static Activity promoCodes(Activity add, String amount) {
        ((EditText) add.findViewById(R.id.amount_edit_text)).setText(amount);
        // The tap must start DiscoverableCouponsActivity, which MoneyInSteps.next returns.
        add.findViewById(R.id.apply_now_button).performClick();
        return MoneyInSteps.next(DiscoverableCouponsActivity.class);
    }
}
