package com.lorvinor.olamoneyrest.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The wallet dashboard: the order lists the section keys to show, top to bottom.
 */
public class WalletDashboardResponse {
    public List<String> order;

    @SerializedName("header_section")
    public HeaderSection mHeaderSection;

    @SerializedName("quick_action_section")
    public QuickActionSection mQuickActionSection;

    @SerializedName("tiles_section")
    public List<PaymentInstrument.InstrumentTile> mTiles;

    @SerializedName("offer_section")
    public OfferSection mOfferSection;

    @SerializedName("footer_text")
    public String footerText;
}
