package com.lorvinor.batcher;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * Tells Batcher when the app comes to the foreground (failed requests are queued again) and when
 * it goes to the background (all stored requests are flushed). Register it after Batcher.init.
 */
public class BatcherActivityLifecycleCallbacks implements
        Application.ActivityLifecycleCallbacks {

    private int mActivityCount = 0;

    public BatcherActivityLifecycleCallbacks(Context context) {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (mActivityCount == 0) {
            Batcher.INSTANCE.appComingForeground();
        }
        mActivityCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        mActivityCount--;
        if (mActivityCount == 0) {
            Batcher.INSTANCE.appGoingBackground();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
