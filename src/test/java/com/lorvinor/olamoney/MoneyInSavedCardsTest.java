package com.lorvinor.olamoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.lorvinor.olamoney.activities.AccountsActivity;
import com.lorvinor.olamoneyrest.R;
import com.payu.checkout.PayUCheckoutActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import walletserver.MoneyInRoutes;
import walletserver.WalletServer;

/** The saved cards, from home's account button, and deleting one. */
@RunWith(RobolectricTestRunner.class)
public class MoneyInSavedCardsTest {

    private static WalletServer server;

    @BeforeClass
    public static void startServer() {
        server = AppHarness.server();
    }

    @After
    public void reset() {
        PayUCheckoutActivity.testPaid = false;
        server.withState(st -> {
            MoneyInRoutes.setGateway(st, "JusPay");
            return null;
        });
        AppHarness.reset();
    }

    private static Activity savedCards(String phone) {
        Activity home = MoneyInSteps.home(phone);
        home.findViewById(R.id.account_button).performClick();
        Activity accounts = MoneyInSteps.next(AccountsActivity.class);
        accounts.findViewById(R.id.saved_card_setting).performClick();
        return accounts;
    }

    @Test
    public void savedCardIsListedAndDeleted() {
        server.withState(st -> MoneyInRoutes.addSavedCard(st, "9876510301", "4111111111111111", "12", "2030", "VISA", "CC"));
        Activity accounts = savedCards("9876510301");
        AppHarness.waitUntil("card listed", () -> AppHarness.describe(accounts).contains("1111"));
        accounts.findViewById(R.id.card_delete_button).performClick();
        MoneyInSteps.confirmDialog();
        AppHarness.waitUntil("deleted", () -> server.requests().stream()
                .anyMatch(r -> r.path.equals("/olamoney/v1/payuint/deletesavedCard")));
        AppHarness.waitUntil("card gone", () -> !AppHarness.describe(accounts).contains("1111"));
    }

    @Test
    public void noSavedCardsShowsTheEmptyList() {
        Activity accounts = savedCards("9876510302");
        AppHarness.waitUntil("empty", () -> AppHarness.describe(accounts).contains("No saved cards"));
        assertFalse(AppHarness.describe(accounts).contains("Expiry"));
    }

    /** A top-up's saved card chosen, its CVV screen made again (the phone turned): the card still shows and pays. */
    @Test
    public void savedCardPaysAfterItsScreenIsMadeAgain() {
        server.withState(st -> {
            MoneyInRoutes.setGateway(st, "PayU");
            return MoneyInRoutes.addSavedCard(st, "9876510303", "4111111111111111", "12", "2030", "VISA", "dc");
        });
        Activity modes = MoneyInSteps.payUModes("9876510303", "200");
        AppHarness.waitUntil("saved card", () -> modes.findViewById(R.id.savedCards).isShown());
        modes.findViewById(R.id.savedCards).performClick();
        modes.findViewById(R.id.add_button).performClick();
        TransferSteps.view(modes, R.id.input_saved_card_cvv);
        ActivityController<?> screen = ReflectionHelpers.getField(shadowOf(modes), "controller");
        Activity turned = screen.recreate().get();
        AppHarness.waitUntil("card shown", () -> AppHarness.describe(turned).contains("1111"));
        PayUCheckoutActivity.testPaid = true;
        EditText cvv = (EditText) turned.findViewById(R.id.input_saved_card_cvv);
        cvv.setText("123");
        cvv.onEditorAction(EditorInfo.IME_ACTION_DONE);
        MoneyInSteps.checkout(turned);
        AppHarness.waitUntil("modes close", turned::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(turned).getResultCode());
        assertEquals(70000, MoneyInSteps.cash(server, "9876510303"));
    }
}
