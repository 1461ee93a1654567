/*
 * Tracks how many activities are started and not yet stopped, so the app's move to the background
 * can be detected and reported, and keeps the in-app module pointed at the activity currently on
 * screen. Starts raise the count and record the started activity. Stops lower it, report
 * backgrounding when it reaches zero, and detach the in-app activity only if the stopped one was
 * the last started.
 */
package com.lorvinor.connect.wrapper;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.lorvinor.connect.event.ConnectEvent;
import com.lorvinor.connect.inapp.ConnectInApp;

public class ConnectActivityLifecycleCallbacks implements
        Application.ActivityLifecycleCallbacks {

    /**
     * Set to the package name when constructed, then replaced on every start with the key of the
     * last started activity.
     */
    String classPath;
    String packageName;

    /**
     * Started minus stopped activities. During a move from A to B, B starts before A stops, so the
     * count never reaches zero.
     */
    private int mActivityCount = 0;

    public ConnectActivityLifecycleCallbacks(Context context) {

        classPath = context.getApplicationContext().getPackageName();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Reports creation only when no activity is started, such as on launch or on return from
        // the background.
        if(mActivityCount == 0){
            ConnectEvent.getInstance().onActivityCreated();

        }

    }

    @Override
    public void onActivityStarted(Activity activity) {
        mActivityCount++;
        classPath = packageName + activity.getLocalClassName();
        ConnectInApp.getInstance().setInAppActivity(activity);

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
        if(mActivityCount == 0){
            ConnectInApp.getInstance().appGoingBackground();
            ConnectEvent.getInstance().appGoingBackground();
        }
        String currentActivity = packageName + activity.getLocalClassName();
        // Both keys have the same prefix, so this matches only when the stopped activity is the
        // last one started. In a move from A to B, A stops after B starts, and B stays attached.
        if (currentActivity.equals(classPath)) {
            ConnectInApp.getInstance().setInAppActivity(null);
        }

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
