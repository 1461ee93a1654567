/*
 * Snack bar template that hands its message, action text, link and image to the caller through
 * SnackBarData. show() downloads the image only when the campaign has buttons. Without buttons the
 * listener is never told it is ready. Once shown, it acknowledges and then asks the listener to
 * update the campaign by id.
 */
package com.lorvinor.connect.inapp.templates;

import android.graphics.Bitmap;

import com.lorvinor.connect.inapp.InAppImageResponse;
import com.lorvinor.connect.inapp.interfaces.InAppNotificationListener;
import com.lorvinor.connect.inapp.interfaces.SnackBarData;
import com.lorvinor.connect.inapp.models.CampaignDetail;
import com.lorvinor.connect.utils.Utils;
import com.lorvinor.networkinterface.INetwork;

public class InAppTemplate5Info extends InAppInfo implements SnackBarData {
    private static final String TAG = InAppTemplate5Info.class.getName();
    private Bitmap mImage;

    public InAppTemplate5Info(CampaignDetail campaignDetail, final INetwork networkInterface, final InAppNotificationListener inAppNotificationListener) {
        super(campaignDetail, networkInterface, inAppNotificationListener);
        mType = InAppType.SNACK_BAR;
    }

    @Override
    public void show() {
        // Without buttons nothing is downloaded, so the message never becomes ready.
        if (Utils.notEmpty(mCampaignDetail.getButtons())) {
            downloadInAppImage(mCampaignDetail.getImageUrl(), TAG);
        }
    }

    @Override
    protected void onImageSuccess(final InAppImageResponse data) {
        mImage = data.getBitmap();
        mInAppNotificationListener.onInAppNotificationReady(this);
    }

    @Override
    public String getMessage() {
        // The snack bar text is the message title.
        return mCampaignDetail.msgTitle;
    }

    @Override
    public String getActionText() {
        // Action text and link both come from the first button. Both are null when Utils.notEmpty
        // rejects the list.
        if (Utils.notEmpty(mCampaignDetail.getButtons())) {
            return mCampaignDetail.getButtons().get(0).getTitle();
        }
        return null;
    }

    @Override
    public String getActionCta() {
        if (Utils.notEmpty(mCampaignDetail.getButtons())) {
            return mCampaignDetail.getButtons().get(0).getCtaUrl();
        }
        return null;
    }

    @Override
    public Bitmap getImage() {
        return mImage;
    }

    @Override
    public void shown() {
        // The "shown" acknowledgement is sent first, then the campaign update by id.
        super.shown();
        mInAppNotificationListener.updateCampaign(mCampaignDetail.getCampaignId());
    }
}
