package com.lorvinor.olamoneyrest.models;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

/**
 * DTO for a Text-Link pair used for displaying text with a link
 */

public class TextLinkView {
    public String text;
    public String link;
    @SerializedName("img_url")public String icon;
    public NetworkAction action;
    public HashMap<String,String> attr;


    /**
     * Each constructor sets only one of link or action and leaves the other null; icon and attr
     * are filled only by Gson or by direct assignment.
     */
    public TextLinkView(String text, String link) {
        this.text = text;
        this.link = link;
    }

    public TextLinkView(String text, NetworkAction link) {
        this.text = text;
        this.action = link;
    }
}
