/*
 * Gson model of one button: a display title and the link read from "cta_url".
 */
package com.lorvinor.connect.inapp.models;

import com.google.gson.annotations.SerializedName;

public class Button {
    @SerializedName("title")
    private String title;
    @SerializedName("cta_url")
    private String ctaUrl;

    public String getTitle() {
        return title;
    }

    public String getCtaUrl() {
        return ctaUrl;
    }
}
