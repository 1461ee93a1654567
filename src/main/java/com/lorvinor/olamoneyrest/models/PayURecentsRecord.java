/*
 * A recents entry for adding money through a saved card or net banking, built either from
 * transaction details or back from a stored JsonObject. The details constructor copies the payment
 * fields and picks a logo by card network for modes CC and DC, or by bank name for mode NB. It
 * sets the target activity only for cards. addFieldsInSerializableObject writes the same keys the
 * JsonObject constructor reads, so a record survives saving and loading. setView shows the amount
 * line and title, and the click event type is chosen from mode.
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

public class PayURecentsRecord extends RecentsRecord {

    public String maskedCard;
    public String cardToken;
    public String bankCode;
    public String mode;
    public String bankName;
    public double amount;
    public String cardType;

    PayURecentsRecord(final Context context, final RecentsTransactionsDetails details) {
        type = RecentsEnum.TYPE_ADD_MONEY_PAYU;
        // The visible number comes from the masked card through the Card helper, while the raw
        // masked card is kept separately below.
        number = Card.getSecretFormatted8DigitNumber(details.maskedCard);
        // The amount is truncated to an int before formatting, so 499.75 is shown as 499 in the
        // rs_add string.
        desc = context.getString(R.string.rs_add, String.valueOf((int) details.amount));
        title = context.getString(R.string.add_ola_money);
        imagePath = "2";
        maskedCard = details.maskedCard;
        cardToken = details.cardToken;
        bankCode = details.bankCode;
        bankName = details.bankName;
        mode = details.mode;
        amount = details.amount;
        int drawable;

        // mode must be non-null here. CC and DC match in any case, and the network is read from
        // the first six characters of maskedCard, so the masked card needs at least six
        // characters.
        if (mode.equalsIgnoreCase("CC") || mode.equalsIgnoreCase("DC")) {
            Card.CardType cType = Card.getCardType(details.maskedCard.substring(0, 6));
            switch (cType) {
                case VISA:
                    drawable = R.drawable.visa_small_logo;
                    cardType = "VISA";
                    break;
                case MAST:
                    drawable = R.drawable.mastercard_small_logo;
                    cardType = "Master";
                    break;
                case RUPAY:
                    drawable = R.drawable.rupay_small_logo;
                    cardType = "RuPay";
                    break;
                case MAES:
                    drawable = R.drawable.maestro_small_logo;
                    cardType = "Maestro";
                    break;
                case AMEX:
                    drawable = R.drawable.american_express_small_logo;
                    cardType = "AMEX";
                    break;
                default:
                    drawable = R.drawable.default_small;
                    cardType = "Card";
            }
            // imageName stores the drawable's resource entry name, not its numeric id.
            imageName = context.getResources().getResourceEntryName(drawable);
            // Only the card branch sets className; the net banking branch leaves it as the parent
            // set it.
            className = "com.lorvinor.olamoneyrest.core.activities.OlaMoneyActivity";
        } else if (mode.equals("NB")) {
            switch (bankName) {
                case "CANARA":
                    drawable = R.drawable.canara_small;
                    break;
                case "AXIS":
                    drawable = R.drawable.axis_small;
                    break;
                case "HDFC":
                    drawable = R.drawable.hdfc_small;
                    break;
                case "Yes Bank":
                    drawable = R.drawable.yes_small;
                    break;
                case "ICICI":
                    drawable = R.drawable.icici_small;
                    break;
                case "SBI":
                    drawable = R.drawable.sbi_small;
                    break;
                default:
                    drawable = R.drawable.default_small;
            }
            imageName = context.getResources().getResourceEntryName(drawable);
        }
    }

    /**
     * Each key is read only if present, so a missing key leaves its string field null and amount
     * at 0.0.
     */
    PayURecentsRecord(JsonObject obj) {
        super(obj);

        JsonElement element;
        element = obj.get("maskedCard");
        if (element != null)
            maskedCard = element.getAsString();

        element = obj.get("cardToken");
        if (element != null)
            cardToken = element.getAsString();

        element = obj.get("bankCode");
        if (element != null)
            bankCode = element.getAsString();

        element = obj.get("mode");
        if (element != null)
            mode = element.getAsString();

        element = obj.get("bankName");
        if (element != null)
            bankName = element.getAsString();

        element = obj.get("amount");
        if (element != null)
            amount = element.getAsDouble();

        element = obj.get("cardType");
        if (element != null)
            cardType = element.getAsString();
    }

    @Override
    public void setView(final Context ctx, final RecentsAdapter.ViewHolder vh, final boolean isOnDashboard) {

        // The main line shows desc, the formatted amount, rather than the card number.
        vh.mNumberView.setText(desc);
        vh.mDescView.setVisibility(View.VISIBLE);
        vh.mDescView.setText(title);
        setImage(ctx,vh.mImageView,this);

    }


    @Override
    public void addFieldsInSerializableObject(final JsonObject obj) {

        if (maskedCard != null)
            obj.addProperty("maskedCard", maskedCard);
        if (cardToken != null)
            obj.addProperty("cardToken", cardToken);
        if (bankCode != null)
            obj.addProperty("bankCode", bankCode);
        if (mode != null)
            obj.addProperty("mode", mode);
        if (bankName != null)
            obj.addProperty("bankName", bankName);
        // amount is a primitive, so it is always written, even as 0.0; the other keys are skipped
        // when null.
        obj.addProperty("amount", amount);
        if (cardType != null)
            obj.addProperty("cardType", cardType);

    }

    @Override
    public int getDefaultImageResId() {
        return R.drawable.default_small;
    }

    @Override
    public void addExtrasForClickIntent(Intent intent) {
        // no extras required.
    }

    @Override
    public void tagRecentClickLocalytics(boolean isOnDashboard) {
        final Map<String, String> locParams = new HashMap<String, String>();
        String event = null;
        // mode must be non-null. For any mode other than CC, DC or NB, event stays null and "type"
        // is put with a null value.
        if (mode.equalsIgnoreCase("CC")
                || mode.equalsIgnoreCase("DC")) {
            event = "Saved Card";
        } else if (mode.equalsIgnoreCase("NB")) {
            event = "Net Banking";
        }
        locParams.put("type", event);
        OMSessionInfo.getInstance().tagEvent("dashboard recents click", locParams);
    }

}
