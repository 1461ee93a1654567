/*
 * Represents a recents entry for adding money through UPI. It is built either from a transaction
 * details response, using a Context for string and resource lookups, or from a stored JsonObject
 * after the base class reads its own fields. addFieldsInSerializableObject writes the same vpa and
 * amount keys that the JSON constructor reads back, so the two must stay in step.
 */
package com.lorvinor.olamoneyrest.models;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.adapters.RecentsAdapter;
import com.lorvinor.olamoneyrest.models.responses.RecentsTransactionsDetails;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;

import java.util.HashMap;
import java.util.Map;

public class UpiRecentsRecord extends RecentsRecord {
    public String vpa;
    public double amount;

    UpiRecentsRecord(Context context,
                     RecentsTransactionsDetails recentsTransactionsDetails) {
        this.type = RecentsEnum.TYPE_ADD_MONEY_UPI;
        this.number = recentsTransactionsDetails.vpa;
        // The amount is cast to int before formatting, so the fraction is dropped: 499.75 shows as
        // 499.
        this.desc = context.getString(R.string.rs_add, String.valueOf((int)recentsTransactionsDetails.amount));
        this.title = context.getString(R.string.add_ola_money);
        this.imagePath = "2";
        this.vpa = recentsTransactionsDetails.vpa;
        this.amount = recentsTransactionsDetails.amount;
        this.imageName = context.getResources().getResourceEntryName(R.drawable.img_upi);
    }

    @Override
    public void addExtrasForClickIntent(Intent intent) {
    }

    /**
     * Keys that are absent leave vpa null and amount at 0.0.
     */
    UpiRecentsRecord(JsonObject jsonObject) {
        super(jsonObject);

        JsonElement e = jsonObject.get("vpa");
        if (e != null) {
            vpa = e.getAsString();
        }

        e = jsonObject.get("amount");
        if (e != null) {
            amount = e.getAsDouble();
        }
    }

    @Override
    public void setView(Context context, RecentsAdapter.ViewHolder viewHolder, boolean shouldCenterText) {
        // The number view shows the amount text, and the description view shows the title.
        viewHolder.mNumberView.setText(desc);
        viewHolder.mDescView.setVisibility(View.VISIBLE);
        viewHolder.mDescView.setText(title);
        setImage(context, viewHolder.mImageView, this);
    }

    @Override
    public int getDefaultImageResId() {
        return R.drawable.img_upi;
    }

    @Override
    public void tagRecentClickLocalytics(boolean isMobile) {
        Map<String, String> attrs = new HashMap<String, String>();

        attrs.put("type", "Saved UPI");

        OMSessionInfo.getInstance().tagEvent("dashboard recents click", attrs);
    }

    @Override
    public void addFieldsInSerializableObject(JsonObject jsonObject) {

        if (vpa != null) {
            jsonObject.addProperty("vpa", vpa);
        }

        // vpa is written only when non-null, but amount is always written, so a record with no vpa
        // still round-trips with its amount.
        jsonObject.addProperty("amount", amount);
    }
}
