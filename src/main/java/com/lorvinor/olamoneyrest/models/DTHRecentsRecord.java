/*
 * A recents entry for DTH recharges that can be built from server transaction details or rebuilt
 * from a saved JSON object. It resolves the operator to set the description and providerName,
 * falling back to the raw operator string and a default icon when no operator is found.
 * providerName is the one extra field: it is saved to JSON, restored from JSON and passed to the
 * click intent, all under the key "providerName".
 */
package com.lorvinor.olamoneyrest.models;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.adapters.RecentsAdapter;
import com.lorvinor.olamoneyrest.models.responses.Operator;
import com.lorvinor.olamoneyrest.models.responses.RecentsTransactionsDetails;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.olamoneyrest.utils.OperatorUtils;

import java.util.HashMap;

/**
 * Recents record for DTH recharges
 */
public class DTHRecentsRecord extends RecentsRecord {

    public String providerName;

    /**
     * Opens UtilityActivity on click; number holds the service account id, and title is the fixed
     * "DTH recharge" label.
     */
    DTHRecentsRecord(Context context, RecentsTransactionsDetails details) {

        number = details.serviceAccountId;
        className = "com.lorvinor.olamoneyrest.core.activities.UtilityActivity";
        type = RecentsEnum.TYPE_DTH;
        title = context.getString(R.string.dth_recharge);
        // When the operator is unknown, desc becomes empty, providerName keeps the operator text
        // from the server, and imageName is set to the entry name of the default DTH drawable.
        Operator operator = OperatorUtils.getOperatorWithName(context, details.operator, RechargeTypeEnum.TYPE_DTH);
        desc = (operator == null) ? "" : operator.operatorName;
        if (operator != null) {
            providerName = operator.operator;
        } else {
            providerName = details.operator;
            imageName = context.getResources().getResourceEntryName(getDefaultImageResId());
        }
        imagePath = "2";
    }

    /**
     * Restores providerName only if the key is present, so data saved without it leaves the field
     * null.
     */
    DTHRecentsRecord(JsonObject object) {
        super(object);
        JsonElement providerNameElement = object.get("providerName");
        if (providerNameElement != null) {
            providerName = providerNameElement.getAsString();
        }
    }

    /**
     * Maps a provider's display name, compared with string resources, to a drawable name, and
     * falls back to "ic_dth_wrapped" for any other provider.
     */
    private String getDTHOperatorDrawableName(Context context, String serviceProvider) {
        String drawableName;
        if (serviceProvider.equals(context.getString(R.string.dish_tv))) {
            drawableName = "icon_dishtv";
        } else if (serviceProvider.equals(context.getString(R.string.tata_sky))) {
            drawableName = "icon_tata_sky";
        } else if (serviceProvider.equals(context.getString(R.string.reliance_big_tv))) {
            drawableName = "icon_big_tv";
        } else if (serviceProvider.equals(context.getString(R.string.videocon_d2h))) {
            drawableName = "icon_videocon_d2h";
        } else if (serviceProvider.equals(context.getString(R.string.sun_direct))) {
            drawableName = "icon_sun";
        } else {
            drawableName = "ic_dth_wrapped";
        }
        return drawableName;
    }


    @Override
    public void setView(Context context, RecentsAdapter.ViewHolder holder, boolean isFromDashboard) {
        // An empty number leaves the number view's current text in place.
        if (!TextUtils.isEmpty(number))
            holder.mNumberView.setText(number);
        holder.mDescView.setVisibility(View.VISIBLE);
        // The dashboard shows the generic title, while the full recents list shows the operator
        // name.
        if (isFromDashboard)
            holder.mDescView.setText(title);
        else
            holder.mDescView.setText(desc);
        setImage(context, holder.mImageView, this);
    }

    @Override
    public int getDefaultImageResId() {
        return R.drawable.ic_dth_wrapped;
    }

    @Override
    public void addExtrasForClickIntent(Intent intent) {
        intent.putExtra("providerName", providerName);
    }

    @Override
    public void tagRecentClickLocalytics(boolean isOnDashboard) {
        // Only clicks on the dashboard are tagged as events.
        if (!isOnDashboard) {
            return;
        }
        HashMap<String, String> event = new HashMap<>();
        event.put("type", "dth");
        OMSessionInfo.getInstance().tagEvent("dashboard recents click", event);
    }

    @Override
    public void addFieldsInSerializableObject(JsonObject object) {
        // The property is written only when set, which pairs with the null check when the JSON
        // constructor reads it back.
        if (providerName != null) {
            object.addProperty("providerName", providerName);
        }
    }
}
