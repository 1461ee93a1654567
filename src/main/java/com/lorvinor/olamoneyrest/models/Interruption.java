package com.lorvinor.olamoneyrest.models;

import com.google.gson.annotations.SerializedName;

/**
 * An action the server asks to run after a screen or payment, identified by page. It may be run
 * at most maxShowCount times, and again only after showInterval milliseconds.
 */
public class Interruption extends NetworkAction {
    @SerializedName("page_id")
    public String pageId;

    @SerializedName("max_show_count")
    public int maxShowCount;

    @SerializedName("show_interval")
    public long showInterval;
}
