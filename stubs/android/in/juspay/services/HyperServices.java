// Stand-in for the Juspay HyperSDK (HyperServices), which no registry serves. No payment page
// opens here: initiate() makes the instance ready, and process() answers unpaid, as if the user
// had backed out of the payment page. Events reach the adapter on the main looper, in the shape
// the SDK uses: {"event": ..., "requestId": ..., "payload": {"action": ..., "status": ...}}.
package in.juspay.services;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import in.juspay.hypersdk.ui.HyperPaymentsCallbackAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class HyperServices {
    /**
     * Test-only hook, null by default and set by no code under src/main or stubs: when a test sets
     * it (for example to "charged"), process() reports a finished payment with this status instead
     * of a cancelled one.
     */
    public static volatile String testResultStatus = null;

    /** The status that process() reports for a payment the user did not finish. */
    public static final String STATUS_CANCELLED = "backpressed";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private FragmentActivity activity;
    private HyperPaymentsCallbackAdapter callback;
    private boolean initialised;

    public HyperServices(FragmentActivity activity) {
        this.activity = activity;
    }

    /** The SDK downloads its assets here; the stand-in has none to fetch. */
    public static void preFetch(Context context, JSONObject payload) {
    }

    public void initiate(JSONObject payload, HyperPaymentsCallbackAdapter callback) {
        this.callback = callback;
        this.initialised = true;
        try {
            JSONObject inner = new JSONObject().put("action", "initiate").put("status", "success");
            send(new JSONObject()
                    .put("event", "initiate_result")
                    .put("requestId", payload.optString("requestId"))
                    .put("error", false)
                    .put("payload", inner));
        } catch (JSONException ignored) {
        }
    }

    public void process(JSONObject payload) {
        if (!initialised || callback == null) {
            return;
        }
        String paidStatus = testResultStatus;
        boolean paid = paidStatus != null;
        JSONObject request = payload.optJSONObject("payload");
        try {
            send(new JSONObject().put("event", "hide_loader"));
            JSONObject inner = new JSONObject()
                    .put("action", request == null ? "" : request.optString("action"))
                    .put("status", paid ? paidStatus : STATUS_CANCELLED);
            send(new JSONObject()
                    .put("event", "process_result")
                    .put("requestId", payload.optString("requestId"))
                    .put("service", payload.optString("service"))
                    .put("error", !paid)
                    .put("errorMessage", paid ? "" : "Payment cancelled by the user")
                    .put("payload", inner));
        } catch (JSONException ignored) {
        }
    }

    public boolean isInitialised() {
        return initialised;
    }

    /** No SDK screen is ever shown, so back is always left to the activity. */
    public boolean onBackPressed() {
        return false;
    }

    public void resetActivity(FragmentActivity activity) {
        this.activity = activity;
    }

    private void send(final JSONObject event) {
        final HyperPaymentsCallbackAdapter target = callback;
        mainHandler.post(() -> target.onEvent(event, null));
    }
}
