/*
 * Singleton that holds Connect push state. It registers the device's push token with the backend,
 * sends delivered, open and dismissed acknowledgements, and holds channel settings and action
 * callbacks. provideResources must run before anything that uses preferences, the network
 * interface or the analytics context, and initUrls must run before registration or
 * acknowledgements have URLs. Registration stores the token, the request body and a "registered
 * with backend" flag in a private SharedPreferences file. The flag is cleared before each upload
 * and set only when the server answers status SUCCESS, so provideResources can resend the stored
 * body on a later start.
 */
package com.lorvinor.connect.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorvinor.batcher.Batcher;
import com.lorvinor.connect.push.interfaces.IActions;
import com.lorvinor.connect.utils.Utils;
import com.lorvinor.connect.wrapper.BaseSDK;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.networkinterface.DataRequester;
import com.lorvinor.networkinterface.INetwork;
import com.lorvinor.networkinterface.NetworkCallbackObject;
import com.lorvinor.networkinterface.model.PushStatusModel;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Connect Push related SDK
 */
public class ConnectPush extends BaseSDK {
    private static final String LOGTAG = ConnectPush.class.getSimpleName();
    private static ConnectPush sInstance;
    /**
     * Static, so the URLs are shared by every use of the class; initUrls keeps the first non-null
     * value it set.
     */
    private static String REGISTRATION_URL;
    private static String ACK_URL;
    public static final String PREF_FILE_NAME = "ConnectFcmPrefFile";
    private Context mContext;
    private INetwork mNetworkInterface;
    private IActions mActions;
    private ChannelConfig channelConfig;
    /**
     * Merged into every registration body. setMandatoryParams replaces the reference wholesale and
     * may set it to null, which setRegistrationId checks for.
     */
    Map<String, String> mMandatoryParams = new HashMap<>();
    SharedPreferences preferences;

    private ConnectPush() {
    }

    /**
     * Lazily creates the single instance on first call; every caller shares it.
     */
    public static synchronized ConnectPush getInstance() {
        if (sInstance == null) {
            synchronized (ConnectPush.class) {
                if (sInstance == null) {
                    sInstance = new ConnectPush();
                }
            }
        }
        return sInstance;
    }

    /**
     * Method to send push ack events based on an interface
     *
     * @param pushStatusModel
     */
    public void notifyPushStatus(PushStatusModel pushStatusModel) {
        // Needs the network interface supplied by provideResources.
        mNetworkInterface.notifyPushStatus(pushStatusModel);
    }

    /**
     * Method to send push received ack
     *
     * @param pushId
     * @param notifChannelSource
     */
    public void ackPushReceived(String pushId, String notifChannelSource) {
        // Delivered acks carry no booking id; notifChannelSource becomes channel_source, or "NA"
        // when empty.
        sendPushAck(pushId, null, "delivered",
                    String.valueOf(System.currentTimeMillis()), notifChannelSource);
    }

    /**
     * Method to set params sent along with the push registration
     *
     * @param mandatoryParams
     */
    public void setMandatoryParams(Map<String, String> mandatoryParams) {
        mMandatoryParams = mandatoryParams;
    }

    /**
     * Method to send push open ack
     *
     * @param pushId
     */
    public void ackPushOpened(String pushId) {
        // Open acks carry no booking id, and channel_source is "NA".
        sendPushAck(pushId, "open", String.valueOf(System.currentTimeMillis()));
    }

    /**
     * Method to send push dismissed ack
     *
     * @param pushId
     * @param bookingId
     */
    public void ackPushDismissed(String pushId, String bookingId) {
        sendPushAck(pushId, bookingId, "dismissed",
                    String.valueOf(System.currentTimeMillis()));
    }

