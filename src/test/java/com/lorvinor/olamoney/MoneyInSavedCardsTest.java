package com.lorvinor.olamoney;

import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.lorvinor.olamoney.activities.AccountsActivity;
import com.lorvinor.olamoneyrest.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
}
