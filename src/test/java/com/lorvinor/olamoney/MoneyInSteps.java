package com.lorvinor.olamoney;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvinor.olamoneyrest.core.activities.OlaMoneyActivity;
import com.lorvinor.olamoneyrest.core.activities.RechargePayUActivity;
import com.lorvinor.olamoneyrest.utils.PermissionUtil;

import org.robolectric.RuntimeEnvironment;

/** Steps the money-in tests share: home from the start, finding views by their text. */
final class MoneyInSteps {

    private MoneyInSteps() {
    }

    /** Signs in, starts the launcher and waits for home with the balance shown. */
    static Activity home(String phone) {
        // A phone where the user has already allowed what the app asks for on its start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtil.MANDATORY_PERMISSIONS);
        AppHarness.logIn(phone);
        AppHarness.launch();
        Activity home = AppHarness.next("home");
        AppHarness.waitUntil("balance", () -> AppHarness.describe(home).contains("\u20b9"));
        return home;
    }

    /** Home, then its "Add money" button: the add money screen. */
    static Activity addMoney(String phone) {
        Activity home = home(phone);
        tap(home, "Add money");
        Activity add = next(OlaMoneyActivity.class);
        AppHarness.waitUntil("add money loaded", () -> AppHarness.describe(add).contains(add.getString(R.string.text_balance, "")));
        return add;
    }

    /** Add money of this amount with the PayU route: the payment-mode screen, loaded. */
    static Activity payUModes(String phone, String amount) {
        Activity add = addMoney(phone);
        ((EditText) add.findViewById(R.id.amount_edit_text)).setText(amount);
        add.findViewById(R.id.add_button).performClick();
        Activity modes = next(RechargePayUActivity.class);
        AppHarness.waitUntil("modes", () -> AppHarness.describe(modes).contains("PayZapp"));
        // The saved UPI ids' answer opens the UPI entry and turns Pay on, whatever mode was tapped before it.
        AppHarness.waitUntil("upi entry", () -> modes.findViewById(R.id.upi_edit_text) != null);
        return modes;
    }

    /** Waits for the app to start an activity of this type (passing over others), then opens it. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Class<T> type) {
        Intent[] started = new Intent[1];
        AppHarness.waitUntil(type.getSimpleName(), () -> {
            Intent intent;
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                    started[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return (T) AppHarness.open(started[0]);
    }

    /** Presses the confirming button of the app's own dialog shown last. */
    static void confirmDialog() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.findViewById(com.lorvinor.olamoneyrest.R.id.positive_button).performClick();
    }

    /** Hands the result that the finished activity set back to the activity that started it. */
    static void returnResult(Activity from, Activity to) {
        org.robolectric.shadows.ShadowActivity shadow = shadowOf(from);
        shadowOf(to).receiveResult(from.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
    }

    /** PayU's checkout, started by the Pay just tapped, answers the screen; returns its payment form. */
    static Intent checkout(Activity screen) {
        Activity checkout = next(com.payu.checkout.PayUCheckoutActivity.class);
        AppHarness.waitUntil("checkout answers", checkout::isFinishing);
        returnResult(checkout, screen);
        return checkout.getIntent();
    }

    /** The wallet's cash balance on the server, in paise. */
    static long cash(walletserver.WalletServer server, String phone) {
        return server.withState(st -> server.account(phone).cashPaise);
    }

    /** Taps the shown view with this text. */
    static void tap(Activity activity, String text) {
        View view = byText(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" on " + AppHarness.describe(activity));
        }
        view.performClick();
    }

    static View byText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = byText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Lets network answers and posts arrive for about this long. */
    static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        AppHarness.waitUntil("settle", () -> System.currentTimeMillis() > end);
    }

    static void dump(View v, String indent) {
        String id = "";
        if (v.getId() > 0) {
            try {
                id = v.getResources().getResourceEntryName(v.getId());
            } catch (RuntimeException e) {
                id = "#" + v.getId();
            }
        }
        System.out.println("V " + indent + v.getClass().getSimpleName() + " " + id
                + (v.hasOnClickListeners() ? " CLICK" : "") + (v.getVisibility() != View.VISIBLE ? " HIDDEN" : "")
                + (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : ""));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                dump(((ViewGroup) v).getChildAt(i), indent + " ");
            }
        }
    }
}
