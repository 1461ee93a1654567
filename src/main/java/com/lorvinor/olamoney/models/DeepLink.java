/*
 * Base for deep links. It holds a Context plus a TYPE and an ACTION, which default to INTERNAL and
 * LAUNCH_ACTIVITY, and leaves building the target Intent to subclasses. addCommonExtras marks an
 * Intent as coming from a deep link before DeepLinkHandler launches it.
 */
package com.lorvinor.olamoney.models;

import android.content.Context;
import android.content.Intent;

import com.lorvinor.olamoney.utils.Constants;

public abstract class DeepLink {

    public enum TYPE {
        INTERNAL,
        EXTERNAL
    }

    public enum ACTION {
        LAUNCH_ACTIVITY
    }

    private Context mContext;
    private TYPE mType = TYPE.INTERNAL;
    private ACTION mAction = ACTION.LAUNCH_ACTIVITY;

    public DeepLink(Context context) {
        mContext = context;
    }

    public abstract Intent getIntent();

    public void setType(TYPE type) {
        mType = type;
    }

    public TYPE getType() {
        return mType;
    }

    public void setAction(ACTION action) {
        mAction = action;
    }

    public ACTION getAction() {
        return mAction;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Returns the Intent it was given, null included, with the from-deeplink extra set to true
     * when the Intent is non-null.
     */
    public Intent addCommonExtras(Intent intent) {
        if (intent != null) {
            intent.putExtra(Constants.DeepLink.FROM_DEEPLINK, true);
        }
        return intent;
    }
}
