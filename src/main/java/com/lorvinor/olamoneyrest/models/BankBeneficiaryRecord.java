/*
 * Recents entry for a bank beneficiary. The constructor fills the base record fields from the bank
 * details and picks a small logo by matching the bank name. The overrides bind the description and
 * number to a recents row, add beneficiary extras to a click intent, and log a click event.
 */
package com.lorvinor.olamoneyrest.models;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.adapters.RecentsAdapter;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;

public class BankBeneficiaryRecord extends RecentsRecord {

    /**
     * Key constants whose text equals the literal keys used in addExtrasForClickIntent.
     */
    public final static String BENEFICIARY_ID = "beneficiary_id";
    public final static String BANK_NAME = "bank_name";
    public final static String IFSC_CODE = "ifsc_code";

    public String bankName;
    public String ifscCode;
    public String accountNumber;
    public long beneficiaryId;


    public BankBeneficiaryRecord(Context context, long beneficiaryId, String bankName, String userName, String value, String ifscCode) {
        super();

        // The title falls back to "Bank" when the bank name is null or empty, while the bankName
        // field keeps the raw value.
        this.title = TextUtils.isEmpty(bankName) ? "Bank" : bankName;
        this.desc = userName;
        this.type = RecentsEnum.TYPE_BANK;
        this.bankName = bankName;
        this.accountNumber = value;
        // The account number is kept both as accountNumber and as the base number shown in the
        // row.
        this.number = value;
        this.ifscCode = ifscCode;
        this.beneficiaryId = beneficiaryId;

        OlaClient client = OlaClient.getInstance(context);
        className = String.valueOf(client.getSessionInfo(12));
        imagePath = "2";
        // Matching is case-insensitive but on the whole name. For example, "hdfc" matches, but
        // "HDFC Bank" or a null name leaves imageName as inherited.
        if ("AXIS".equalsIgnoreCase(bankName)) {
            imageName = context.getResources().getResourceEntryName(R.drawable.axis_small);
        } else if ("CANARA".equalsIgnoreCase(bankName)) {
            imageName = context.getResources().getResourceEntryName(R.drawable.canara_small);
        } else if ("HDFC".equalsIgnoreCase(bankName)) {
            imageName = context.getResources().getResourceEntryName(R.drawable.hdfc_small);
        } else if ("ICICI".equalsIgnoreCase(bankName)) {
            imageName = context.getResources().getResourceEntryName(R.drawable.icici_small);
        } else if ("SBI".equalsIgnoreCase(bankName)) {
            imageName = context.getResources().getResourceEntryName(R.drawable.sbi_small);
        } else if ("Yes Bank".equalsIgnoreCase(bankName)) {
            imageName = context.getResources().getResourceEntryName(R.drawable.yes_small);
        }

    }

    @Override
    public void setView(Context context, RecentsAdapter.ViewHolder holder, boolean showAsTopRecents) {
        // Only the description and number are bound here; the title is not written to the row.
        holder.mDescView.setText(desc);
        holder.mNumberView.setText(number);
        setImage(context, holder.mImageView, this);
    }


    @Override
    public int getDefaultImageResId() {
        return R.drawable.default_small;
    }


    @Override
    public void addExtrasForClickIntent(Intent intent) {
        // The "name" extra carries desc, the user name given to the constructor, not the bank
        // name.
        intent.putExtra("name", desc);
        intent.putExtra("ifsc_code", ifscCode);
        intent.putExtra("beneficiary_id", beneficiaryId);
        intent.putExtra("bank_name", bankName);
    }

    @Override
    public void addFieldsInSerializableObject(JsonObject jsonObject) {

    }

    @Override
    public void tagRecentClickLocalytics(boolean logLastUsed) {
        OMSessionInfo.getInstance().tagEvent("Bank beneficiary click");

    }
}
