package com.lorvinor.connect.inapp.templates;

import com.lorvinor.connect.inapp.interfaces.InAppNotificationListener;
import com.lorvinor.connect.inapp.models.CampaignDetail;
import com.lorvinor.networkinterface.INetwork;

/**
 * Chooses the template by the campaign type: "1", "3" and "4" are dialogs, "5" a snack bar and
 * "2" a silent deep link. Any other type gives null, and nothing is shown.
 */
public class InAppInfoFactory {

    public static InAppInfo createTemplateInfo(CampaignDetail campaignDetail, INetwork networkInterface,
                                               InAppNotificationListener inAppNotificationListener) {
        String type = campaignDetail.getCampaignType();
        if (type == null) {
            return null;
        }
        switch (type) {
            case "1":
                return new InAppTemplate1Info(campaignDetail, networkInterface, inAppNotificationListener);
            case "2":
                return createSilentInfo(campaignDetail, networkInterface, inAppNotificationListener);
            case "3":
                return new InAppTemplate3Info(campaignDetail, networkInterface, inAppNotificationListener);
            case "4":
                return new InAppTemplate4Info(campaignDetail, networkInterface, inAppNotificationListener);
            case "5":
                return new InAppTemplate5Info(campaignDetail, networkInterface, inAppNotificationListener);
            default:
                return null;
        }
    }

    // A silent campaign has no view and no image: it is ready at once.
    private static InAppInfo createSilentInfo(CampaignDetail campaignDetail, INetwork networkInterface,
                                              final InAppNotificationListener inAppNotificationListener) {
        InAppInfo inAppInfo = new InAppInfo(campaignDetail, networkInterface, inAppNotificationListener) {
            @Override
            public void show() {
                inAppNotificationListener.onInAppNotificationReady(this);
            }
        };
        inAppInfo.mType = InAppInfo.InAppType.SILENT;
        return inAppInfo;
    }
}