    /**
     * Method to set GCM Id and update push registration
     *
     * @param registrationId
     * @param countryCode
     * @param extraParams
     */
    public void setRegistrationId(String registrationId, String countryCode, Map<String, String> extraParams) {
        // The token is stored and the flag cleared before uploading, so an upload that fails or is
        // never confirmed leaves the flag false. checkGcmRegIdStatus can then retry.
        setGcmRegId(registrationId);
        setGcmRegWithBackend(false);
        Bundle bundle = new Bundle();
        // "src" is logged to analytics as "source" and removed from the caller's own map, so it is
        // not sent to the server.
        if (extraParams != null && extraParams.containsKey("src")) {
            bundle.putString("source", extraParams.get("src"));
            extraParams.remove("src");
        }
        FirebaseAnalytics.getInstance(mContext).logEvent("update_registration", bundle);
        Map<String, String> paramMap = new HashMap<>();
        if (mMandatoryParams != null) {
            paramMap.putAll(mMandatoryParams);
        }
        if (extraParams != null) {
            paramMap.putAll(extraParams);
        }
        // Put order decides precedence: extra params override mandatory ones, and these two keys
        // override both. Example: mandatory {a:1} with extra {a:2, src:x} gives a body with a=2,
        // registration_id and sim_iso_country, while src is only logged.
        paramMap.put("registration_id", registrationId);
        paramMap.put("sim_iso_country", countryCode);
        String body = new JSONObject(paramMap).toString();
        // Saved before the upload so the exact body can be resent later by checkGcmRegIdStatus.
        setGcmRegIdData(body);
        updateServer(body);
    }

    private void updateServer(String body) {
        String url = REGISTRATION_URL;
        // The callback is passed as a WeakReference; the mCallbackObject field on this singleton
        // keeps it reachable.
        WeakReference<NetworkCallbackObject> weakRef = new WeakReference<NetworkCallbackObject>(mCallbackObject);
        String methodType = "PUT";
        // Every registration uses the same request id, so callbacks cannot tell requests apart.
        String requestId = "requestID";
        mNetworkInterface.createServerRequest(weakRef, methodType, url,
                body.getBytes(), requestId);
    }

    NetworkCallbackObject mCallbackObject = new NetworkCallbackObject() {
        @Override
        public void onSuccess(Object response, String requestID) {
            OLog.d("Connect GCMRE OnSuccess %s", String.valueOf(requestID));
            // Starts as FAILURE, so a response that is not JSON or has no "status" key leaves the
            // flag false.
            String status = "FAILURE";
            try {
                String jsonString = response.toString();
                status = new JSONObject(jsonString).getString("status");
                OLog.d("Connect v3/user/update_registration resonse status = %s", status);
            } catch (JSONException ex) {
                OLog.d("Connect v3/user/update_registration failed");
            }
            if (status.equals("SUCCESS")) {
                OLog.d("Connect v3/user/update_registration success");
                setGcmRegWithBackend(true);
            } else {
                OLog.d("Connect v3/user/update_registration failed");
                setGcmRegWithBackend(false);
            }
        }

        @Override
        public void onFailure(Throwable apiError, String requestID) {
            // Leaves the flag as setRegistrationId cleared it, so the stored body is resent on the
            // next provideResources.
            OLog.d("Connect GCMRE onFailure %s", String.valueOf(requestID));
        }
    };

    private void sendPushAck(String pushId, String event, String timestamp) {
        sendPushAck(pushId, null, event, timestamp);
    }

    private void sendPushAck(String pushId, String bookingId, String event, String timestamp) {
        sendPushAck(pushId, bookingId, event, timestamp, null);
    }

