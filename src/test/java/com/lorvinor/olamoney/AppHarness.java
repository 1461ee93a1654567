package com.lorvinor.olamoney;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lorvinor.olamoney.activities.SplashActivity;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import walletserver.ServerState;
import walletserver.WalletServer;

/**
 * Runs the app as a device does under Robolectric: the wallet server stand-in, the application
 * from the manifest pointed at it, the launcher activity, and each activity the app starts next.
 */
public final class AppHarness {

    private static WalletServer sServer;

    private AppHarness() {
    }

    /**
     * The app's own singletons hold the application they were made with. A device has one per
     * process; each test here has a new one, so they are dropped after each test ({@link #reset}).
     */
    private static final String[] SINGLETONS = {
            "com.lorvinor.olamoneyrest.core.endpoints.OlaClient",
            "com.lorvinor.olamoneyrest.utils.OMSessionInfo",
            "com.lorvinor.olamoneyrest.core.endpoints.NetworkClient",
            "com.lorvinor.olamoneyrest.core.Repository",
            "com.lorvinor.olamoney.connect.NetworkClient",
            "com.lorvinor.batcher.Batcher",
            "com.lorvinor.connect.event.ConnectEvent",
            "com.lorvinor.connect.push.ConnectPush",
            "com.lorvinor.connect.inbox.ConnectInbox",
            "com.lorvinor.connect.inapp.ConnectInApp",
            "com.lorvinor.connect.wrapper.ConnectWrapperManager",
            "com.lorvinor.olamoneyrest.utils.BiometricHelper",
            "de.greenrobot.event.EventBus",
    };

    /** Drops the singletons of this test's application; call it after each test. */
    public static void reset() {
        // A call still in flight answers on the main looper, which the next test keeps: its answer
        // would reach this test's screens after the session is gone. The calls are dropped and
        // their threads let finish while this test's session stands.
        com.lorvinor.olamoneyrest.core.endpoints.OlaClient client =
                org.robolectric.util.ReflectionHelpers.getStaticField(com.lorvinor.olamoneyrest.core.endpoints.OlaClient.class, "sInstance");
        if (client != null) {
            com.android.volley.RequestQueue queue = org.robolectric.util.ReflectionHelpers.getField(client, "mRequestQueue");
            queue.cancelAll(request -> true);
            java.util.Set<?> calls = org.robolectric.util.ReflectionHelpers.getField(queue, "mCurrentRequests");
            waitUntil("calls in flight", () -> {
                synchronized (calls) {
                    return calls.isEmpty();
                }
            });
        }
        // The lock flag lives as long as the process; a locked app of an earlier test keeps the postpaid sheets hidden.
        com.lorvinor.olamoneyrest.core.fragments.PPDashboardFragment.isDeviceLocked = false;
        // So does the count of refused calls that the token refresh keeps.
        com.lorvinor.olamoneyrest.core.endpoints.OlaClient.setRefreshCount(0);
        try {
            // So does the app-lock handler: a stop of an earlier test's activity made the next test's first screen
            // prompt for a lock, and an earlier link's screen stayed its target.
            Object[][] lockState = {{"lastStoppedTime", 0L}, {"mActivityCount", 0}, {"isDialogOpened", false},
                    {"isBottomSheetDialogVisible", false}, {"biometricLockDialog", null}, {"movedToSettings", false},
                    {"showForceDeviceLock", false}, {"isDeviceAuthenticating", false},
                    {"lastAuthStatus", new kotlin.Pair<>(com.lorvinor.olamoney.utils.LockAuth.PENDING, 0L)},
                    {"dataUri", null}, {"isdeep", false}, {"isoneMoredeep", false}, {"activity_", null},
                    {"biometricPrompt", null}, {"deviceLockConfig", null}, {"enableLock", null}};
            for (Object[] state : lockState) {
                Field field = com.lorvinor.olamoney.utils.DeviceLockHandler.class.getDeclaredField((String) state[0]);
                field.setAccessible(true);
                field.set(null, state[1]);
            }
            Field status = com.lorvinor.olamoney.utils.DeviceLockHandler.class.getDeclaredField("_deviceLockEnabledStatus");
            status.setAccessible(true);
            ((androidx.lifecycle.MutableLiveData<?>) status.get(null)).setValue(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        for (String name : SINGLETONS) {
            try {
                Class<?> type = Class.forName(name);
                for (Field field : type.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                            && field.getType() == type) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts the server once per JVM and points the app's base-URL setting at it. */
    public static synchronized WalletServer server() {
        if (sServer == null) {
            AndroidKeyStoreStandIn.install();
            sServer = WalletServer.start();
            System.setProperty(OlaMoneyApplication.BASE_URL_SETTING, sServer.baseUrl());
        }
        return sServer;
    }

    /** A signed-in session for a new account with this phone, as login leaves it. */
    public static void logIn(String phone) {
        WalletServer server = server();
        if (server.account(phone) == null) {
            server.addAccount(phone, "Asha", 50000);
        }
        ServerState.Tokens tokens = server.issueTokens(phone);
        OMSessionInfo session = OMSessionInfo.getInstance();
        session.setAccessToken(tokens.accessToken);
        session.setRefreshToken(tokens.refreshToken);
        session.setAccessTokenExpiryDate(tokens.expiry);
    }

    /**
     * Runs the main looper until the condition holds, moving its clock on with real time (delayed
     * posts come due); network answers arrive on real threads.
     */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000; // at most a minute, then the wait fails
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /**
     * The application registers its activity callbacks (the app lock among them) on a start-up
     * thread; a phone is slower to show the first screen than a test, so the test waits for them.
     */
    private static void awaitStartUp() {
        List<?> callbacks = org.robolectric.util.ReflectionHelpers.getField(RuntimeEnvironment.getApplication(), "mActivityLifecycleCallbacks");
        waitUntil("app start-up", () -> {
            synchronized (callbacks) {
                return callbacks.contains(com.lorvinor.olamoney.utils.DeviceLockHandler.INSTANCE);
            }
        });
    }

    public static ActivityController<SplashActivity> launch() {
        awaitStartUp();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return Robolectric.buildActivity(SplashActivity.class, intent).setup();
    }

    /** Waits for the app to start an activity, then creates and shows it. */
    public static Activity next(String what) {
        Intent[] started = new Intent[1];
        waitUntil(what, () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity()) != null);
        return open(started[0]);
    }

    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) {
        awaitStartUp();
        try {
            Class<? extends Activity> type = (Class<? extends Activity>)
                    Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The screen as a person sees it: activity, fragments shown, visible texts. */
    public static String describe(Activity activity) {
        StringBuilder out = new StringBuilder(activity.getClass().getSimpleName());
        if (activity instanceof FragmentActivity) {
            for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (fragment.isVisible()) {
                    out.append(" > ").append(fragment.getClass().getSimpleName());
                }
            }
        }
        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        return out.append(' ').append(texts).toString();
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
