// Stand-in for the MoEngage push SDK (MoEPushHelper), a marketing SDK that no registry serves.
// It only tells MoEngage pushes apart from others, by the "push_from" key MoEngage puts in the
// data of its FCM messages.
package com.moengage.pushbase;

import java.util.Map;

public final class MoEPushHelper {
    private static final MoEPushHelper INSTANCE = new MoEPushHelper();

    private MoEPushHelper() {
    }

    public static MoEPushHelper getInstance() {
        return INSTANCE;
    }

    public boolean isFromMoEngagePlatform(Map<String, String> payload) {
        return payload != null && "moengage".equals(payload.get("push_from"));
    }
}
