/*
 * Handles push-service callbacks. A new token is stored in the session and reported to the backend
 * and to CleverTap. Each incoming message is routed by its "sId" data entry: messages marked "ola"
 * get two extra data entries and go to the parent connect service. Every other message is copied
 * into a Bundle and handed to CleverTap to record and display.
 */
package com.lorvinor.olamoney.gcm;

import android.os.Bundle;
import android.text.TextUtils;

import com.clevertap.android.sdk.CleverTapAPI;
import com.google.firebase.messaging.RemoteMessage;
import com.lorvinor.connect.push.ConnectGcmListenerService;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.olamoneyrest.utils.OlaLog;

import java.util.Map;
import java.util.Random;

public class OmGcmListenerService extends ConnectGcmListenerService {

    @Override
    public void onNewToken(String token) {
        // An empty or null token is dropped, so nothing is stored or posted.
        if (!TextUtils.isEmpty(token)) {
            OMSessionInfo.getInstance().setFCMToken(token);
            // The session already holds the new token when the install registration call is made.
            OlaClient.getInstance(this).postGcmRegIdForInstall();
            CleverTapAPI defaultInstance = CleverTapAPI.getDefaultInstance(this);
            // As for messages below: without a CleverTap account there is no instance.
            if (defaultInstance != null) {
                defaultInstance.pushFcmRegistrationId(token, true);
            }
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        OlaLog.i("PUSH_NOTIFICATION", "message received");
        Map<String, String> data = message.getData();
        String senderId = data.get("sId");
        // The literal is compared against the entry, so a missing "sId" (null) goes to the
        // CleverTap branch instead of throwing.
        if ("ola".equals(senderId)) {
            Random random = new Random();
            // nextInt(1000) + 1 gives a value from 1 to 1000 inclusive; for example, nextInt
            // returning 0 yields "1". Both entries are put into the map from getData before
            // super.onMessageReceived runs.
            data.put("bId", String.valueOf(random.nextInt(1000) + 1));
            // String.valueOf(true) stores the text "true".
            data.put("ac", String.valueOf(true));
            super.onMessageReceived(message);
        } else {
            try {
                Map<String, String> data1 = message.getData();

                // An empty data map leads to no CleverTap call at all.
                if (!data1.isEmpty()) {
                    Bundle extras = new Bundle();
                    for (Map.Entry<String, String> entry : data1.entrySet()) {
                        String key = entry.getKey();
                        String value = entry.getValue();
                        extras.putString(key, value);
                    }
                    CleverTapAPI notification = CleverTapAPI.getDefaultInstance(getApplicationContext());
                    if (notification != null) {
                        notification.pushNotificationClickedEvent(extras);
                        CleverTapAPI.createNotification(getApplicationContext(), extras);
                    }
                }
            } catch(Throwable t) {
                OlaLog.e("PUSH_NOTIFICATION", "CleverTap error", t);
            }
        }
    }

}