    private void sendPushAck(String pushId, String bookingId, String event, String timestamp, String channel) {
        // If initUrls has not set ACK_URL, the ack is dropped silently.
        if (Utils.notEmpty(ACK_URL)) {
            Map<String, String> data = new HashMap<>();
            data.put("requestId", pushId);

            if (Utils.notEmpty(bookingId)) {
                data.put("booking_id", bookingId);
            }
            data.put("event", event);
            data.put("timestamp", timestamp);
            // provider and channel are fixed for every ack; only channel_source varies.
            data.put("provider", "gcm");
            data.put("channel", "push");
            data.put("channel_source", Utils.notEmpty(channel) ? channel : "NA");
            // The ack is posted as form data to ACK_URL through Batcher.
            Batcher.newBuilder().method(Batcher.Method.POST).url(ACK_URL)
                    .mapData(data)
                    .immediate().batch();
        }
    }

    private void setGcmRegId(String gcmId) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("registration_id", gcmId);
        // apply() writes to disk asynchronously; the in-memory value is visible at once.
        editor.apply();
    }

    public String getGcmRegId() {
        return preferences.getString("registration_id", null);
    }

    private void setGcmRegIdData(String data) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("request_data", data);
        editor.apply();
    }

    private void setGcmRegWithBackend(boolean status) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("gcm_reg_with_backend", status);
        editor.apply();
    }

    @Override
    public void provideResources(Context context, INetwork inetwork) {
        mNetworkInterface = inetwork;
        mContext = context;
        // Every preference accessor in this class depends on this assignment happening first.
        preferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        checkGcmRegIdStatus();
    }

    private void checkGcmRegIdStatus() {
        // Resends only when the backend flag is false, a token is stored and the saved request
        // body is non-empty.
        if (!preferences.getBoolean("gcm_reg_with_backend", false)
                && !TextUtils.isEmpty(preferences.getString("registration_id", ""))) {
            String body = preferences.getString("request_data", "");
            if (!TextUtils.isEmpty(body)) {
                Bundle bundle = new Bundle();
                bundle.putString("source", "checkGcmRegIdStatus");
                FirebaseAnalytics.getInstance(mContext).logEvent("update_registration", bundle);
                updateServer(body);
            }
        }
    }

    @Override
    public void initUrls(Context context, Map<String, String> keyUrlMap) {
        String connectPushAckUrl = keyUrlMap.get("connect_push_ack");
        if (TextUtils.isEmpty(connectPushAckUrl)) {
            throw new IllegalArgumentException("Connect Push urls cannot be empty. Add connect_push_ack to keyUrlMap");
        } else {
            String url = ACK_URL;
            ACK_URL = url != null ? url : connectPushAckUrl;
            OLog.d(LOGTAG, "ACK_URL " + ACK_URL);
        }

        String connectPushRegUrl = keyUrlMap.get("connect_push_registration");
        if (TextUtils.isEmpty(connectPushRegUrl)) {
            throw new IllegalArgumentException("Connect Push urls cannot be empty. Add connect_push_registration to keyUrlMap");
        } else {
            String url = REGISTRATION_URL;
            REGISTRATION_URL = url != null ? url : connectPushRegUrl;
            OLog.d(LOGTAG, "REGISTRATION_URL " + REGISTRATION_URL);
        }
    }

    /**
     * Method to get image for push notifications
     *
     * @param requestCallback
     * @param posId
     * @param type
     * @param url
     * @param imgType
     */
    public void getPushNotificationImage(WeakReference<DataRequester> requestCallback, int posId,
                                         int type, String url, String imgType) {
        mNetworkInterface.getInAppImage(requestCallback, posId, type, url, imgType);
    }

    public void setActions(IActions actions) {
        mActions = actions;
    }

    public IActions getActions() {
        return mActions;
    }

    @Override
    public void clear() {
        // commit() clears the token, stored body and flag synchronously. Channel config, actions,
        // mandatory params and the static URLs are left as they are.
        preferences.edit().clear().commit();
    }

    public ChannelConfig getChannelConfig() {
        return channelConfig;
    }

    public void setChannelConfig(ChannelConfig.Builder channelConfigBuilder) {
        // Building here registers the channels with the system right away, and any exception from
        // the builder's checks propagates to the caller.
        channelConfig = channelConfigBuilder.build();
    }
}
