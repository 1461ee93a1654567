/*
 * Drives the bill-payment complaint screen against the wallet server. A complaint is first
 * registered straight over HTTP. The test then opens the screen from account settings, checks the
 * recent list loads that one entry, filters it away by complaint id and back again, and opens its
 * detail. The detail step is confirmed three ways: the navigation destination, a status request
 * reaching the server, and the stored description appearing on screen.
 */
package com.lorvinor.olamoney;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.olamoney.activities.BBPSComplaintActivity;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import walletserver.WalletServer;

/** Track bill-payment complaints from the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class ComplaintTrackTest {

    /**
     * Shared by the whole class and set once before any test runs. The helper reads its base URL,
     * and the test reads the requests it has received.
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

    /** A complaint the user registered earlier (the legacy route, which needs no OTP). */
    private static void registerEarlier(String description) throws Exception {
        // Posts with the signed-in session's bearer token, so AppHarness.logIn must run first. The
        // description is spliced into the JSON unescaped, so it must hold no quote or backslash.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl()
                + "/olamoney/v1/bbps/complaint/registerComplaint").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", "Bearer " + OMSessionInfo.getInstance().getAccessToken());
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("{\"complaintGenerationRequestDetails\":{\"complaintType\":\"Transaction\","
                    + "\"disposition\":\"Amount deducted\",\"uniqueBillId\":\"UB7781\",\"description\":\"" + description + "\"}}")
                    .getBytes(StandardCharsets.UTF_8));
        }
        // Any status but 200 fails the test here, before the screen is ever opened; the response
        // body is then closed unread.
        assertTrue(c.getResponseCode() == 200);
        c.getInputStream().close();
    }

    @Test
    public void recentComplaintsListAndOpenDetail() throws Exception {
        String phone = "9876560001";
        AppHarness.logIn(phone);
        registerEarlier("Paid twice");
        Activity accounts = AccountSettingsTest.openSettings(phone);
        accounts.findViewById(R.id.bbps_support).performClick();
        Activity complaints = AppHarness.next("complaints");
        assertTrue(complaints instanceof BBPSComplaintActivity);
        RecyclerView list = complaints.findViewById(R.id.recent_complaints_list);
        // Exactly one item is expected: the complaint registered above.
        AppHarness.waitUntil("recent complaints", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        assertTrue(AppHarness.describe(complaints).contains("CC"));
        ((EditText) complaints.findViewById(R.id.complaint_id_edit)).setText("XYZ");
        // The id filter "XYZ" matches no complaint, so the list must empty; clearing the field
        // must bring the one entry back.
        AppHarness.waitUntil("filtered out", () -> list.getAdapter().getItemCount() == 0);
        ((EditText) complaints.findViewById(R.id.complaint_id_edit)).setText("");
        AppHarness.waitUntil("back", () -> list.getAdapter().getItemCount() == 1);
        // Robolectric lays out nothing by itself, so the list is measured and laid out by hand;
        // without this there would be no child at index 0 to click.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.getChildAt(0).performClick();
        AppHarness.waitUntil("detail", () -> Navigation.findNavController(complaints, R.id.nav_host_fragment)
                .getCurrentDestination().getId() == R.id.ComplaintDetailFragment);
        // Opening the detail must fetch the complaint's status. The route checked is under
        // /mobile, while the registration went to /olamoney.
        AppHarness.waitUntil("status", () -> server.requests().stream()
                .anyMatch(r -> r.path.equals("/mobile/v1/bbps/complaint/complaintStatus")));
        // The detail must show the description sent at registration.
        AppHarness.waitUntil("status shown", () -> AppHarness.describe(complaints).contains("Paid twice"));
    }
}
