/*
 * Builds the gas bill entry in the recents list, either from transaction details matched against
 * the gas operator list or from a saved JsonObject. A matched operator supplies the description
 * and the provider name. When there is no match, the raw operator string is used and the default
 * drawable is named as the image. setView picks the title or the description by showLogo, and
 * providerName is both passed in the click intent and saved back.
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
import java.util.Map;

public class GasRecentsRecord extends RecentsRecord {
    public String providerName;

    /**
     * details must be non-null. If OperatorUtils finds no gas operator for details.operator, desc
     * stays empty and providerName keeps the raw string. imageName then becomes the entry name of
     * ic_gas_wrapped.
     */
    GasRecentsRecord(Context context, RecentsTransactionsDetails details) {
        number = details.serviceAccountId;
        className = "com.lorvinor.olamoneyrest.core.activities.UtilityActivity";
        type = RecentsEnum.TYPE_GAS;
        title = context.getString(R.string.gas_bill_payment);
        Operator operator = OperatorUtils.getOperatorWithName(context, details.operator,
                RechargeTypeEnum.TYPE_GAS);
        desc = operator == null ? "" : operator.operatorName;

        if (operator != null) {
            providerName = operator.operator;
        } else {
            providerName = details.operator;
            imageName = context.getResources().getResourceEntryName(getDefaultImageResId());
        }
        imagePath = "2";
    }

    GasRecentsRecord(JsonObject jsonObject) {
        super(jsonObject);
        JsonElement providerJsonElement = jsonObject.get("providerName");
        if (providerJsonElement != null) {
            providerName = providerJsonElement.getAsString();
        }
    }

    @Override
    public void setView(Context mContext, RecentsAdapter.ViewHolder vh, boolean showLogo) {
        if (!TextUtils.isEmpty(number)) {
            vh.mNumberView.setText(number);
        }

        vh.mDescView.setVisibility(View.VISIBLE);
        // When showLogo is false the row shows desc, which is empty if no operator matched.
        if (showLogo) {
            vh.mDescView.setText(title);
        } else {
            vh.mDescView.setText(desc);
        }

        setImage(mContext, vh.mImageView, this);
    }

    @Override
    public int getDefaultImageResId() {
        return R.drawable.ic_gas_wrapped;
    }

    @Override
    public void addExtrasForClickIntent(Intent intent) {
        intent.putExtra("providerName", providerName);
    }

    @Override
    public void tagRecentClickLocalytics(boolean showLogo) {
        // The event is tagged only when showLogo is true, with type=gas as its one attribute.
        if (!showLogo) {
            return;
        }
        Map<String, String> attribs = new HashMap<>();
        attribs.put("type", "gas");
        OMSessionInfo.getInstance().tagEvent("dashboard recents click", attribs);
    }

    @Override
    public void addFieldsInSerializableObject(JsonObject jsonObject) {
        // Skipping a null providerName means the key is absent, so reloading through the
        // JsonObject constructor keeps it null.
        if (this.providerName != null) {
            jsonObject.addProperty("providerName", providerName);
        }
    }
}
