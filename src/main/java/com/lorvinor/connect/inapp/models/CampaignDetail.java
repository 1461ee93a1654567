/*
 * Gson model of the campaign that a template renders. It has Campaign's message fields but no
 * priority, validity or triggers, and it adds channel. InAppInfo reads it to send acknowledgements
 * and to build an inbox entry. For the inbox, it serialises the whole object back to JSON.
 */
package com.lorvinor.connect.inapp.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CampaignDetail {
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
    @SerializedName("frequency")
    private String frequency;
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
    /**
     * Inbox caching happens only when this equals "true", ignoring case, e.g. "TRUE" or "True".
     */
    @SerializedName("cache_inbox")
    public String cacheInbox;
    @SerializedName("valid_from")
    public String validFrom;
    @SerializedName("valid_to")
    public String validTo;
    /**
     * Has no name annotation, so Gson maps it from the JSON name "channel". An inbox entry is
     * written only when this is null or empty.
     */
    public String channel;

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
