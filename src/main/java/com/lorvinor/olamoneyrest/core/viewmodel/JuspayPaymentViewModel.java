/*
 * Drives the Juspay HyperServices SDK for a payment screen and reports each SDK or setup outcome
 * as a JuspaySdkResponse in LiveData. initiateJuspay starts the SDK from session auth data, or
 * first fetches that data from the server and posts init_data_loaded. startJuspayPayment sends a
 * process payload once initiation has run. Earlier, it sets one payment aside and asks for an init
 * retry, then replays that payment after initiation; a second early call drops it and posts
 * need_init_data. The Google Pay path builds its own init map and pays one second later.
 */
package com.lorvinor.olamoneyrest.core.viewmodel;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.models.JuspayAuthDetail;
import com.lorvinor.olamoneyrest.models.JuspaySdkResponse;
import com.lorvinor.olamoneyrest.models.OneTimeEvent;
import com.lorvinor.olamoneyrest.models.VolleyTag;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.utils.EventTagger;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;

import in.juspay.hypersdk.data.JuspayResponseHandler;
import in.juspay.hypersdk.ui.HyperPaymentsCallbackAdapter;
import in.juspay.services.HyperServices;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JuspayPaymentViewModel extends ViewModel {
    /**
     * Outcomes are told apart by the status string of JuspaySdkResponse: hide_loader, success,
     * failed, do_init_retry, need_init_data or init_data_loaded.
     */
    private MutableLiveData<OneTimeEvent<JuspaySdkResponse>> mJuspayResponse;
    private HyperServices mHyperServices;
    /**
     * mJuspayInitiated turns true as soon as initiation is requested, before the SDK reports
     * readiness; mDeferredScreenState keeps the fullScreen flag of the deferred payment.
     */
    private boolean mJuspayInitiated, mDeferredScreenState;
    private String mRequestId;
    /**
     * Holds at most one payment map waiting for initiation; null when none is waiting.
     */
    private HashMap<String, String> mDeferredProcessMap;
    private OMSessionInfo mOMSessionInfo;

    public JuspayPaymentViewModel() {
        mOMSessionInfo = OMSessionInfo.getInstance();
        if (mJuspayResponse == null) {
            mJuspayResponse = new MutableLiveData<>();
        }
    }

    public LiveData<OneTimeEvent<JuspaySdkResponse>> getJuspayEventData() {
        return mJuspayResponse;
    }

    public HyperServices getHyperService() {
        return mHyperServices;
    }

    public void initiateJuspay(FragmentActivity caller) {
        if (!mJuspayInitiated) {
            JuspayAuthDetail juspayAuthDetail = mOMSessionInfo.getJuspayAuthDetail();
            if(juspayAuthDetail == null) {
                // Returns without initiating. The callback posts init_data_loaded on success, and
                // initiateJuspay has to be called again before the SDK starts.
                OlaClient.getInstance(caller).getJuspayInitPayload(mOlaMoneyCallback, new VolleyTag(caller.getClass().getSimpleName(), null, null));
                return;
            }
            initiateJuspayInternal(caller, juspayAuthDetail.juspayInitResponse);
            // Replays a payment that startJuspayPayment set aside before initiation.
            handleDeferredPayment();
        } else {
            handleDeferredPayment();
        }
    }

    private void initiateJuspayInternal(FragmentActivity caller, HashMap<String, String> juspayMap) {
        // Set before the SDK finishes initiating, so a payment can reach the isInitialised check
        // in startJuspayPayment while the SDK is still starting.
        mJuspayInitiated = true;
        // A fresh id for each initiation; every payment payload reuses it until the next
        // initiation replaces it.
        mRequestId = UUID.randomUUID().toString();
        mHyperServices = new HyperServices(caller);
        HyperPaymentsCallbackAdapter hyperSafeEventAdapter = new HyperPaymentsCallbackAdapter() {
            @Override
            public void onEvent(final JSONObject data, JuspayResponseHandler responseHandler) {
                try {
                    // Events other than hide_loader and process_result are ignored, as is data
                    // whose error flag is false.
                    if (data.has("event")) {
                        String event = data.getString("event");
                        if ("hide_loader".equals(event)) {
                            // hide spinner
                            mJuspayResponse.postValue(new OneTimeEvent<>(new JuspaySdkResponse("hide_loader", null)));
                        } else if ("process_result".equals(event)) {
                            JSONObject payload = data.optJSONObject("payload");
                            mJuspayResponse.postValue(new OneTimeEvent<>(new JuspaySdkResponse("success", payload)));
                        }
                    } else if (data.has("error")) {
                        if (data.getBoolean("error")) {
                            postErrorEvent("error", data.getString("errorMessage"));
                        }
                    } else {
                        // Data with neither an event nor an error key is reported as failed, with
                        // the whole JSON under unexpected_result.
                        postErrorEvent("unexpected_result", data.toString());
                    }
                } catch (JSONException e) {
                    postErrorEvent("json_error", e.getMessage());
                }
            }
        };

        // The map is changed in place, so these defaults remain in the caller's map.
        if (!juspayMap.containsKey("action")) {
            // If not set earlier - set default for retries
            juspayMap.put("action", "initiate");
        }
        if (!juspayMap.containsKey("environment")) {
            // Debuggable builds use sandbox and others prod; an environment already in the map is
            // kept.
            juspayMap.put("environment", OMSessionInfo.getInstance().isDebuggable() ? "sandbox" : "prod");
        }
        JSONObject payload;
        try {
            payload = getJuspayPayload(mRequestId, juspayMap);
            mHyperServices.initiate(payload, hyperSafeEventAdapter);
        } catch (JSONException e) {
            postErrorEvent("json_error", "initiate failed (" + e.getMessage() + ")");
        }
    }

    public void startJuspayFromWeb(HashMap<String, String> juspayMap, boolean fullScreen){
        // Clears any deferred payment and reports need_init_data with the map's merchantId;
        // nothing is sent to the SDK.
        mDeferredProcessMap = null;
        mDeferredScreenState = false;
        try {
            mJuspayResponse.postValue(new OneTimeEvent<>(new JuspaySdkResponse("need_init_data",
                    new JSONObject().put("error", "[Ola Error] Init is not done even after retry").put("merchantId",juspayMap.get("merchantId")))));
        } catch (JSONException e) {
            // Will never happen
        }
    }

    public void startJuspayPayment(HashMap<String, String> juspayMap, boolean fullScreen, boolean havePendingPayment) {
        if (mJuspayInitiated) {
            if (!juspayMap.containsKey("action")) {
                // If not set earlier - set default
                juspayMap.put("action", "payment_page");
            }
            // A juspay_transaction_id is renamed to transaction_id, which is then removed below
            // and passed only to event tagging, so neither key reaches the payload. For example,
            // {juspay_transaction_id: T1} tags T1 and sends no id.
            String txn = juspayMap.remove("juspay_transaction_id");
            if (!TextUtils.isEmpty(txn)) {
                juspayMap.put("transaction_id", txn);
            }
            juspayMap.put("itemCount", "1");
            // fullScreen is sent as the text true or false.
            juspayMap.put("drawFromStatusBar", String.valueOf(fullScreen));
            String transacionId = juspayMap.remove("transaction_id");
            JSONObject payload;
            try {
                payload = getJuspayPayload(mRequestId, juspayMap);
                Log.d("juspay", "inside juspay payment");
                // Covers the window where mJuspayInitiated is true but the SDK has not finished
                // initiating; the start event is tagged in both cases.
                if (mHyperServices == null || !mHyperServices.isInitialised()) {
                    postErrorEvent("json_error", "payment_page failed (HyperService not initialized)");
                    Log.d("juspay", "HyperService not initialized");
                } else {
                    mHyperServices.process(payload);
                }
                EventTagger.tagStartingJusPayEvent(payload, transacionId);
            } catch (JSONException e) {
                postErrorEvent("json_error", "payment_page failed (" + e.getMessage() + ")");
            }
            // Clearing here also ends a deferral replayed by handleDeferredPayment.
            mDeferredProcessMap = null;
            mDeferredScreenState = false;
        } else if (mDeferredProcessMap == null) {
            // Defer this payment until SDK is initialized. Only one allowed.
            mDeferredProcessMap = juspayMap;
            mDeferredScreenState = fullScreen;
            // Tagged with transaction_id as given; a juspay_transaction_id key is not renamed on
            // this path.
            EventTagger.tagJuspayProcessBeforeInit(juspayMap.get("transaction_id"));
            mJuspayResponse.postValue(new OneTimeEvent<>(new JuspaySdkResponse("do_init_retry", null)));
        } else {
            // A payment is already deferred and the SDK is still not initiated: reset and report
            mDeferredProcessMap = null;
            mDeferredScreenState = false;
            try {
                mJuspayResponse.postValue(new OneTimeEvent<>(new JuspaySdkResponse("need_init_data",
                        new JSONObject().put("error", "[Ola Error] Init is not done even after retry").put("merchantId",juspayMap.get("merchantId")))));
            } catch (JSONException e) {
                // Will never happen
            }
        }
    }

    private void postErrorEvent(String errorKey, String errorValue) {
        try {
            mJuspayResponse.postValue(new OneTimeEvent<>(new JuspaySdkResponse("failed",
                    new JSONObject().put(errorKey, errorValue))));
        } catch (JSONException e) {
            // Will never happen
        }
    }

    /**
     * Builds {requestId, service, betaAssets, payload}, where payload holds every other map entry
     * plus flags. service is taken out so that it appears only at the top level, then put back
     * before returning.
     */
    private static JSONObject getJuspayPayload(String mRequestId, HashMap<String, String> juspayMap) throws JSONException {
        JSONObject juspayPayload = new JSONObject();
        juspayPayload.put("requestId", mRequestId);

        String juspayService = juspayMap.remove("service");
        juspayPayload.put("service", juspayService);

        boolean betaAssets = OMSessionInfo.getInstance().isDebuggable();
        juspayPayload.put("betaAssets", betaAssets);

        JSONObject payload = new JSONObject(juspayMap);
        // String arrays are sent as "[a1,a2,a3,..,an]" - JSONObject does not add these as array
        // instead they are added as string only
        for (Map.Entry<String, String> entry : juspayMap.entrySet()) {
            String value = entry.getValue();
            // For example, "[upi,card]" becomes ["upi","card"]. Items are not trimmed, so "[a, b]"
            // gives "a" and " b", and "[]" gives one empty string.
            if (value != null && value.startsWith("[") && value.endsWith("]")) {
                String[] values = value.substring(1, value.length() - 1).split(",");
                payload.put(entry.getKey(), new JSONArray(Arrays.asList(values)));
            }
        }

        if (betaAssets) {
            payload.put("skip_ssl", true);
        }
        // The action comes from the map, so the defaults payment_page and initiate decide which
        // flag, if any, is added.
        if ("upiTxn".equals(juspayMap.get("action"))) {
            payload.put("upiSdkPresent", true);
        } else if ("initiate".equals(juspayMap.get("action"))) {
            payload.put("merchantLoader", true);
        }

        juspayPayload.put("payload", payload);

        // Restore "service" in the caller's map - it was removed above and the map is passed by reference
        juspayMap.put("service", juspayService);

        return juspayPayload;
    }

    private void handleDeferredPayment() {
        if (mDeferredProcessMap != null) {
            // Runs only after initiation has been requested, so this call takes the initiated
            // branch and clears the deferral.
            startJuspayPayment(mDeferredProcessMap, mDeferredScreenState, true);
        }
    }

    public void initiateJuspay4Gpay(FragmentActivity caller, HashMap<String, String> gpayPayload) {
        HashMap<String, String> juspayMap = getGpayInitMapFromPaymentMap(caller, gpayPayload);
        // Always starts a new initiation, even if one already ran, replacing mHyperServices and
        // mRequestId.
        initiateJuspayInternal(caller, juspayMap);
    }

    public void initAndPayGpay(HashMap<String, String> juspayMap, FragmentActivity caller,
                               boolean fullScreen) {
        initiateJuspay4Gpay(caller, juspayMap);
        // Give the SDK time to initiate before starting the payment
        View topView = caller.findViewById(android.R.id.content);
        if (topView != null) {
            // The payment runs 1000 ms later on the content view. Without that view it runs at
            // once and meets the isInitialised check straight away.
            topView.postDelayed(() -> {
                // Uses the same map as the init call; getGpayInitMapFromPaymentMap only reads it,
                // so the payment still sees every key.
                startJuspayPayment(juspayMap, fullScreen, true);
            }, 1000);
        } else {
            startJuspayPayment(juspayMap, fullScreen, true);
        }
    }

    private static HashMap<String, String> getGpayInitMapFromPaymentMap(FragmentActivity caller,
                                                                        HashMap<String, String> paymentMap) {
        // Only action, service, clientId, merchantId, customerId and the app's package name go
        // into the init map; a key missing from paymentMap becomes a null value.
        HashMap<String, String> initMap = new HashMap<>();
        initMap.put("action", "initiate");
        initMap.put("service", paymentMap.get("service"));
        initMap.put("clientId", paymentMap.get("clientId"));
        initMap.put("merchantId", paymentMap.get("merchantId"));
        initMap.put("customerId", paymentMap.get("customerId"));
        initMap.put("package_name", caller.getPackageName());
        return initMap;
    }

    private OlaMoneyCallback mOlaMoneyCallback = new OlaMoneyCallback() {
        @Override
        public void onSuccess(OlaResponse response) {
            // The response is not read here; the observer gets init_data_loaded and can call
            // initiateJuspay again.
            JuspayPaymentViewModel.this.mJuspayResponse.postValue(new OneTimeEvent<>(new JuspaySdkResponse("init_data_loaded", null)));
        }

        @Override
        public void onFailure(OlaResponse response) {
            // Failures are tagged. A deferred payment is dropped and the observer is told; with
            // none pending (init at start-up) no payment result is posted.
            EventTagger.tagJuspayAuthApiFailure(response.status, response.message);
            if (mDeferredProcessMap != null) {
                mDeferredProcessMap = null;
                mDeferredScreenState = false;
                postErrorEvent("error", String.valueOf(response.message));
            }
        }
    };

    public void destroyJuspay(FragmentActivity activity) {
        // Does nothing when the SDK was never created.
        if (mHyperServices != null) {
            mHyperServices.resetActivity(activity);
        }
    }
}
