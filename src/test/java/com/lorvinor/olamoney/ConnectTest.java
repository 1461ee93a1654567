package com.lorvinor.olamoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.lorvinor.olamoney.activities.DeeplinkActivity;
import com.lorvinor.olamoney.analytics.EventsManager;
import com.lorvinor.olamoney.gcm.OmGcmListenerService;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;

import walletserver.ConnectRoutes;
import walletserver.WalletServer;

/** J41 push token and messages, J43 analytics events, as their hosts call them. */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {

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
        return Robolectric.buildService(OmGcmListenerService.class).create().get();
    }

    private static RemoteMessage message(String... keyValues) {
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
        assertEquals(1, shown.size());
        assertEquals("Cashback credited", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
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
        Intent tap = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(tap, 0);
        assertEquals(DeeplinkActivity.class.getName(), target.activityInfo.name);
        tap.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        AppHarness.open(tap);
        AppHarness.next("splash");
        AppHarness.next("home again");
        Activity wallet = AppHarness.next("wallet dashboard");
        HomeSteps.waitFor(wallet, "Cash \u20b9500.00 + vouchers \u20b90.00");
    }

    @Test
    public void pushWithoutTitleIsNotShown() {
        AppHarness.logIn("9876514003");
        AppHarness.launch();
        AppHarness.next("home");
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
        EventsManager.tagEvent("home_test_event", attrs, true, null);
        AppHarness.waitUntil("event uploaded", () -> uploaded("home_test_event", "9876514004"));
    }

    private static boolean uploaded(String name, String phone) {
        return server.withState(st -> ConnectRoutes.of(server).events.stream()
                .anyMatch(e -> e.get("name").getAsString().equals(name)
                        && e.has("phone") && e.get("phone").getAsString().equals(phone)));
    }
}
