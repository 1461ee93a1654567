package com.lorvinor.connect.inapp.interfaces;

import com.lorvinor.connect.inapp.templates.InAppInfo;

/**
 * Told by a template when it is ready to be shown (its image has arrived), and asked to count a
 * show of a campaign.
 */
public interface InAppNotificationListener {
    void onInAppNotificationReady(InAppInfo inAppInfo);

    void updateCampaign(String campaignId);
}
