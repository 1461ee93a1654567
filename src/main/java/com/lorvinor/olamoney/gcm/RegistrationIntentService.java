/*
 * Fetches the current Firebase messaging token as queued background work. Once the token is
 * available, it is stored in the session and posted for the logged-in registration. Callers start
 * it through enqueJob, and the token request completes asynchronously, after onHandleWork has
 * returned.
 */
package com.lorvinor.olamoney.gcm;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.core.app.JobIntentService;

import com.google.firebase.messaging.FirebaseMessaging;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;

public class RegistrationIntentService extends JobIntentService {

    public static void enqueJob(Context context) {
        // 135 is the job id passed to enqueueWork, and the Intent carries no extras.
        enqueueWork(context, RegistrationIntentService.class, 135, new Intent());
    }

    @Override
    protected void onHandleWork(Intent intent) {
        final OlaClient client = OlaClient.getInstance(getApplicationContext());
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            // A failed task, or a null or empty token, leaves both the session and the backend
            // untouched.
            if (task.isSuccessful()) {
                String mToken = null;
                if (null != task.getResult()) {
                    mToken = task.getResult();
                }
                if (!TextUtils.isEmpty(mToken)) {
                    OMSessionInfo.getInstance().setFCMToken(mToken);
                    client.postGcmRegIdForLogin();
                }
            }
        });
    }
}
