/*
 * Gson model of one campaign entry in a fetch response. Each scalar field arrives as a string,
 * even numbers and flags such as priority, max_no_shows and cache_inbox. Alongside those it
 * carries lists of validity windows, triggers and buttons. A field missing from the JSON stays
 * null, because none of them has a default. Five fields (msgTitle, msgDesc, cacheInbox, validFrom,
 * validTo) are public and have no getters. Compared with CampaignDetail, it also holds priority,
 * validity and triggers, and it lacks channel.
 */
package com.lorvinor.connect.inapp.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Campaign {

    @SerializedName("campaign_id")
    private String campaignId;
    @SerializedName("campaign_name")
    private String campaignName;
    @SerializedName("request_id")
    private String requestId;
    @SerializedName("request_type")
    private String requestType;
    @SerializedName("campaign_type")
    private String campaignType;
    @SerializedName("priority")
    private String priority;
    @SerializedName("validity")
    private ArrayList<Validity> validity;
    @SerializedName("frequency")
    private String frequency;
    @SerializedName("triggers")
    private ArrayList<Trigger> triggers;
    @SerializedName("image_url")
    private String imageUrl;
    @SerializedName("image_cta")
    private String imageCta;
    @SerializedName("msg_title")
    public String msgTitle;
    @SerializedName("msg_desc")
    public String msgDesc;
    @SerializedName("max_no_shows")
    private String maxNoShows;
    @SerializedName("buttons")
    private ArrayList<Button> buttons;
    @SerializedName("cache_inbox")
    public String cacheInbox;
    @SerializedName("valid_from")
    public String validFrom;
    @SerializedName("valid_to")
    public String validTo;

    public String getMaxNoShows() {
        return maxNoShows;
    }

    public String getFrequency() {
        return frequency;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getImageCta() {
        return imageCta;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public String getCampaignType() {
        return campaignType;
    }

    public String getCampaignName() {
        return campaignName;
    }

    public String getPriority() {
        return priority;
    }

    public ArrayList<Validity> getValidity() {
        return validity;
    }

    public ArrayList<Trigger> getTriggers() {
        return triggers;
    }

    /**
     * Returns the stored ArrayList itself, typed as List, so callers can change the campaign's
     * buttons through it.
     */
    public List<Button> getButtons() {
        return buttons;
    }
    public String getRequestId() {
        return requestId;
    }

    public String getRequestType() {
        return requestType;
    }
}
