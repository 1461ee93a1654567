/*
 * Dialog template with an image, a header, a description and an optional primary button. The
 * download flow is the same as template 1. In addition, a successful download caches the campaign
 * to the inbox after the listener is notified. Template 4 builds on this view to add a second
 * button.
 */
package com.lorvinor.connect.inapp.templates;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvinor.connect.R;
import com.lorvinor.connect.inapp.ConnectInApp;
import com.lorvinor.connect.inapp.InAppImageResponse;
import com.lorvinor.connect.inapp.interfaces.InAppNotificationListener;
import com.lorvinor.connect.inapp.models.Button;
import com.lorvinor.connect.inapp.models.CampaignDetail;
import com.lorvinor.connect.utils.Utils;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.networkinterface.INetwork;

import java.util.List;

public class InAppTemplate3Info extends InAppInfo {

    private static final String TAG = InAppTemplate3Info.class.getName();
    private Bitmap mBitmap;

    InAppTemplate3Info(final CampaignDetail campaignDetail, final INetwork networkInterface, final InAppNotificationListener inAppNotificationListener) {
        super(campaignDetail, networkInterface, inAppNotificationListener);
        mType = InAppType.DIALOG;
    }

    @Override
    public void show() {
        downloadInAppImage(mCampaignDetail.getImageUrl(), TAG);
    }

    @Override
    protected void onImageSuccess(final InAppImageResponse data) {
        OLog.d("Connect Inapp IMAGE onSuccess", "onSuccess ");
        mBitmap = data.getBitmap();
        // The listener is told before addToInbox runs, so a bound that fails to parse there throws
        // after the message is already reported ready.
        mInAppNotificationListener.onInAppNotificationReady(this);
        addToInbox();
    }

    @Override
    protected View getContentView(final LayoutInflater layoutInflater, final Dialog alertDialog) {
        View view = layoutInflater.inflate(R.layout.fragment_dialog_template_3, null, false);
        ((ImageView) view.findViewById(R.id.image)).setImageBitmap(mBitmap);
        ((TextView) view.findViewById(R.id.textHeader)).setText(mCampaignDetail.msgTitle);
        ((TextView) view.findViewById(R.id.textDesc)).setText(mCampaignDetail.msgDesc);
        List<Button> buttons = mCampaignDetail.getButtons();
        // Buttons are wired only when Utils.notEmpty accepts the list. Otherwise the primary
        // button keeps its layout defaults and gets no click handler.
        if (Utils.notEmpty(buttons)) {
            final Button primaryButtonDetails = buttons.get(0);
            TextView primaryButton = (TextView) view.findViewById(R.id.btn_primary_action);
            primaryButton.setText(primaryButtonDetails.getTitle());
            primaryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // Opens the link, acknowledges the click and only then closes the dialog.
                    handleUri(alertDialog.getContext(), primaryButtonDetails.getCtaUrl());
                    ConnectInApp.sendAck(mCampaignDetail,"clicked");
                    alertDialog.dismiss();
                }
            });
        }
        return view;
    }


}
