/*
 * Lists the supported metro operators, each with display text, drawable and error-string
 * resources, and an amount regex. Static helpers look up a constant by operator id, ignoring case,
 * and return its error text, help icon or amount check. Each helper has a fallback for an unknown
 * id.
 */
package com.lorvinor.olamoneyrest.models.enums;

import android.content.Context;

import com.lorvinor.olamoneyrest.R;

public enum MetroEnum {
    MUMBAI("mumbai_metro", "Mumbai Metro", "mumbai", "Metro card number",
            R.drawable.icon_mum_metro_bottom_sheet, R.drawable.logo_mumbai_metro_popup, R.drawable.mumbai_metro_card,
            "^[12]?\\d00$|3000", R.string.recharge_amount_error_mumbai),

    DELHI("delhi_metro", "Delhi Metro", "delhi", "Metro card number",
            R.drawable.icon_del_metro_list, R.drawable.logo_delhi_metro_popup, R.drawable.delhi_metro_card,
            "^1?\\d[05]0$", R.string.recharge_amount_error_delhi);


    private int mHelpIconId;
    private int mIconId;
    private int mPopIconId;
    private int mErrorMsgId;
    private String mOperatorId;
    private String mName;
    private String mHintLabel;
    private String mSubType;
    private String mAmountRestriction;


    /**
     * The three drawables arrive as icon, popup icon and help icon, in that order, which differs
     * from the field declaration order.
     */
    MetroEnum(String operatorId, String name, String subType, String hint, int iconId, int popIconId, int helpIconId, String amountRestrictionRegex, int errorMsgId) {
        mOperatorId = operatorId;
        mName = name;
        mSubType = subType;
        mHintLabel = hint;
        mIconId = iconId;
        mPopIconId = popIconId;
        mHelpIconId = helpIconId;
        mAmountRestriction = amountRestrictionRegex;
        mErrorMsgId = errorMsgId;
    }

    public String getBillerId() {
        return mOperatorId;
    }

    public String getName() {
        return mName;
    }

    public String getSubType() {
        return mSubType;
    }

    public String getHintLabel() {
        return mHintLabel;
    }

    public int getIconId() {
        return mIconId;
    }

    public int getPopIconId() {
        return mPopIconId;
    }

    public static String getErrorMessage(Context context, String operatorId) {
        MetroEnum metroEnum = getEnumFromOperatorID(operatorId);
        // Returns an empty string when the context is missing, the id is unknown, or the error
        // resource id is not positive.
        if (context != null && metroEnum != null && metroEnum.mErrorMsgId > 0) {
            return context.getString(metroEnum.mErrorMsgId);
        } else {
            return "";
        }
    }

    public static int getHelpIconResId(String operatorId) {
        MetroEnum metroEnum = getEnumFromOperatorID(operatorId);
        // -1 marks an unknown operator id.
        return metroEnum != null ? metroEnum.mHelpIconId : -1;
    }

    public static MetroEnum getEnumFromOperatorID(String operatorId) {
        for (MetroEnum metroEnum : MetroEnum.values()) {
            // A null operatorId matches nothing, because equalsIgnoreCase returns false for null,
            // so the lookup returns null.
            if (metroEnum.mOperatorId.equalsIgnoreCase(operatorId)) {
                return metroEnum;
            }
        }
        return null;
    }

    public static boolean isValidAmount(String operatorId, int amount) {
        MetroEnum metroEnum = getEnumFromOperatorID(operatorId);
        // The amount's decimal text must fully match the regex. For Mumbai, 2500 passes and 3100
        // fails, since only multiples of 100 up to 2900 and exactly 3000 match. Delhi accepts
        // multiples of 50 from 100 to 1950.
        return metroEnum != null && String.valueOf(amount).matches(metroEnum.mAmountRestriction);
    }
}
