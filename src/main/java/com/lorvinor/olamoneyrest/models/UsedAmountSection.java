/*
 * Holds consumption and limit figures that Gson maps from snake_case keys, plus a color string
 * that is turned into a color int on demand.
 */
package com.lorvinor.olamoneyrest.models;

import android.graphics.Color;

import com.google.gson.annotations.SerializedName;

public class UsedAmountSection extends PPDashboardSection {

    @SerializedName("pp_consumed")
    public double consumed;

    @SerializedName("original_limit")
    public double originalLimit;

    @SerializedName("pp_limit")
    public double allottedPostpaidLimit;

    @SerializedName("progress_color")
    public String color;

    @SerializedName("pp_emi_consumed")
    public String consumptionText;

    /**
     * A null or unparseable color string, such as "reddish", falls back to green instead of
     * throwing.
     */
    public int getColor() {
        int defaultColor = Color.GREEN;
        try {
            return Color.parseColor(color);
        } catch (IllegalArgumentException | NullPointerException e) {
            return defaultColor;
        }
    }
}
