/*
 * Collects notification channels, optional channel groups, a set of channel ids and a default
 * channel id through a builder. build() validates them, registers the groups and then the channels
 * with the system NotificationManager, and returns a ChannelConfig that answers only the default
 * id and membership queries. Membership is checked against the id set as handed to the builder,
 * not against the registered channels.
 */
package com.lorvinor.connect.push;

import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;

import java.util.List;
import java.util.Set;

/**
 * Holds the notification channel configuration; the builder also registers the channels with the system.
 */
public class ChannelConfig {
    private String defaultChannelId;
    /**
     * Holds the same Set reference given to the builder; build() only compares its size to the
     * channel list and never matches its ids against the channels' own ids.
     */
    private Set<String> channelIdSet;

    private ChannelConfig() {
    }

    public String getDefaultChannelId() {
        return defaultChannelId;
    }

    /**
     * channelIdSet is non-null for any instance made by build(), because checkPreconditions
     * rejects a null set.
     */
    public boolean hasChannel(String channelId) {
        return channelIdSet.contains(channelId);
    }


    public static class Builder {
        Context context;
        List<NotificationChannel> notificationChannelList;
        List<NotificationChannelGroup> notificationChannelGroupList;
        Set<String> notificationChannelIdSet;
        String defaultChannelId;

        public Builder context(Context context) {
            // Keeps the application context so the builder does not hold on to an activity; a null
            // argument throws here, before build() runs.
            this.context = context.getApplicationContext();
            return this;
        }

        public Builder channelList(List<NotificationChannel> notificationChannelList) {
            this.notificationChannelList = notificationChannelList;
            return this;
        }

        public Builder channelGroupList(List<NotificationChannelGroup> notificationChannelGroupList) {
            this.notificationChannelGroupList = notificationChannelGroupList;
            return this;
        }

        public Builder channelIdSet(Set<String> channelIdSet) {
            this.notificationChannelIdSet = channelIdSet;
            return this;
        }

        public Builder defaultChannelId(String defaultChannelId) {
            this.defaultChannelId = defaultChannelId;
            return this;
        }

        /**
         * Groups are created before channels so channels can refer to them. If the notification
         * service is unavailable, registration is skipped but a config is still returned.
         */
        public ChannelConfig build() {
            checkPreconditions();
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null) {
                if (notificationChannelGroupList != null) {
                    nm.createNotificationChannelGroups(notificationChannelGroupList);
                }
                nm.createNotificationChannels(notificationChannelList);
            }
            ChannelConfig config = new ChannelConfig();
            config.defaultChannelId = defaultChannelId;
            config.channelIdSet = notificationChannelIdSet;
            return config;
        }

        private void checkPreconditions() {
            checkNotNull(context, "context");
            checkNotNull(defaultChannelId, "defaultChannelId");
            checkNotNull(notificationChannelIdSet, "channelIdSet");
            checkNotNull(notificationChannelList, "channelList");
            // Only counts are compared: 3 channels with ids {a, b} fail, while 2 channels with any
            // two ids pass. The mismatch is reported as a NullPointerException, like the null
            // checks.
            if (notificationChannelList.size() != notificationChannelIdSet.size()) {
                throw new NullPointerException("channelList and channelIdSet have different sizes.");
            }
        }

        private static <T> void checkNotNull(T arg, String name) {
            if (arg == null) {
                throw new NullPointerException(name + " cannot be null.");
            }
        }

    }

}
