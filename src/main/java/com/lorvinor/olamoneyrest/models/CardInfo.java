package com.lorvinor.olamoneyrest.models;

import com.google.gson.annotations.SerializedName;

/**
 * The user's card in the wallet dashboard header, with its button, an on/off toggle and the
 * action run when the card is tapped.
 */
public class CardInfo {
    public String header;
    public String text;

    @SerializedName("img_url")
    public String imageUrl;

    @SerializedName("btn")
    public NetworkButton mButton;

    public NetworkButton toggle;

    public NetworkAction action;
}
