/*
 * Describes the app's notification channels and groups for the connect push library, and registers
 * the same channels with CleverTap. getNotificationChannelData packs six channel ids, two groups
 * and six channel definitions into a ChannelConfig.Builder, with "uncategorized" as the default
 * channel. setClevertapNotificationChannel reuses the same channel list but registers each channel
 * at maximum importance. NotificationChannel and NotificationChannelGroup exist only from Android
 * API 26, so these methods need that level at runtime.
 */
package com.lorvinor.olamoney.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.net.Uri;

import androidx.collection.ArraySet;

import com.clevertap.android.sdk.CleverTapAPI;
import com.lorvinor.connect.push.ChannelConfig;
import com.lorvinor.olamoney.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class NotificationChannelConfig {

    public static final String CHANNEL_ID_UPDATES = "updates";
    public static final String CHANNEL_ID_DISCOUNTS = "discounts";
    public static final String CHANNEL_ID_DEALS = "deals";
    public static final String CHANNEL_ID_NEWS = "news";
    public static final String CHANNEL_ID_TRANSACTIONAL = "transactional";
    public static final String CHANNEL_ID_UNCATEGORIZED = "uncategorized";
    /**
     * Sentinel meaning no custom sound. getChannel sets a sound only for other values, and every
     * channel here passes DEFAULT_SOUND, so all of them keep the system default.
     */
    public static final int DEFAULT_SOUND = -1;

    private static final String CHANNEL_GROUP_ID_UPDATES = "updates_group";
    private static final String CHANNEL_GROUP_ID_PROMOTION = "promotions";

    public static ChannelConfig.Builder getNotificationChannelData(Context context) {
        // The application context replaces the argument, so the builder and the channel names
        // never hold an Activity.
        context = context.getApplicationContext();
        return new ChannelConfig.Builder()
                .context(context)
                .defaultChannelId(CHANNEL_ID_UNCATEGORIZED)
                .channelIdSet(getChannelIdSet())
                .channelGroupList(getChannelGroupList(context))
                .channelList(getChannelList(context));
    }

    private static Set<String> getChannelIdSet() {
        // Holds the six distinct ids, which match the channel ids created in getChannelList.
        Set<String> idSet = new ArraySet<>();
        idSet.add(CHANNEL_ID_UPDATES);
        idSet.add(CHANNEL_ID_DISCOUNTS);
        idSet.add(CHANNEL_ID_DEALS);
        idSet.add(CHANNEL_ID_NEWS);
        idSet.add(CHANNEL_ID_TRANSACTIONAL);
        idSet.add(CHANNEL_ID_UNCATEGORIZED);
        return idSet;
    }

    private static List<NotificationChannel> getChannelList(Context context) {
        List<NotificationChannel> channels = new ArrayList<>();
        // Updates and transactional are IMPORTANCE_HIGH and the rest are DEFAULT, while
        // transactional and uncategorized belong to no group. Group ids passed here must match
        // those created in getChannelGroupList.
        channels.add(getChannel(context, CHANNEL_ID_UPDATES, R.string.notification_channel_update_name, CHANNEL_GROUP_ID_UPDATES, DEFAULT_SOUND, NotificationManager.IMPORTANCE_HIGH));
        channels.add(getChannel(context, CHANNEL_ID_DISCOUNTS, R.string.notification_channel_discount_name, CHANNEL_GROUP_ID_PROMOTION, DEFAULT_SOUND, NotificationManager.IMPORTANCE_DEFAULT));
        channels.add(getChannel(context, CHANNEL_ID_DEALS, R.string.notification_channel_deals_name, CHANNEL_GROUP_ID_PROMOTION, DEFAULT_SOUND, NotificationManager.IMPORTANCE_DEFAULT));
        channels.add(getChannel(context, CHANNEL_ID_TRANSACTIONAL, R.string.notification_channel_transactional_name, null, DEFAULT_SOUND, NotificationManager.IMPORTANCE_HIGH));
        channels.add(getChannel(context, CHANNEL_ID_NEWS, R.string.notification_channel_news_name, CHANNEL_GROUP_ID_UPDATES, DEFAULT_SOUND, NotificationManager.IMPORTANCE_DEFAULT));
        channels.add(getChannel(context, CHANNEL_ID_UNCATEGORIZED, R.string.notification_channel_uncategorized_name, null, DEFAULT_SOUND, NotificationManager.IMPORTANCE_DEFAULT));
        return channels;
    }

    private static NotificationChannel getChannel(Context context, String id, int name, String group, int sound, int importance) {
        NotificationChannel notificationChannel =
                new NotificationChannel(id, context.getString(name), importance);
        // Every channel vibrates, shows its content on the lock screen, shows a badge and does not
        // bypass Do Not Disturb.
        notificationChannel.enableVibration(true);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        notificationChannel.setBypassDnd(false);
        notificationChannel.setShowBadge(true);
        if (group != null) {
            notificationChannel.setGroup(group);
        }
        if (sound != DEFAULT_SOUND) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT)
                    .setContentType(AudioAttributes.CONTENT_TYPE_UNKNOWN)
                    .build();
            notificationChannel.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + sound), audioAttributes);
        }
        return notificationChannel;
    }

    private static List<NotificationChannelGroup> getChannelGroupList(Context context) {
        List<NotificationChannelGroup> channelGroups = new ArrayList<>();
        // Two groups are created; channels that name a group in getChannelList are placed inside
        // it.
        channelGroups.add(new NotificationChannelGroup(CHANNEL_GROUP_ID_UPDATES, context.getString(R.string.notification_channel_group_updates_name)));
        channelGroups.add(new NotificationChannelGroup(CHANNEL_GROUP_ID_PROMOTION, context.getString(R.string.notification_channel_group_promotions_name)));
        return channelGroups;
    }

    public static void setClevertapNotificationChannel(Context context) {
        List<NotificationChannel> notificationChannelList = NotificationChannelConfig.getChannelList(context);
        for (NotificationChannel channel : notificationChannelList) {
            // Called for each channel before createNotificationChannel, and its return value is
            // discarded.
            CleverTapAPI.getDefaultInstance(context);
            // IMPORTANCE_MAX is passed for every channel instead of that channel's own importance.
            // getChannel never sets a description, so getDescription passes whatever the channel
            // holds by default.
            CleverTapAPI.createNotificationChannel(context, channel.getId(), channel.getName(), channel.getDescription(), NotificationManager.IMPORTANCE_MAX, true);
        }
    }

}
