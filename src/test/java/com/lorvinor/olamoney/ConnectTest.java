/*
 * Exercises the app's messaging and engagement paths from the side that calls them. Push tokens
 * and messages are fed straight into the messaging service, and in-app campaigns are triggered by
 * screens and tagged events. Analytics uploads are judged by what the wallet server recorded. The
 * helpers at the end wait on the app's databases, its shown dialogs and the server state. The
 * WorkManager helpers swap in a synchronous test instance and release queued batch work by marking
 * its constraints met. Tests that drive batching must call testWorkManager before launching, and
 * must hold their screens as controllers so they can send them to the background.
 */
package com.lorvinor.olamoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.google.firebase.messaging.RemoteMessage;
import com.lorvinor.batcher.BatcherJobService;
import com.lorvinor.connect.wrapper.ConnectActivityLifecycleCallbacks;
import com.lorvinor.olamoney.activities.DeeplinkActivity;
import com.lorvinor.olamoney.analytics.EventsManager;
import com.lorvinor.olamoney.gcm.OmGcmListenerService;
import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.activities.CircleUtilityActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import walletserver.ConnectRoutes;
import walletserver.WalletServer;

/** Push token and messages, in-app messages and analytics events, as their hosts call them. */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {

    /**
     * Set once for the class; every server check below reads it through withState.
     */
    private static WalletServer server;

    @BeforeClass
    public static void startServer() {
        server = AppHarness.server();
    }

    @After
    public void reset() {
        AppHarness.reset();
    }

    private static OmGcmListenerService messaging() {
        // Builds and creates a new service instance on each call, so each message or token goes
        // through a freshly created service.
        return Robolectric.buildService(OmGcmListenerService.class).create().get();
    }

    private static RemoteMessage message(String... keyValues) {
        // Pairs the arguments as key, value, key, value into the message data; for example ("tl",
        // "Hi", "msg", "x") gives tl=Hi and msg=x. An odd count throws, because keyValues[i + 1]
        // runs past the end.
        Bundle data = new Bundle();
        for (int i = 0; i < keyValues.length; i += 2) {
            data.putString(keyValues[i], keyValues[i + 1]);
        }
        return new RemoteMessage(data);
    }

    @Test
    public void newTokenIsRegisteredForTheInstall() {
        AppHarness.logIn("9876514001");
        AppHarness.launch();
        AppHarness.next("home");
        messaging().onNewToken("token-14001");
        // The token must end up among the server's install registrations.
        AppHarness.waitUntil("install registration", () -> server.withState(st ->
                ConnectRoutes.of(server).installTokens.contains("token-14001")));
    }

    @Test
    public void pushIsShownAndAcknowledged() {
        AppHarness.logIn("9876514002");
        AppHarness.launch();
        AppHarness.next("home");
        messaging().onMessageReceived(message("sId", "ola", "ver", "1", "tl", "Cashback credited",
                "msg", "Rs 20 added to your wallet", "rId", "push-14002",
                "dl", "olamoney://app/internal?landing_page=omh&secondary_page=wallet_dashboard"));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        // One message with a title must give exactly one notification.
        assertEquals(1, shown.size());
        assertEquals("Cashback credited", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        // The acknowledgement is matched by the message's rId, "push-14002".
        AppHarness.waitUntil("ack", () -> server.withState(st -> ConnectRoutes.of(server).pushAcks.stream()
                .anyMatch(a -> a.toString().contains("push-14002"))));
    }

    @Test
    public void tappingThePushOpensItsLinkThroughTheStart() {
        AppHarness.logIn("9876514006");
        HomeSteps.allowPhoneState();
        AppHarness.launch();
        AppHarness.next("home");
        messaging().onMessageReceived(message("sId", "ola", "ver", "1", "tl", "Your wallet",
                "msg", "See your balance", "rId", "push-14006",
                "dl", "olamoney://app/internal?landing_page=omh&secondary_page=wallet_dashboard"));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The saved Intent behind the notification's content intent is the one a tap would fire.
        Intent tap = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(tap, 0);
        assertEquals(DeeplinkActivity.class.getName(), target.activityInfo.name);
        // Made explicit so the harness can build the resolved DeeplinkActivity. The link then
        // passes through splash and home before reaching the wallet dashboard it names.
        tap.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        AppHarness.open(tap);
        AppHarness.next("splash");
        AppHarness.next("home again");
        Activity wallet = AppHarness.next("wallet dashboard");
        HomeSteps.waitFor(wallet, "Cash \u20b9500.00 + vouchers \u20b90.00");
    }

    @Test
    public void templatePushesShowTitleAndMessageOnceTheirImagesArrive() {
        AppHarness.logIn("9876514007");
        AppHarness.launch();
        AppHarness.next("home");
        String image = server.baseUrl() + ConnectRoutes.IMAGE_PATH + "c-101.png";
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Template 6 draws the ride's ETA as its icon; t3 to t10 add the expanded text to the message.
        for (String tver : new String[]{"t2", "t3", "t4", "t5", "t6", "t10", "t18"}) {
            // Every pass sends the same payload, so tver is the only thing that changes between
            // templates.
            messaging().onMessageReceived(message("sId", "ola", "ver", "2", "tver", tver, "tl", "Your cab is near",
                    "msg", "Meet at the gate", "extxt", "Gate 2", "eta", "3 min", "rId", "push-" + tver,
                    "tx1", "KA 01 AB 1234", "tx2", "White hatchback", "tx3", "Driver Ravi", "tx4", "4.8",
                    "tx5", "Paid by wallet", "stx1", "Share ride", "hurl", image, "curl", image, "siurl", image));
            System.gc(); // a collection while the images load drops no push
            AppHarness.waitUntil(tver + " push", () -> !shadowOf(manager).getAllNotifications().isEmpty());
            Notification shown = shadowOf(manager).getAllNotifications().get(0);
            // For example, t4 must show "Meet at the gate Gate 2", the message plus a space and
            // extxt, while t2 and t18 show "Meet at the gate" alone.
            String text = tver.equals("t2") || tver.equals("t18") ? "Meet at the gate" : "Meet at the gate Gate 2";
            // The expanded view must exist for every version; the collapsed one may be null, which
            // the loop accepts.
            assertNotNull(tver, shown.bigContentView);
            for (RemoteViews views : new RemoteViews[]{shown.bigContentView, shown.contentView}) {
                // Each non-null view is inflated and searched for both the title and the expected
                // text.
                View view = views == null ? null : views.apply(RuntimeEnvironment.getApplication(), null);
                assertTrue(tver, view == null || find(view, "Your cab is near") != null && find(view, text) != null);
            }
            // Cleared so that the next pass's wait sees only its own notification and get(0) is
            // that one.
            manager.cancelAll();
        }
    }

    @Test
    public void templatePushWithoutExpandedTextShowsJustItsMessage() {
        AppHarness.logIn("9876514008");
        AppHarness.launch();
        AppHarness.next("home");
        messaging().onMessageReceived(message("sId", "ola", "ver", "2", "tver", "t3", "tl", "Your cab is near",
                "msg", "Meet at the gate", "rId", "push-14008", "tx1", "KA 01 AB 1234", "tx2", "White hatchback",
                "tx3", "Driver Ravi", "curl", server.baseUrl() + ConnectRoutes.IMAGE_PATH + "c-101.png"));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        AppHarness.waitUntil("t3 push", () -> !shadowOf(manager).getAllNotifications().isEmpty());
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        // With no extxt key, the t3 text is just the message.
        assertEquals("Meet at the gate", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void pushWithoutTitleIsNotShown() {
        AppHarness.logIn("9876514003");
        AppHarness.launch();
        AppHarness.next("home");
        // No tl key is sent, so no notification may be posted at all.
        messaging().onMessageReceived(message("sId", "ola", "ver", "1", "msg", "No title", "rId", "push-14003"));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }

    @Test
    public void priorityEventIsUploadedAtOnceForTheSignedInUser() {
        AppHarness.logIn("9876514004");
        AppHarness.launch();
        AppHarness.next("home");
        HashMap<String, String> attrs = new HashMap<>();
        attrs.put("screen", "home");
        // The true flag asks for immediate upload. The event must reach the server carrying this
        // user's phone while the app is still in the foreground.
        EventsManager.tagEvent("home_test_event", attrs, true, null);
        AppHarness.waitUntil("event uploaded", () -> uploaded("home_test_event", "9876514004"));
    }

    @Test
    public void historyStepShowsADialogWhoseButtonOpensItsLink() {
        AppHarness.logIn("9799900001");
        HomeSteps.allowPhoneState();
        AppHarness.launch();
        Activity home = AppHarness.next("home");
        // Campaign c-104's rules must be stored before the history screen opens, or opening it has
        // no rule to meet.
        awaitRules("c-104");
        HomeSteps.tap(home, "Postpaid history");
        AppHarness.next("history");
        Dialog dialog = awaitDialog("Your pack ends soon");
        // Pressing the button must both dismiss the dialog and start the campaign's link.
        textIn(dialog.getWindow().getDecorView(), "Recharge").performClick();
        assertFalse(dialog.isShowing());
        Activity link = AppHarness.next("campaign link");
        assertEquals("olamoney://app/internal?landing_page=omh&secondary_page=mobile_prepaid", link.getIntent().getDataString());
        // The link then runs through splash and home before reaching the recharge screen.
        AppHarness.next("splash");
        AppHarness.next("home again");
        assertTrue(AppHarness.next("recharge") instanceof CircleUtilityActivity);
    }

    @Test
    public void onlyAnEventThatMeetsItsRuleShowsACampaign() {
        AppHarness.logIn("9799900002");
        AppHarness.launch();
        AppHarness.next("home");
        awaitRules("c-103");
        HashMap<String, String> attrs = new HashMap<>();
        attrs.put("deeplink", "olamoney://app/internal?landing_page=omh&secondary_page=wallet_dashboard");
        // Two events are tagged, and only the campaign whose rule they meet may show.
        EventsManager.tagEvent("om_landing_page_omh", attrs);
        EventsManager.tagEvent("mobile enter prepaid amount event");
        Dialog dialog = awaitDialog("5% back on your next load");
        // No shown dialog may carry the history campaign's text.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertNull(find(shown.getWindow().getDecorView(), "Your pack ends soon"));
        }
        View content = dialog.getWindow().getDecorView();
        textIn(content, "Add Rs 500 or more to your wallet this week.");
        textIn(content, "Add money");
    }

    @Test
    public void campaignWithoutAShowLimitShowsOnItsLink() {
        AppHarness.logIn("9799900009");
        HomeSteps.allowPhoneState();
        AppHarness.launch();
        AppHarness.next("home");
        awaitRules("c-107");
        // c-107 has no show limit, and opening its link is enough to show it.
        HomeSteps.openLink("olamoney://app/internal?landing_page=omh&secondary_page=bbps_water");
        awaitDialog("Your water bill is due");
    }

    @Test
    public void snackBarShowsOnHomeAndItsAcksReachTheServer() {
        // Must come before launch, so that the app queues its batches with the test WorkManager.
        testWorkManager();
        AppHarness.logIn("9799900005");
        ActivityController<?> splash = AppHarness.launch();
        // Taken as a controller rather than a started activity, so leaveApp can pause and stop it
        // later.
        ActivityController<?> home = nextController("home");
        openBillPayments(home.get(), "c-105");
        HomeSteps.waitFor(home.get(), "See the bills you paid before");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // it slides in
        HomeSteps.tap(home.get(), "History");
        // The snack bar's History action must start DeeplinkActivity.
        assertEquals(DeeplinkActivity.class.getName(), HomeSteps.peekStarted().getComponent().getClassName());
        leaveApp(splash, home);
        // Both the shown and the clicked acks for c-105 must reach the server, carried by the
        // batch work released after the app leaves.
        runBatchesUntil("acks", () -> acked("c-105", "shown", "9799900005")
                && acked("c-105", "clicked", "9799900005"));
    }

    @Test
    public void silentCampaignOpensItsLinkAsTheUserLeavesBillPayments() {
        AppHarness.logIn("9799900006");
        HomeSteps.allowPhoneState();
        AppHarness.launch();
        Activity home = AppHarness.next("home");
        openBillPayments(home, "c-106");
        ((ComponentActivity) home).getOnBackPressedDispatcher().onBackPressed();
        AppHarness.next("campaign link");
        AppHarness.next("splash");
        AppHarness.next("home again");
        HomeSteps.waitFor(AppHarness.next("add money"), "AddMoneyFragment");
    }

    @Test
    public void eventNamedInTheFetchedConfigGoesOutInTheMediumPriorityBatch() {
        // The application's own list of lifecycle callbacks, read by reflection to see when the
        // connect callbacks are registered.
        List<?> callbacks = ReflectionHelpers.getField(RuntimeEnvironment.getApplication(), "mActivityLifecycleCallbacks");
        // The config is fetched as the first screen opens, once the start-up thread has registered these.
        AppHarness.waitUntil("connect callbacks", () -> {
            // Locked on the list itself, as Application does when it adds callbacks, because the
            // start-up thread may register into it meanwhile.
            synchronized (callbacks) {
                return callbacks.stream().anyMatch(c -> c instanceof ConnectActivityLifecycleCallbacks);
            }
        });
        AppHarness.logIn("9799900007");
        AppHarness.launch();
        Activity home = AppHarness.next("home");
        // The medium-priority config table must hold rows before the tap.
        AppHarness.waitUntil("event config", () -> stored("PriorityConfigDatabase", "select count(*) from medium_priority_config"));
        HomeSteps.tap(home, "Postpaid history");
        AppHarness.waitUntil("medium-priority batch", () -> uploaded("combined_dashboard_tile_clicked", "9799900007"));
        // The app is still in the foreground, so the ordinary launch event must not have gone out
        // with the medium batch.
        assertFalse("ordinary events wait for the app to leave", uploaded("app launch", "9799900007"));
    }

    /** Home's bill payments, once the campaign's rules are in. */
    private static void openBillPayments(Activity home, String campaignId) {
        // Rules come first, then the ₹500.00 balance as the sign that home has loaded, and only
        // then is bill payments opened.
        awaitRules(campaignId);
        AppHarness.waitUntil("balance", () -> AppHarness.describe(home).contains("\u20b9500.00"));
        home.findViewById(R.id.bbps_dashboard_button).performClick();
        HomeSteps.waitFor(home, "BBPSServicesFragment");
    }

    @Test
    public void ordinaryEventsUploadInABatchOnceTheAppLeavesTheForeground() {
        testWorkManager();
        AppHarness.logIn("9799900003");
        ActivityController<?> splash = AppHarness.launch();
        ActivityController<?> home = nextController("home");
        // While the app is in the foreground, no batch work is queued.
        assertTrue(batcherWork().isEmpty());
        leaveApp(splash, home);
        runBatchesUntil("app launch event uploaded", () -> uploaded("app launch", "9799900003"));
    }

    @Test
    public void batchWorkSucceedsOnceTheServerHasTheEvents() {
        testWorkManager();
        AppHarness.logIn("9799900008");
        ActivityController<?> splash = AppHarness.launch();
        ActivityController<?> home = nextController("home");
        leaveApp(splash, home);
        runBatchesUntil("app launch event uploaded", () -> uploaded("app launch", "9799900008"));
        // Waits until every batch job has finished, then requires all of them to have succeeded,
        // none failed or cancelled.
        AppHarness.waitUntil("batch work done", () -> batcherWork().stream().allMatch(w -> w.getState().isFinished()));
        assertTrue(batcherWork().stream().allMatch(w -> w.getState() == WorkInfo.State.SUCCEEDED));
    }

    @Test
    public void eventsRefusedBeforeSignInAreUploadedOnceSignedIn() {
        testWorkManager();
        // The number of events already on the server, so that only events sent during this test
        // are checked below.
        int received = server.withState(st -> ConnectRoutes.of(server).events.size());
        ActivityController<?> splash = AppHarness.launch();
        ActivityController<?> onboarding = nextController("onboarding");
        leaveApp(splash, onboarding);
        // With no one signed in, the upload is refused and its work ends as failed.
        runBatchesUntil("upload refused", () -> batcherWork().stream()
                .anyMatch(w -> w.getState() == WorkInfo.State.FAILED));
        // None of the events received since the snapshot may be the launch event.
        assertFalse(server.withState(st -> ConnectRoutes.of(server).events.subList(received,
                ConnectRoutes.of(server).events.size()).stream()
                .anyMatch(e -> e.get("name").getAsString().equals("app launch"))));
        // Brings onboarding back to the foreground, so that leaving it again, now signed in,
        // queues a new batch.
        onboarding.restart().resume();
        AppHarness.logIn("9799900004");
        leaveApp(onboarding);
        runBatchesUntil("app launch event uploaded", () -> uploaded("app launch", "9799900004"));
    }

    /** WorkManager as tests run it: work waits for its constraints, which the test then meets. */
    private static void testWorkManager() {
        // SynchronousExecutor runs work on the calling thread, so a job runs as soon as its
        // constraints are marked met.
        WorkManagerTestInitHelper.initializeTestWorkManager(RuntimeEnvironment.getApplication(),
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
    }

    /** Waits for the app to start an activity, then creates and shows it; its lifecycle stays with the test. */
    private static ActivityController<?> nextController(String what) {
        // A one-slot array lets the lambda hand out the intent. Each poll takes the next started
        // intent off Robolectric's queue, so any started earlier are consumed too.
        Intent[] started = new Intent[1];
        AppHarness.waitUntil(what, () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity()) != null);
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>)
                    Class.forName(started[0].getComponent().getClassName());
            // setup() creates, starts, resumes and shows the activity, leaving later lifecycle
            // steps to the test.
            return Robolectric.buildActivity(type, started[0]).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The person leaves the app: every screen it showed goes to the background. */
    private static void leaveApp(ActivityController<?>... screens) {
        for (ActivityController<?> screen : screens) {
            // Pause comes before stop, the order Android uses.
            screen.pause().stop();
        }
        // Runs the main-looper tasks that the lifecycle changes posted.
        ShadowLooper.idleMainLooper();
    }

    /** The batches the app queues with WorkManager run, as the network is there, until the server has them. */
    private static void runBatchesUntil(String what, BooleanSupplier received) {
        AppHarness.waitUntil(what, () -> {
            for (WorkInfo work : batcherWork()) {
                // Only enqueued work is released. Work queued between polls is picked up on the
                // next poll, and running or finished work is left alone.
                if (work.getState() == WorkInfo.State.ENQUEUED) {
                    WorkManagerTestInitHelper.getTestDriver(RuntimeEnvironment.getApplication())
                            .setAllConstraintsMet(work.getId());
                }
            }
            return received.getAsBoolean();
        });
    }

    private static List<WorkInfo> batcherWork() {
        try {
            // Work is looked up by the tag equal to BatcherJobService's class name. The lookup
            // must complete within 10 seconds, or the test fails.
            return WorkManager.getInstance(RuntimeEnvironment.getApplication())
                    .getWorkInfosByTag(BatcherJobService.class.getName()).get(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Waits until the app holds the campaign's rules. A fetch made before the sign-in is refused on
     * the device and tried again 30 s later, so the clock moves on meanwhile.
     */
    private static void awaitRules(String campaignId) {
        AppHarness.waitUntil("in-app rules of " + campaignId, () -> {
            // A hit ends the wait. On a miss the main looper's clock moves 1 s, so a retry due in
            // 30 s comes due after about 30 misses.
            if (stored("InAppDb", "select count(*) from campaign_rules where campaign_id = ?", campaignId)) {
                return true;
            }
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return false;
        });
    }

    /** Whether the app's database holds rows this count query finds. */
    private static boolean stored(String database, String countQuery, String... args) {
        File file = RuntimeEnvironment.getApplication().getDatabasePath(database);
        // A missing file means the app has not created this database yet.
        if (!file.exists()) {
            return false;
        }
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery(countQuery, args)) {
            // True only when the count in the first column is above zero; a count of 0 gives
            // false.
            return c.moveToFirst() && c.getInt(0) > 0;
        } catch (SQLiteException e) {
            return false;
        }
    }

    /** The in-app dialog showing this text, once it shows (the app's own progress dialogs come and go). */
    private static Dialog awaitDialog(String text) {
        Dialog[] shown = new Dialog[1];
        AppHarness.waitUntil("in-app dialog with " + text, () -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // Dialogs shown earlier but since closed are skipped; the first showing dialog
                // that holds the text wins.
                if (dialog.isShowing() && find(dialog.getWindow().getDecorView(), text) != null) {
                    shown[0] = dialog;
                    return true;
                }
            }
            return false;
        });
        return shown[0];
    }

    /**
     * Like find, but a missing text fails the test.
     */
    private static TextView textIn(View view, String text) {
        TextView found = find(view, text);
        if (found == null) {
            throw new AssertionError("no " + text + " in the dialog");
        }
        return found;
    }

    private static TextView find(View view, String text) {
        // Needs the whole text to match exactly. The tree is searched depth first in child order,
        // and the first hit is returned.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean acked(String campaign, String event, String phone) {
        // An ack counts only when its campaign id, event kind and phone all match.
        return server.withState(st -> ConnectRoutes.of(server).inAppAcks.stream()
                .anyMatch(a -> a.get("campaign_id").getAsString().equals(campaign)
                        && a.get("event").getAsString().equals(event)
                        && a.get("phone").getAsString().equals(phone)));
    }

    private static boolean uploaded(String name, String phone) {
        // Events without a phone field never match, so events sent before sign-in count for no
        // user.
        return server.withState(st -> ConnectRoutes.of(server).events.stream()
                .anyMatch(e -> e.get("name").getAsString().equals(name)
                        && e.has("phone") && e.get("phone").getAsString().equals(phone)));
    }
}
