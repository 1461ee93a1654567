package com.lorvinor.olamoney;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import walletserver.WalletServer;

/** Steps the transfer and credit tests share: home from the start, fragments, dialogs, requests. */
final class TransferSteps {

    private TransferSteps() {
    }

    /** Logs the phone in, starts the app from the launcher and waits for home with its balance. */
    static Activity home(String phone) {
        AppHarness.logIn(phone);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        AppHarness.launch();
        Activity home = AppHarness.next("home");
        AppHarness.waitUntil("home balance", () -> AppHarness.describe(home).contains("Wallet balance"));
        return home;
    }

    /** Taps a home tile after the service tiles are laid out and opens the activity it starts. */
    static Activity tapHome(Activity home, int id, String what) {
        AppHarness.waitUntil(what + " tile", () -> home.findViewById(id) != null);
        home.findViewById(id).performClick();
        return AppHarness.next(what);
    }

    /** Opens the next activity the app starts, past requests that name no activity (permission asks). */
    static Activity nextScreen(String what) {
        android.content.Intent[] started = new android.content.Intent[1];
        AppHarness.waitUntil(what, () -> {
            started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return started[0] != null && started[0].getComponent() != null;
        });
        return AppHarness.open(started[0]);
    }

    /** The visible fragment of this type in the activity, once it is there. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T shown(Activity activity, Class<T> type) {
        Object[] found = new Object[1];
        AppHarness.waitUntil(type.getSimpleName(), () -> {
            for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.isResumed()) {
                    found[0] = f;
                    return true;
                }
            }
            return false;
        });
        return (T) found[0];
    }

    static View view(Activity activity, int id) {
        AppHarness.waitUntil("view " + id, () -> activity.findViewById(id) != null);
        return activity.findViewById(id);
    }

    /** Types the number into Send money's search once its recents are answered, and waits for the suggestion. */
    static EditText search(Activity p2p, String number) {
        EditText search = ((AppCompatActivity) p2p).getSupportActionBar().getCustomView().findViewById(R.id.search_bar);
        // A new account has no recents: once they are answered the screen shows its illustration (a late answer would hide the suggestions).
        AppHarness.waitUntil("recents", () -> p2p.findViewById(R.id.illustration_layout).isShown());
        search.setText(number);
        AppHarness.waitUntil("suggestion", () -> AppHarness.describe(p2p).contains(number.substring(0, 5) + " " + number.substring(5)));
        return search;
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The texts the latest dialog shows. */
    static String dialogText() {
        Dialog d = dialog();
        if (d == null) {
            return "no dialog";
        }
        java.util.List<String> texts = new java.util.ArrayList<>();
        collect(d.getWindow().getDecorView(), texts);
        return d.getClass().getSimpleName() + " " + texts;
    }

    private static void collect(View v, java.util.List<String> texts) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().length() > 0) {
            texts.add(((android.widget.TextView) v).getText().toString());
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                collect(((android.view.ViewGroup) v).getChildAt(i), texts);
            }
        }
    }

    static boolean requested(WalletServer server, String path) {
        return server.requests().stream().anyMatch(r -> r.path.equals(path));
    }

    static void settle() {
        for (int i = 0; i < 10; i++) {
            AppHarness.waitUntil("settle", () -> true);
        }
    }
}
