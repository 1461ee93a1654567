/*
 * Routes each incoming Firebase Cloud Messaging data message by asking MoEngage's helper whether
 * the payload is one of its own. MoEngage payloads first trigger a delivery acknowledgement
 * through ConnectPush, if remote config allows it, and are then passed to MoEngage's Firebase
 * helper. Other messages go to a lazily created PushHandler, but only when their sender-id field
 * equals the Connect sender value. The remote config value is parsed with Gson on every MoEngage
 * message.
 */
package com.lorvinor.connect.push;

import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;
import com.google.gson.Gson;
import com.moengage.firebase.MoEFireBaseHelper;
import com.moengage.pushbase.MoEPushHelper;
import com.lorvinor.connect.models.FeedbackPushConfigData;
import com.lorvinor.customer.app.OLog;

import java.util.Map;
import java.util.regex.Matcher;

/**
 * Receives FCM messages and routes them either to MoEngage or to the Connect push handler.
 */
public class ConnectGcmListenerService extends FirebaseMessagingService {
    public static final String CONNECT_SENDER_ID = "ola";
    public static final String SENDER_ID = "sId";
    public static final String SOURCE_MOE = "moengage";
    public static final String SOURCE_CONNECT = "connect";
    public static final String FEEDBACK_PUSH_CONFIG = "feedback_push_config";
    /**
     * Constant true, so the MoEngage check runs for every message.
     */
    private static final boolean ENABLE_MOE = true;
    /**
     * Created on the first Connect message and reused for later messages handled by this service
     * instance.
     */
    PushHandler pushHandler;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (remoteMessage != null) {
            Map<String, String> data = remoteMessage.getData();
            MoEPushHelper pushHelper = MoEPushHelper.getInstance();
            if (ENABLE_MOE && pushHelper.isFromMoEngagePlatform(data)) {
                // The campaign id is pulled from the moe_cid_attr attribute string; it is "NA"
                // when it cannot be found.
                tagFeedbackPushEvent(getCampaignId(data.get("moe_cid_attr"), "moe_campaign_id"), SOURCE_MOE);
                MoEFireBaseHelper.getInstance().passPushPayload(getApplicationContext(),
                        data);
            } else {
                Map<String, String> map = remoteMessage.getData();
                String senderId = map.get(SENDER_ID);
                // Messages that are neither MoEngage payloads nor carry sId equal to "ola" are
                // dropped without any action.
                if (senderId != null && senderId.equals(CONNECT_SENDER_ID)) {
                    if (pushHandler == null) {
                        pushHandler = new PushHandler(this);
                    }
                    pushHandler.handleMessage(map);
                }
            }
        }
    }

    private void tagFeedbackPushEvent(String campaignId, String channelSource) {
        FeedbackPushConfigData configData = geFeedbckPushConfig();
        if (configData != null) {
            // Only the MoEngage source can send an acknowledgement; any other source does nothing.
            switch (channelSource) {
                case SOURCE_MOE:
                    if (configData.getEnableMoengagePush()) {
                        ConnectPush.getInstance().ackPushReceived(campaignId, channelSource);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns null when the remote value is null or Gson fails to parse it, and the caller then
     * skips the acknowledgement. Gson also returns null for an empty string.
     */
    private FeedbackPushConfigData geFeedbckPushConfig() {
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigValue value = remoteConfig.getValue(FEEDBACK_PUSH_CONFIG);
        if (value != null) {
            String jsonResponse = value.asString();
            try {
                return new Gson().fromJson(jsonResponse, FeedbackPushConfigData.class);
            } catch (Exception e) {
                OLog.d("FEEDBACK PUSH exception while getting remote config");
            }
        }
        return null;
    }

    /**
     * Treats str as comma-separated pairs split on ':' and returns the right side of the first
     * pair whose left side contains key, with all double quotes removed. Example:
     * 'a:1,"moe_campaign_id":"c42"' gives 'c42'. Only y[1] is used, so a value that itself
     * contains ':' is cut at that colon. It returns "NA" for empty input, when no pair matches, or
     * on any exception.
     */
    private String  getCampaignId(String str, String key) {
        try {
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(str) && str.contains(key)) {
                String[] keyVal = str.split(",");
                if (keyVal == null || keyVal.length <= 0) return "NA";
                for (String item : keyVal) {
                    if (item == null || TextUtils.isEmpty(item)) continue;
                    String[] y = item.split(":");
                    if (y != null && y.length > 1
                                 && y[0] != null && !TextUtils.isEmpty(y[0]) && y[0].contains(key)
                                 && y[1] != null && !TextUtils.isEmpty(y[1])) {
                        // Matcher.quoteReplacement("") is an empty replacement, so every double
                        // quote is stripped.
                        return y[1].replaceAll("\"", Matcher.quoteReplacement(""));
                    }
                }
            }
        } catch (Exception e) {
            OLog.report(e, "GET CAMPAIGN ID feedback push");
        }
        return "NA";
    }
}
