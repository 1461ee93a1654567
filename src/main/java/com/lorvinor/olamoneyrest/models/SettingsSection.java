/*
 * Extends PPDashboardSection with settings buttons, a main button, an icon with overlay text, sub
 * text, a help section and an upsell tile, each filled by Gson from its annotated JSON key.
 */
package com.lorvinor.olamoneyrest.models;

import com.google.gson.annotations.SerializedName;

public class SettingsSection extends PPDashboardSection {

    @SerializedName("settings")
    public NetworkButton[] settings;
    @SerializedName("btn")public NetworkButton mButton;
    @SerializedName("icon_overlay_text")
    public String iconText;
    @SerializedName("img_url")
    public String icon;
    @SerializedName("help_section")
    public QuickActionSection helpSection;
    @SerializedName("sub_text")
    public String subText;
    @SerializedName("upsell_tile")
    public PaymentInstrument.InstrumentTile upSellTile;
}
