/*
 * Builds a recents entry for a data card recharge or bill payment, either from a server
 * RecentsTransaction or from a JsonObject saved earlier by addFieldsInSerializableObject. The
 * prepaid flag picks the title, the type and the click event name. The operator id goes into the
 * click intent as providerName. setView fills the adapter row with the title and the formatted
 * number, then hands the icon to setImage from RecentsRecord.
 */
package com.lorvinor.olamoneyrest.models;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.activities.CircleUtilityActivity;
import com.lorvinor.olamoneyrest.core.adapters.RecentsAdapter;
import com.lorvinor.olamoneyrest.models.responses.RecentsTransaction;
import com.lorvinor.olamoneyrest.models.responses.RecentsTransactionsDetails;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.olamoneyrest.utils.Utils;

public class DataCardRecentsRecord extends RecentsRecord {
    private boolean mIsPrepaid;
    public String mOperatorId;

    /**
     * When rt.details is null only desc is set, and every other field keeps its default, with
     * mIsPrepaid false. The account id passes through Utils.formatNumber before it is shown.
     */
    DataCardRecentsRecord(Context context, RecentsTransaction rt) {
        desc = rt.targetUserDetailsUdf != null ? rt.targetUserDetailsUdf.name : "";
        RecentsTransactionsDetails details = rt.details;
        if (details != null) {
            number = Utils.formatNumber(details.serviceAccountId);
            className = CircleUtilityActivity.class.getCanonicalName();

            // Putting the literal first lets a null operatorType count as not prepaid. For example
            // "PrePaid" gives the recharge title and type, while anything else, null included,
            // gives the bill ones.
            mIsPrepaid = "prepaid".equalsIgnoreCase(details.operatorType);
            mOperatorId = details.operator;

            if (mIsPrepaid) {
                title = context.getString(R.string.data_card_recharge);
                type = RecentsEnum.TYPE_DATA_CARD_RECHARGE;
            } else {
                title = context.getString(R.string.data_card_bill_pay);
                type = RecentsEnum.TYPE_DATA_CARD_BILL;
            }
            imagePath = "2";
        }
    }

    /**
     * Reads back the two keys written by addFieldsInSerializableObject. A missing key leaves its
     * field at the default, false or null.
     */
    DataCardRecentsRecord(JsonObject jsonObject) {
        super(jsonObject);
        JsonElement isPrepaid = jsonObject.get("mIsPrepaid");
        if (isPrepaid != null) {
            mIsPrepaid = isPrepaid.getAsBoolean();
        }
        JsonElement operator = jsonObject.get("mOperator");
        if (operator != null) {
            mOperatorId = operator.getAsString();
        }
    }

    @Override
    public void setView(Context localContext, RecentsAdapter.ViewHolder holder, boolean showLogo) {
        holder.mDescView.setVisibility(View.VISIBLE);
        holder.mDescView.setText(title);

        if (!TextUtils.isEmpty(number)) {
            holder.mNumberView.setText(number);
        }

        setImage(localContext, holder.mImageView, this);
    }

    @Override
    public int getDefaultImageResId() {
        return R.drawable.icon_data_card_wr;
    }

    @Override
    public void addExtrasForClickIntent(Intent intent) {
        intent.putExtra("providerName", mOperatorId);
    }

    @Override
    public void tagRecentClickLocalytics(boolean showLogo) {
        if(showLogo) {
            OMSessionInfo.getInstance().tagEvent(mIsPrepaid ? "click on dashboard recents prepaid data card recharge" : "click on dashboard postpaid recents data card bill");
        }
    }

    @Override
    public void addFieldsInSerializableObject(JsonObject jsonObject) {
        jsonObject.addProperty("mIsPrepaid", mIsPrepaid);
        // The key is "mOperator", not the field name. The JsonObject constructor reads the same
        // key, so the two must change together.
        jsonObject.addProperty("mOperator", mOperatorId);
    }
}
