/*
 * A recents-list entry for a money transfer to another user, built either from a
 * RecentsTransaction or from a stored JsonObject through the parent constructor. It fills the
 * inherited type, number, description, title, image and target-activity fields, draws them into a
 * RecentsAdapter row and tags an analytics event on click. It keeps no fields of its own, so
 * serialization adds nothing and the image path is fixed.
 */
package com.lorvinor.olamoneyrest.models;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.JsonObject;
import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.adapters.RecentsAdapter;
import com.lorvinor.olamoneyrest.models.responses.RecentsTransaction;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.olamoneyrest.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class P2PRecentsRecord extends RecentsRecord {

    /**
     * number is null when the transaction has no details, and desc falls back to an empty string
     * when no target user name is present; imageName stores the entry name of the default transfer
     * drawable.
     */
    P2PRecentsRecord(final Context context, final RecentsTransaction txn) {
        type = RecentsEnum.TYPE_P2P;
        number = txn.details == null ? null : Utils.formatNumber(txn.details.acceptorOrignalId);
        desc = (txn.targetUserDetailsUdf != null) ? txn.targetUserDetailsUdf.name : "";
        title = context.getString(R.string.ola_money_transfer);
        imagePath = "1";
        imageName = context.getResources().getResourceEntryName(getDefaultImageResId());
        className = "com.lorvinor.olamoneyrest.core.activities.P2PActivity";
    }

    P2PRecentsRecord(JsonObject obj) {
        super(obj);
    }

    @Override
    public void setView(final Context ctx, final RecentsAdapter.ViewHolder vh, final boolean isOnDashboard) {

        // The main line prefers the phone number; without one it shows only the first word of
        // desc, so "first last" shows "first", and when both are empty the text is left as it was.
        if (!TextUtils.isEmpty(number))
            vh.mNumberView.setText(number);
        else if (!TextUtils.isEmpty(desc)) {
            String name = desc.contains(" ") ? desc.substring(0, desc.indexOf(" ")) : desc;
            vh.mNumberView.setText(name);
        }
        vh.mDescView.setVisibility(View.VISIBLE);
        vh.mDescView.setText(title);
        // The image is loaded only when a context is given; the text fields are set either way.
        if(ctx != null)
        {
            setImage(ctx,vh.mImageView,this);
        }
    }

    @Override
    public void addFieldsInSerializableObject(final JsonObject obj) {
        // do nothing
    }

    @Override
    public void setImagePath(final Context context, final String basePath) {
        // basePath is ignored; the path is always reset to "1".
        imagePath = "1";
    }

    @Override
    public int getDefaultImageResId() {
        return R.drawable.ic_transfer_wrapped;
    }

    @Override
    public void addExtrasForClickIntent(Intent intent) {
        // no extras required.
    }

    /**
     * The same event and "mobile p2p" type are tagged whether or not the click came from the
     * dashboard.
     */
    @Override
    public void tagRecentClickLocalytics(boolean isOnDashboard) {
        final Map<String, String> locParams = new HashMap<String, String>();
        locParams.put("type", "mobile p2p");
        OMSessionInfo.getInstance().tagEvent("dashboard recents click", locParams);
    }
}
