/*
 * Describes a card shown as a banner tile, adding a card type read from the JSON key "type" and an
 * array of pitch points. The three constants give card type values. The constructor passes the
 * banner fields to the parent and stores the type.
 */
package com.lorvinor.olamoneyrest.models;

import com.google.gson.annotations.SerializedName;

public class OMCard extends OMBannerTile {
    @SerializedName("type")
    public String cardType;
    @SerializedName("pitch_points")
    public TextIconView[] pitchPoints;

    public static final String MERCHANT_CARD = "merchant_card";
    public static final String CTA_CARD = "cta_card";
    public static final String PITCH_CARD = "pitch_card";

    public OMCard(String type,
                  String bannerName,
                  String bannerHeader,
                  String bannerDesc,
                  String actionName,
                  String bannerImagePath) {
        super(bannerName, bannerHeader, bannerDesc, actionName, bannerImagePath);
        this.cardType = type;
    }
}
