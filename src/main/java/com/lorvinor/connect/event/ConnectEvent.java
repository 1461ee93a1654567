/*
 * Turns named app events into JSON payloads and queues them through the Batcher. A second copy
 * goes to a medium-priority URL when the event name is in the list ConnectConfigHelper supplies. A
 * single lazily created instance holds the default URL, the app version and the config helpers.
 * Callers set the Retrofit service, then call provideResources and initUrls, before tagging
 * events.
 */
package com.lorvinor.connect.event;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.lorvinor.batcher.Batcher;
import com.lorvinor.connect.event.config.ConnectConfigHelper;
import com.lorvinor.connect.event.config.OMConfigHelper;
import com.lorvinor.connect.wrapper.BaseSDK;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.networkinterface.INetwork;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;

public class ConnectEvent extends BaseSDK {

    private static final String LOGTAG = ConnectEvent.class.getSimpleName();
    private static ConnectEvent sInstance;
    /**
     * This is static, so the first connect URL kept by initUrls persists; tagEvent falls back to
     * it when no key is passed.
     */
    private static String URL;
    private static final String IS_OM_EVENT = "isOmEvent";
    private String versionName;
    private OMConfigHelper omConfigHelper;
    private ConnectConfigHelper configHelper;
    private Retrofit retrofit;
    private String mediumPriorityUrl;

    private ConnectEvent() {
    }

    public static synchronized ConnectEvent getInstance() {
        if (sInstance == null) {
            synchronized (ConnectEvent.class) {
                if (sInstance == null) {
                    sInstance = new ConnectEvent();
                }
            }
        }
        return sInstance;
    }

    /**
     * True once getInstance has been called, even before provideResources or initUrls have run.
     */
    public static boolean isInitialized() {
        return sInstance != null;
    }

    /**
     * Set the retrofit service managed by the Caller app
     */
    public void setRetrofitService(Retrofit service) {
        this.retrofit = service;
    }

    /**
     * creates a event object to be tagged
     */
    @Override
    public void tagEvent(String eventName, Map<String, String> attrs,
        boolean requestImmediate, String key) {

        if (TextUtils.isEmpty(eventName)) {
            throw new IllegalArgumentException("Event Name should not be null");
        }

        JSONObject data;
        boolean isOmEvent = false;
        // The caller's map is changed in place, so it must be mutable. It gains om_batch_size and
        // loses isOmEvent, so that flag never reaches the payload. Only "true", in any case, sets
        // isOmEvent.
        if (attrs != null && attrs.containsKey(IS_OM_EVENT)) {
            isOmEvent = Boolean.parseBoolean(attrs.get(IS_OM_EVENT));
            attrs.put("om_batch_size", String.valueOf(Batcher.INSTANCE.getOmBatchSize()));
            attrs.remove(IS_OM_EVENT);
        }
        // Keys are lowercased, so Screen becomes screen. A null key throws an exception. Keys that
        // differ only in case collapse, and the last one iterated wins.
        Map<String, String> sanitisedAttribute = getSanitisedAttribute(attrs);
        try {

            data = new JSONObject();
            data.put("name", eventName);
            data.put("timestamp", String.valueOf(System.currentTimeMillis()));

            if (versionName != null) {
                data.put("ver", versionName);
            }

            // When no attributes remain, attrs is left out, and the payload carries only name,
            // timestamp and, if known, ver.
            if (sanitisedAttribute != null && !sanitisedAttribute.isEmpty()) {
                data.put("attrs", new JSONObject(sanitisedAttribute));
            }

            // An empty or null key sends the event to the default URL; any other key is used as
            // the URL itself.
            Batcher.Builder batchBuilder = Batcher.newBuilder()
                .method(Batcher.Method.POST)
                .url(TextUtils.isEmpty(key) ? URL : key)
                .data(data.toString())
                .isOmEvent(isOmEvent);
            if (requestImmediate) {
                batchBuilder.immediate();
            }
            batchBuilder.batch();
            // The second copy carries the same JSON, including the timestamp, but not the OM or
            // immediate flags.
            putInMediumPriorityQueueIfPresent(eventName, data.toString());
        } catch (JSONException e) {
            // A JSONException drops the event; only the stack trace is printed.
            e.printStackTrace();
        }
    }

    /**
     * Queues a medium-priority copy, then hands Batcher the configured batch size and a callback
     * that restarts the alarm service through configHelper.
     */
    private void putInMediumPriorityQueueIfPresent(String eventName, String data) {
        if (isMediumPriorityEvent(eventName)) {
            Batcher.Builder batchBuilder = Batcher.newBuilder()
                .method(Batcher.Method.POST)
                .url(mediumPriorityUrl)
                .data(data);
            batchBuilder.mediumPriority();
            batchBuilder.batch();

            Batcher.INSTANCE.handleMediumPriorityEvents(configHelper.getBatchSize(), new Batcher.ConnectCallBack() {
                @Override
                public void callStopAndStartAlarmService() {
                    configHelper.stopAndStartAlarmService();
                }
            });
        }
    }

    private boolean isMediumPriorityEvent(String eventName) {
        List<String> eventList = configHelper.getEventList();

        if (eventList != null) {
            return eventList.contains(eventName);
        } else {
            return false;
        }
    }

    private Map<String, String> getSanitisedAttribute(final Map<String, String> attrs) {
        Map<String, String> sanitised = new HashMap<>();
        if (attrs != null) {
            for (Map.Entry<String, String> entry : attrs.entrySet()) {
                if (entry.getKey() != null) {
                    sanitised.put(entry.getKey().toLowerCase(), entry.getValue());
                } else {
                    throw new IllegalArgumentException("Event Attribute Key should not be null");
                }
            }

        }
        return sanitised;
    }

    @Override
    public void provideResources(Context context, final INetwork iNetwork) {
        try {
            // If the package lookup fails, versionName and both helpers stay null.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
            // The helper takes whatever retrofit holds at this moment, so setRetrofitService must
            // come first.
            configHelper = new ConnectConfigHelper(context, retrofit);
            omConfigHelper = new OMConfigHelper();
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    public void onActivityCreated() {
        if (configHelper != null) {
            configHelper.getEventConfig();
        }
    }

    @Override
    public void initUrls(Context context, Map<String, String> urlMap) {
        final String connectUrl = urlMap.get(ConnectEventUrlKeys.CONNECT_EVENT_URL);
        mediumPriorityUrl = urlMap.get(ConnectEventUrlKeys.CONNECT_MEDIUM_PRIORITY_EVENT_URL);
        if (TextUtils.isEmpty(connectUrl)) {
            throw new IllegalArgumentException("Connect event urls cannot be empty. Add connect_event_url "
                + "to keyUrlMap");
        }
        // Only the first connect URL is kept; later calls cannot replace it. mediumPriorityUrl is
        // overwritten on every call, even when the check below throws, and it may be null.
        URL = (URL != null) ? URL :  connectUrl;
        OLog.d(LOGTAG, " connect_event_url " + URL);
        OLog.d(LOGTAG, " mediumPriorityUrl " + mediumPriorityUrl);
    }

    /**
     * This needs provideResources to have run, because configHelper is used without a null check.
     */
    public void appGoingBackground() {
        configHelper.removeAlarmService();
    }
}
