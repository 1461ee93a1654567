package com.lorvinor.olamoney;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lorvinor.olamoney.activities.DeeplinkActivity;

import org.robolectric.RuntimeEnvironment;

/** Taps and looks-ups on the home part's screens, as a person finds them: by their text. */
final class HomeSteps {

    private HomeSteps() {
    }

    /** The shown view whose text is exactly this, or null. */
    static TextView textView(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    private static TextView find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the text: the nearest view under the finger that takes clicks. */
    static void tap(Activity activity, String text) {
        try {
            // A screen may show the text before it takes taps there (its listener comes with its data).
            AppHarness.waitUntil(text, () -> {
                TextView shown = textView(activity, text);
                return shown != null && (rowOf(shown).getParent() instanceof AdapterView || clickableOf(shown) != null);
            });
        } catch (AssertionError e) {
            String why = textView(activity, text) == null ? "no " : "nothing to tap at ";
            throw new AssertionError(why + text + " in " + AppHarness.describe(activity), e);
        }
        View row = rowOf(textView(activity, text));
        if (row.getParent() instanceof AdapterView) {
            // A list row: the list takes the tap.
            AdapterView<?> list = (AdapterView<?>) row.getParent();
            int position = list.getPositionForView(row);
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
            shadowOf(android.os.Looper.getMainLooper()).idle();
            return;
        }
        clickableOf(textView(activity, text)).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The view's list row when it stands in a list, else its topmost parent. */
    private static View rowOf(View row) {
        while (row.getParent() instanceof View && !(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** The view itself or its nearest parent that takes clicks, or null. */
    static View clickableOf(View view) {
        while (view != null && !view.isClickable()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return view;
    }

    /** The user has let the app read the phone state (else each screen asks on resume). */
    static void allowPhoneState() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
    }

    /** The link as another app sends it, then splash and home. */
    static void openLink(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        view.setClassName(RuntimeEnvironment.getApplication().getPackageName(), DeeplinkActivity.class.getName());
        allowPhoneState();
        AppHarness.open(view);
        AppHarness.next("splash");
        AppHarness.next("home");
    }

    /** Home's wallet details, then their history link (tap waits until it takes taps, once the recent transactions came). */
    static Activity openHistory(Activity home) {
        tap(home, "Wallet details");
        Activity wallet = AppHarness.next("wallet dashboard");
        tap(wallet, "View all");
        return AppHarness.next("history");
    }

    /** Waits until the screen shows this text. */
    static void waitFor(Activity activity, String text) {
        try {
            AppHarness.waitUntil(text, () -> AppHarness.describe(activity).contains(text));
        } catch (AssertionError e) {
            throw new AssertionError("no " + text + " in " + AppHarness.describe(activity), e);
        }
    }

    /** The activity that the app started last, not yet opened, or null. */
    static Intent peekStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }
}
