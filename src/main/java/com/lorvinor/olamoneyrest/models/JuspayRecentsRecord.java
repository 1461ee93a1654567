/*
 * Builds a recents entry for a saved add-money payment, either from a transaction's details or
 * from a stored JSON object, and later draws it, writes it back to JSON and tags clicks on it. The
 * details constructor copies the payment fields and, by payment mode, picks an icon and a card
 * type label. The JSON constructor and addFieldsInSerializableObject read and write the same keys,
 * so a new field has to be added to both. setView and the click-tagging method then read whatever
 * either constructor filled in.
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

public class JuspayRecentsRecord extends RecentsRecord {
    public String maskedCard;
    public String cardToken;
    public String expiryYear;
    public String expiryMonth;
    public String cardBrand;
    public String paymentMethod;
    public String bankName;
    public String bankCode;
    public String mode;
    public double amount;
    public String cardType;
    public String vpa;

    JuspayRecentsRecord(Context context, RecentsTransactionsDetails details) {
        this.type = RecentsEnum.TYPE_ADD_MONEY_JUSPAY;
        this.number = Card.getSecretFormatted8DigitNumber(details.maskedCard);
        // The amount is cast to int before formatting, so 499.75 is shown as 499: the fraction is
        // dropped, not rounded.
        this.desc = context.getString(R.string.rs_add, String.valueOf((int) details.amount));
        this.title = context.getString(R.string.add_ola_money);
        this.imagePath = "2";
        maskedCard = details.maskedCard;
        cardToken = details.cardToken;
        expiryYear = details.expiryYear;
        expiryMonth = details.expiryMonth;
        cardBrand = details.cardBrand;
        paymentMethod = details.paymentMethod;
        bankCode = details.bankCode;
        bankName = details.bankName;
        mode = details.mode;
        amount = details.amount;
        vpa = details.vpa;

        // Mode picks the icon. "CARD" and "upi" match in any letter case, while "NB" must match
        // exactly, so "nb" sets no image. Any mode outside these three leaves imageName unset.
        if (mode.equalsIgnoreCase("CARD")) {
            int r;
            // Brand codes are matched exactly. An unlisted code gets the default icon and the
            // label "Card", so cardType is never left null in this branch.
            switch (cardBrand) {
                case "MASTERCARD":
                    r = R.drawable.mastercard_small_logo;
                    cardType = "Master";
                    break;
                case "VISA":
                    r = R.drawable.visa_small_logo;
                    cardType = "VISA";
                    break;
                case "RUPAY":
                    r = R.drawable.rupay_small_logo;
                    cardType = "RuPay";
                    break;
                case "AMEX":
                    r = R.drawable.american_express_small_logo;
                    cardType = "AMEX";
                    break;
                case "MAES":
                    r = R.drawable.maestro_small_logo;
                    cardType = "Maestro";
                    break;
                default:
                    r = R.drawable.default_small;
                    cardType = "Card";
                    break;
            }

            // The icon is kept as its resource entry name string, not as the integer drawable id.
            this.imageName = context.getResources().getResourceEntryName(r);
            // Only card payments get a target activity class name here; for the other modes this
            // constructor leaves className unset.
            this.className = "com.lorvinor.olamoneyrest.core.activities.OlaMoneyActivity";
        } else if (mode.equals("NB")) {
            int r;
            // Bank names are matched exactly, including the one mixed-case entry, and any other
            // name falls back to the default icon. cardType is not set in this branch or the UPI
            // branch.
            switch (bankName) {
                case "SBI":
                    r = R.drawable.sbi_small;
                    break;
                case "HDFC":
                    r = R.drawable.hdfc_small;
                    break;
                case "ICICI":
                    r = R.drawable.icici_small;
                    break;
                case "AXIS":
                    r = R.drawable.axis_small;
                    break;
                case "Yes Bank":
                    r = R.drawable.yes_small;
                    break;
                case "CANARA":
                    r = R.drawable.canara_small;
                    break;
                default:
                    r = R.drawable.default_small;
                    break;
            }

            this.imageName = context.getResources().getResourceEntryName(r);
        } else if (mode.equalsIgnoreCase("upi")) {
            this.imageName = context.getResources().getResourceEntryName(R.drawable.img_upi);
        }
    }

    @Override
    public int getDefaultImageResId() {
        // The same generic icon is returned as the fallback for every payment mode.
        return R.drawable.default_small;
    }

    /**
     * Restores a record saved by addFieldsInSerializableObject, after super(object) has read the
     * base fields. Every key is optional: a missing key leaves its string field null and amount at
     * 0.0.
     */
    JuspayRecentsRecord(JsonObject object) {
        super(object);
        JsonElement jsonElement = object.get("maskedCard");
        if (jsonElement != null) {
            maskedCard = jsonElement.getAsString();
        }
        jsonElement = object.get("cardToken");
        if (jsonElement != null) {
            cardToken = jsonElement.getAsString();
        }
        jsonElement = object.get("expiryYear");
        if (jsonElement != null) {
            expiryYear = jsonElement.getAsString();
        }
        jsonElement = object.get("expiryMonth");
        if (jsonElement != null) {
            expiryMonth = jsonElement.getAsString();
        }
        jsonElement = object.get("cardBrand");
        if (jsonElement != null) {
            cardBrand = jsonElement.getAsString();
        }
        jsonElement = object.get("paymentMethod");
        if (jsonElement != null) {
            paymentMethod = jsonElement.getAsString();
        }
        jsonElement = object.get("bankName");
        if (jsonElement != null) {
            bankName = jsonElement.getAsString();
        }
        jsonElement = object.get("bankCode");
        if (jsonElement != null) {
            bankCode = jsonElement.getAsString();
        }
        jsonElement = object.get("mode");
        if (jsonElement != null) {
            mode = jsonElement.getAsString();
        }
        jsonElement = object.get("amount");
        if (jsonElement != null) {
            amount = jsonElement.getAsDouble();
        }
        jsonElement = object.get("cardType");
        if (jsonElement != null) {
            cardType = jsonElement.getAsString();
        }
        jsonElement = object.get("vpa");
        if (jsonElement != null) {
            vpa = jsonElement.getAsString();
        }
    }

    @Override
    public void setView(final Context context, final RecentsAdapter.ViewHolder holder, boolean onDashboard) {
        // The formatted amount text goes into the number view, and the title goes into the
        // description view, which is made visible first.
        holder.mNumberView.setText(desc);
        holder.mDescView.setVisibility(View.VISIBLE);
        holder.mDescView.setText(title);
        setImage(context, holder.mImageView, this);
    }

    @Override
    public void addFieldsInSerializableObject(JsonObject object) {
        // Writes the keys the JSON constructor reads. Null strings are skipped, so they come back
        // null, while amount is always written, as 0.0 when it was never set.
        if (maskedCard != null) {
            object.addProperty("maskedCard", maskedCard);
        }
        if (cardToken != null) {
            object.addProperty("cardToken", cardToken);
        }
        if (expiryYear != null) {
            object.addProperty("expiryYear", expiryYear);
        }
        if (expiryMonth != null) {
            object.addProperty("expiryMonth", expiryMonth);
        }
        if (cardBrand != null) {
            object.addProperty("cardBrand", cardBrand);
        }
        if (paymentMethod != null) {
            object.addProperty("paymentMethod", paymentMethod);
        }
        if (bankName != null) {
            object.addProperty("bankName", bankName);
        }
        if (bankCode != null) {
            object.addProperty("bankCode", bankCode);
        }
        if (mode != null) {
            object.addProperty("mode", mode);
        }
        object.addProperty("amount", amount);

        if (cardType != null) {
            object.addProperty("cardType", cardType);
        }

        if (vpa != null) {
            object.addProperty("vpa", vpa);
        }
    }

    /**
     * Adds no extras for this record type.
     */
    @Override
    public void addExtrasForClickIntent(Intent intent) {
    }

    @Override
    public void tagRecentClickLocalytics(boolean onDashboard) {
        Map<String, String> map = new HashMap<>();
        // The mode is matched in any letter case to a type label. An unmatched mode puts a null
        // value under "type", which HashMap accepts. The event is tagged whatever onDashboard is.
        String type = mode.equalsIgnoreCase("CARD") ? "Saved Card Juspay" :
                mode.equalsIgnoreCase("NB") ? "Net Banking Juspay" :
                        mode.equalsIgnoreCase("upi") ? "Saved UPI" : null;
        map.put("type", type);
        OMSessionInfo.getInstance().tagEvent("dashboard recents click", map);
    }
}
