/*
 * Dialog template with an image and one action. show() downloads the campaign image, tagged with
 * the class name. When the download succeeds, the bitmap is kept and the listener is told the
 * message is ready. getContentView then fills the template 1 layout with the image and a single
 * label. The label shows the first button's title, or the okay text when that is missing. A click
 * opens the first button's link if there is one, sends a "clicked" acknowledgement and closes the
 * dialog. Unlike template 3, it never calls addToInbox.
 */
package com.lorvinor.connect.inapp.templates;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.text.TextUtils;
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
import com.lorvinor.customer.app.OLog;
import com.lorvinor.networkinterface.INetwork;

public class InAppTemplate1Info extends InAppInfo {
    private static final String TAG = InAppTemplate1Info.class.getName();
    private Bitmap mBitmap;

    InAppTemplate1Info(final CampaignDetail campaignDetail, final INetwork networkInterface, final InAppNotificationListener inAppNotificationListener) {
        super(campaignDetail, networkInterface, inAppNotificationListener);
        mType = InAppType.DIALOG;
    }

    @Override
    public void show() {
        downloadInAppImage(mCampaignDetail.getImageUrl(), TAG);
    }

    @Override
    public void onImageSuccess(final InAppImageResponse data) {
        OLog.d("Connect Inapp IMAGE onSuccess", "onSuccess ");
        // The bitmap is stored before the listener is notified, so a view built in response
        // already has the image.
        mBitmap = data.getBitmap();
        mInAppNotificationListener.onInAppNotificationReady(this);
    }

    @Override
    protected View getContentView(final LayoutInflater layoutInflater, final Dialog alertDialog) {
        // Inflated with no parent; the dialog attaches the returned view itself.
        View view = layoutInflater.inflate(R.layout.fragment_dialog_template_1, null, false);
        ((ImageView) view.findViewById(R.id.image)).setImageBitmap(mBitmap);
        TextView buttonText = (TextView) view.findViewById(R.id.item_message);
        // Only the first button is used, if there is one.
        Button firstButton = mCampaignDetail.getButtons() == null || mCampaignDetail.getButtons().isEmpty()
                ? null : mCampaignDetail.getButtons().get(0);
        if (firstButton != null && !TextUtils.isEmpty(firstButton.getTitle())) {
            buttonText.setText(firstButton.getTitle());
        } else {
            // Fallback label for when there is no first button or it has no title.
            buttonText.setText(R.string.okay_text);
        }
        buttonText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When there is no button, a click only acknowledges and closes.
                if (firstButton != null) {
                    handleUri(alertDialog.getContext(), firstButton.getCtaUrl());
                }
                // Sends the same acknowledgement that clicked() would. It runs before dismiss(),
                // and the link is handled with the dialog's context while the dialog is still
                // open.
                ConnectInApp.sendAck(mCampaignDetail,"clicked");
                alertDialog.dismiss();
            }
        });
        return view;
    }
}
