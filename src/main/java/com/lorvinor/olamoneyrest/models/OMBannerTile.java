package com.lorvinor.olamoneyrest.models;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

/**
 * A banner of the dashboards' offer pagers and of the payment status cards. A tap runs the
 * action of actionType when both are set.
 */
public class OMBannerTile {
    @SerializedName("banner_name")
    public String bannerName;

    public String header;

    public String message;

    @SerializedName("tnc_text")
    public String tncText;

    @SerializedName("image_url")
    public String imageUrl;

    @SerializedName("card_color")
    public String cardColor;

    public String action;

    @SerializedName("action_type")
    public String actionType;

    public HashMap<String, String> attr;

    public OMBannerTile(String bannerName, String header, String message, String action,
                        String imageUrl) {
        this.bannerName = bannerName;
        this.header = header;
        this.message = message;
        this.action = action;
        this.imageUrl = imageUrl;
    }
}
