package com.lorvinor.olamoneyrest.models;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

/**
 * Bottom sheet that the server puts in front of an action: header, messages, image and two
 * buttons (the selected one green, the other grey).
 */
public class InterceptionDetail {
    public String header;

    public String[] message;

    @SerializedName("image_url")
    public String imageUrl;

    public NetworkButton[] buttons;

    @SerializedName("event_attr")
    public HashMap<String, String> eventAttr;

    /**
     * Gives attr to every button that has none of its own.
     */
    public void setButtonAttrIfNull(HashMap<String, String> attr) {
        if (buttons == null) return;
        for (NetworkButton button : buttons) {
            button.setAttrIfNull(attr);
        }
    }
}
