// Stand-in for the MoEngage Firebase module (MoEFireBaseHelper), a marketing SDK that no registry
// serves. There is no MoEngage service here, so a passed push is logged and shown nowhere.
package com.moengage.firebase;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class MoEFireBaseHelper {
    private static final MoEFireBaseHelper INSTANCE = new MoEFireBaseHelper();

    private MoEFireBaseHelper() {
    }

    public static MoEFireBaseHelper getInstance() {
        return INSTANCE;
    }

    public void passPushPayload(Context context, Map<String, String> payload) {
        Log.i("MoEngage", "push payload not shown (stand-in): " + (payload == null ? 0 : payload.size()) + " keys");
    }
}
