package com.lorvinor.olamoneyrest.models;

import com.google.gson.annotations.SerializedName;

/**
 * Upsell tile of the wallet dashboard header, shown when the user has no card.
 */
public class OMUpsellTile {
    public String header;
    public String text;
    public String footer;

    @SerializedName("img_url")
    public String imageUrl;

    @SerializedName("card_color")
    public String cardColor;

    public NetworkAction action;
}
