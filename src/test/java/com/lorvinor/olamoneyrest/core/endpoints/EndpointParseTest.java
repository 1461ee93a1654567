/*
 * Feeds Endpoint.parseResults three bodies it cannot read: a JSON object cut off after its first
 * key, an empty body and no reader at all. Each call must return null. Each must also reach the
 * callback's onFailure, while onSuccess throws. The OlaResponse it hands back is then checked for
 * its status, message and request code.
 */
package com.lorvinor.olamoneyrest.core.endpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lorvinor.olamoney.AppHarness;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.ProfileResponse;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.StringReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/** Endpoint.parseResults: each unreadable answer reaches the caller as one failure, with its code. */
@RunWith(RobolectricTestRunner.class)
public class EndpointParseTest {

    @BeforeClass
    public static void startServer() {
        AppHarness.server();
    }

    @After
    public void reset() {
        AppHarness.reset();
    }

    @Test
    public void badBodiesFailWithTheirCodes() {
        OlaClient client = OlaClient.getInstance(RuntimeEnvironment.getApplication());
        ConfigEndpoint endpoint = new ConfigEndpoint(client);
        List<OlaResponse> failures = new ArrayList<>();
        OlaMoneyCallback callback = new OlaMoneyCallback() {
            @Override
            public void onSuccess(OlaResponse response) {
                throw new AssertionError("no success expected");
            }

            @Override
            public void onFailure(OlaResponse response) {
                failures.add(response);
            }
        };
        // The local callback variable keeps the callback strongly reachable, so this weak
        // reference cannot be cleared while the test runs.
        WeakReference<OlaMoneyCallback> ref = new WeakReference<>(callback);

        // 751 is the request code; the third failure checks that it comes back in which.
        assertNull(endpoint.parseResults(new StringReader("{\"name\": "), ProfileResponse.class, client, 751, ref));
        assertNull(endpoint.parseResults(new StringReader(""), ProfileResponse.class, client, 751, ref));
        assertNull(endpoint.parseResults(null, ProfileResponse.class, client, 751, ref));
        // Runs the tasks posted to the main looper, so callbacks delivered there are counted
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        // Failures arrive in call order: the cut-off and the empty body give 600, and the missing
        // reader gives 605.
        assertEquals(3, failures.size());
        assertEquals(600, failures.get(0).status);
        assertEquals("Response parsing failed", failures.get(0).message);
        assertEquals(600, failures.get(1).status);
        assertEquals(605, failures.get(2).status);
        assertEquals(751, failures.get(2).which);
    }
}
