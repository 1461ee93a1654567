package com.lorvinor.connect.inbox;

import android.content.Context;

import com.lorvinor.connect.wrapper.BaseSDK;
import com.lorvinor.networkinterface.INetwork;

import java.util.Map;

/**
 * Inbox SDK: keeps campaigns that in-app templates cache for later reading, in InboxDatabaseHelper.
 * It must be added to ConnectWrapper before insert is used.
 */
public class ConnectInbox extends BaseSDK {

    private static ConnectInbox sInstance;
    private InboxDatabaseHelper dbHelper;

    private ConnectInbox() {
    }

    public static synchronized ConnectInbox getInstance() {
        if (sInstance == null) {
            sInstance = new ConnectInbox();
        }
        return sInstance;
    }

    /**
     * An entry with an entity id already stored replaces the old one.
     */
    public void insert(InboxEntity entity) {
        dbHelper.insert(entity.type, entity.entityId, entity.validFrom, entity.validTo, entity.details);
    }

    @Override
    public void initUrls(Context context, Map<String, String> keyUrlMap) {
        // The inbox is local only and needs no URL.
    }

    @Override
    public void provideResources(Context context, INetwork network) {
        dbHelper = new InboxDatabaseHelper(context);
        dbHelper.openDB();
    }

    @Override
    public void clear() {
        dbHelper.flushAll();
    }
}
