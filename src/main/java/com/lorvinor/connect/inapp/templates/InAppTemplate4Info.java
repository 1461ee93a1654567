/*
 * Adds a second button to template 3. It builds the parent's view (image, header, description and
 * primary button) and then wires the second entry of the button list. It shares the parent's image
 * download and inbox caching. Unlike its parents, its constructor is public.
 */
package com.lorvinor.connect.inapp.templates;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lorvinor.connect.R;
import com.lorvinor.connect.inapp.ConnectInApp;
import com.lorvinor.connect.inapp.interfaces.InAppNotificationListener;
import com.lorvinor.connect.inapp.models.Button;
import com.lorvinor.connect.inapp.models.CampaignDetail;
import com.lorvinor.networkinterface.INetwork;

import java.util.List;

public class InAppTemplate4Info extends InAppTemplate3Info {

    public InAppTemplate4Info(final CampaignDetail campaignDetail, final INetwork networkInterface, final InAppNotificationListener inAppNotificationListener) {
        super(campaignDetail, networkInterface, inAppNotificationListener);
    }

    @Override
    protected View getContentView(LayoutInflater layoutInflater, final Dialog alertDialog) {
        View view = super.getContentView(layoutInflater, alertDialog);
        ((TextView) view.findViewById(R.id.textDesc)).setText(mCampaignDetail.msgDesc);
        List<Button> buttons = mCampaignDetail.getButtons();
        // A second button exists only from two entries on. With one button, only the primary is
        // wired; with two or more, index 1 becomes the secondary and any further entries are
        // ignored.
        if (buttons != null && buttons.size() > 1) {
            final Button secondaryButtonDetails = buttons.get(1);
            // Looked up in the template 3 layout that the parent inflated.
            TextView secondaryButton = (TextView) view.findViewById(R.id.btn_primary_secondary);
            secondaryButton.setText(secondaryButtonDetails.getTitle());
            secondaryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    handleUri(alertDialog.getContext(), secondaryButtonDetails.getCtaUrl());
                    ConnectInApp.sendAck(mCampaignDetail,"clicked");
                    alertDialog.dismiss();
                }
            });
        }
        return view;
    }
}
