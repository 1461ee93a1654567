/*
 * A Gson-mapped dashboard section holding call-to-action text, a web view URL, information text,
 * event attributes and an optional side line colour.
 */
package com.lorvinor.olamoneyrest.models;

import android.content.Context;
import android.graphics.Color;

import androidx.core.content.ContextCompat;

import com.google.gson.annotations.SerializedName;
import com.lorvinor.olamoneyrest.R;

import java.util.HashMap;

public class FixedCycleSection extends PPDashboardSection {

    @SerializedName("cta_text")
    public String ctaText;
    @SerializedName("url")
    public String webviewUrl;
    @SerializedName("info_text")
    public String informationText;
    @SerializedName("line_color")
    private String sideLineColor;
    @SerializedName("attributes")
    public HashMap<String,String> attributes;



    /**
     * Falls back to fixed_cycle_side_color when line_color is absent or cannot be parsed. For
     * example "#1A2B3C" is used as given, while "greenish" makes parseColor throw and the default
     * is kept.
     */
    public int getSideLineColor(Context context) {
        int colorIs= ContextCompat.getColor(context,R.color.fixed_cycle_side_color);
        try {
            if (sideLineColor != null) {
                colorIs = Color.parseColor(sideLineColor);
            }
        } catch (IllegalArgumentException ignored) {

        }
        return colorIs;
    }
}
