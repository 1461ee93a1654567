/*
 * Turns the system's sent-SMS result broadcast into a single Intent delivered through LiveData,
 * with the outcome recorded in a "status" extra. registerReceiverWithTimeout registers the
 * receiver, attaches the observer and schedules a fallback on the given Handler. If no broadcast
 * has arrived when the timeout fires, the fallback feeds a success intent through onReceive. The
 * mDataSet flag makes only the first of these two paths publish anything. unregisterReceiver
 * should be called afterwards to drop both the registration and the observer.
 */
package com.lorvinor.olamoneyrest.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.telephony.SmsManager;
import android.util.Log;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.lang.ref.WeakReference;

public class SmsSentBroadcastReceiver extends BroadcastReceiver {

    private final MutableLiveData<Intent> intentLiveData = new MutableLiveData<>();
    /**
     * Set after the first publication and never reset, so each instance reports at most one
     * result.
     */
    private boolean mDataSet = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent is copied so the status extra can be added without changing the intent the
        // system delivered.
        Intent resultIntent = new Intent(intent);

        // Only the first result (real broadcast or timeout) is delivered
        if(!mDataSet) {
            // Only RESULT_OK and generic failure set a status. The other codes still post an
            // intent, but it has no "status" extra.
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    Log.d("SmsSender", "SMS sent successfully.");
                    resultIntent.putExtra("status", "success");
                    break;
                case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                    Log.e("SmsSender", "Generic failure.");
                    resultIntent.putExtra("status", "failure");
                    break;
                case SmsManager.RESULT_ERROR_RADIO_OFF:
                    Log.e("SmsSender", "Radio is turned off.");
                    break;
                case SmsManager.RESULT_ERROR_NULL_PDU:
                    Log.e("SmsSender", "Null PDU.");
                    break;
                case SmsManager.RESULT_ERROR_NO_SERVICE:
                    Log.e("SmsSender", "No service available.");
                    break;
                default:
                    Log.e("SmsSender", "Unknown error: " + getResultCode());
                    break;
            }
            // postValue works from any thread, and observers receive the value on the main thread.
            intentLiveData.postValue(resultIntent);
            mDataSet = true;
        }
    }

    public LiveData<Intent> getBroadcastIntentLiveData() {
        return intentLiveData;
    }

    public void registerReceiverWithTimeout(Activity activity, IntentFilter filter, LifecycleOwner owner, Observer<Intent> observer,
                                             Handler timeoutHandler, Intent successIntent, long timeoutDuration) {
        try {
            // If registration fails the method returns at once, so no observer is attached and no
            // timeout is scheduled.
            activity.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
        } catch (Exception e) {
            Log.e("SmsSentReceiver", "Failed to register receiver: " + e.getMessage());
            return;
        }
        getBroadcastIntentLiveData().observe(owner, observer);

        // The context is held weakly. If it has been collected when the timeout fires, nothing is
        // delivered.
        WeakReference<Context> weakReference = new WeakReference<>(activity.getBaseContext());

        timeoutHandler.postDelayed(() -> {
            Context context = weakReference.get();
            if(context != null && !mDataSet) {
                // The extra is put before the call, so the copy made in onReceive carries
                // "success" whichever branch its switch takes.
                successIntent.putExtra("status", "success");
                try {
                    onReceive(context, successIntent);
                    Log.d("SmsSentReceiver", "Timeout occurred. No SMS broadcast received within " + timeoutDuration + "ms.");
                } catch (Exception e) {
                    Log.e("SmsSentReceiver", "Error in onReceive due to timeout: " + e.getMessage());
                }
            }
        }, timeoutDuration);
    }

    public void unregisterReceiver(Activity activity, Observer<Intent> observer) {
        try {
            activity.unregisterReceiver(this);
        } catch (Exception e) {
            Log.e("SmsSentReceiver", "Failed to unregister receiver: " + e.getMessage());
        }

        // The observer is removed even when unregistering the receiver threw.
        getBroadcastIntentLiveData().removeObserver(observer);
    }
}
