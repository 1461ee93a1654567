/*
 * Identifies a request by tag, fragment name and activity name. Two identifiers are equal when any
 * non-empty field on this side equals the same field on the other, checked in the order tag,
 * fragment, activity.
 */
package com.lorvinor.olamoneyrest.models;

import android.text.TextUtils;

public class VolleyTag {
    public String activityName;
    public String fragmentName;
    public String tag;

    public VolleyTag(String activityName, String fragmentName, String tag) {
        this.activityName = activityName;
        this.fragmentName = fragmentName;
        this.tag = tag;
    }

    @Override
    public boolean equals(Object obj) {
        // A single level is enough: tags "t1" and "t2" with the same non-empty activity name are
        // still equal, because the check falls through to activityName.
        boolean result = false;
        if (obj instanceof VolleyTag) {
            VolleyTag tagObj = (VolleyTag) obj;
            if (!TextUtils.isEmpty(tag) && tag.equals(tagObj.tag)) {
                result = true;
            } else if (!TextUtils.isEmpty(fragmentName) && fragmentName.equals(tagObj.fragmentName)) {
                result = true;
            } else result = !TextUtils.isEmpty(activityName) && activityName.equals(tagObj.activityName);
        }
        return result;
    }
}
