package com.lorvinor.olamoneyrest.models;

import com.google.gson.annotations.SerializedName;

/**
 * The card the standing instruction runs on, as shown in the postpaid dashboard.
 */
public class SICard {
    @SerializedName("card_brand")
    public String cardBrand;

    @SerializedName("card_type")
    public String cardType;

    @SerializedName("card_number")
    public String cardNumber;

    @SerializedName("card_description")
    public String cardDescription;
}
