/*
 * Builds a recents entry for a mobile recharge or a mobile bill payment, either from a transaction
 * or from saved JSON. The prepaid flag set when the entry is built selects its title, record type,
 * default icon and tagged event. The operator id is passed on as an intent extra when the entry is
 * clicked.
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
import com.lorvinor.olamoneyrest.models.responses.RecentsTransaction;
import com.lorvinor.olamoneyrest.models.responses.RecentsTransactionsDetails;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.olamoneyrest.utils.Utils;

public class MobileRecentsRecord extends RecentsRecord {
    private boolean mIsPrepaid;
    public String mOperatorId;

    MobileRecentsRecord(Context context, RecentsTransaction transaction) {
        // desc is the target user's name, or empty when the transaction has no target user
        // details.
        desc = transaction.targetUserDetailsUdf != null ? transaction.targetUserDetailsUdf.name : "";
        RecentsTransactionsDetails details = transaction.details;

        // Without details, number, className, title, type and mOperatorId stay unset, and the
        // record counts as postpaid.
        if (details != null) {
            number = Utils.formatNumber(details.serviceAccountId);
            className = "com.lorvinor.olamoneyrest.core.activities.CircleUtilityActivity";
            // Calling equalsIgnoreCase on the constant gives false for a null operatorType. So
            // "PREPAID" marks a recharge, while null or any other value marks a bill payment.
            mIsPrepaid = "prepaid".equalsIgnoreCase(details.operatorType);
            if (mIsPrepaid) {
                title = context.getString(R.string.mobile_recharge);
                type = RecentsEnum.TYPE_MOBILE_RECHARGE;
            } else {
                title = context.getString(R.string.mobile_bill_pay_recents);
                type = RecentsEnum.TYPE_MOBILE_BILL;
            }
            mOperatorId = details.operator;
        }
        this.imagePath = "2";
    }

    @Override
    public int getDefaultImageResId() {
        return mIsPrepaid ? R.drawable.ic_prepaid_wrapped : R.drawable.ic_postpaid_wrapped;
    }

    /**
     * Reads back the two keys addFieldsInSerializableObject writes, after super(object) restores
     * the base fields. A missing key leaves the record postpaid with no operator.
     */
    MobileRecentsRecord(JsonObject object) {
        super(object);
        JsonElement jsonElement = object.get("mIsPrepaid");
        if (jsonElement != null) mIsPrepaid = jsonElement.getAsBoolean();
        jsonElement = object.get("mOperatorId");
        if (jsonElement != null) mOperatorId = jsonElement.getAsString();
    }

    @Override
    public void addExtrasForClickIntent(Intent intent) {
        intent.putExtra("providerName", mOperatorId);
    }

    @Override
    public void setView(final Context context, final RecentsAdapter.ViewHolder holder, boolean onDashboard) {
        holder.mDescView.setVisibility(View.VISIBLE);
        holder.mDescView.setText(title);
        // number is written only when it is non-empty; otherwise the view keeps the text it
        // already had.
        if (!TextUtils.isEmpty(number))
            holder.mNumberView.setText(number);
        setImage(context, holder.mImageView, this);
    }

    @Override
    public void tagRecentClickLocalytics(boolean onDashboard) {
        // Only dashboard clicks are tagged, with separate events for prepaid and postpaid.
        if (onDashboard)
            OMSessionInfo.getInstance().tagEvent(mIsPrepaid ?
                    "click on dashboard recents prepaid mobile recharge" :
                    "click on dashboard postpaid recents mobile bill");
    }

    @Override
    public void addFieldsInSerializableObject(JsonObject object) {
        object.addProperty("mIsPrepaid", mIsPrepaid);
        object.addProperty("mOperatorId", mOperatorId);
    }
}
