/*
 * A Gson-mapped dashboard section for a payment prompt. On top of the inherited header it adds an
 * amount with its description, a call-to-action label, info messages, an info action and an
 * optional info sheet that has its own header, messages and button text.
 */
package com.lorvinor.olamoneyrest.models;

import com.google.gson.annotations.SerializedName;

public class PaySection extends PPDashboardSection {
    @SerializedName("info_action")
    public NetworkAction infoAction;
    @SerializedName("cta_text")
    public String ctaText;
    @SerializedName("info_messages")
    public
    String[] infoMessages;
    /**
     * Kept as a string and mapped from the JSON key "amount", since it carries no annotation.
     */
    public String amount;
    @SerializedName("amount_description")
    public String amountDescription;

    @SerializedName("info_sheet")
    public InfoSheet infoSheet;

    public static class InfoSheet {
        @SerializedName("header")
        public String sheetHeader;
        @SerializedName("messages")
        public String[] sheetMessages;
        @SerializedName("cta_text")
        public String ctaText;
    }
}
