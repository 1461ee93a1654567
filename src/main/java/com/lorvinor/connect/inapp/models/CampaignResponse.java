/*
 * Top-level Gson model of a campaign fetch reply. The JSON "content" array becomes the campaigns
 * list, next to the request id, user id and request type.
 */
package com.lorvinor.connect.inapp.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CampaignResponse {
    @SerializedName("request_id")
    public String requestId;
    @SerializedName("user_id")
    public String userId;
    @Expose
    @SerializedName("request_type")
    public String requestType;
    @SerializedName("content")
    public List<Campaign> campaigns;

    public String getRequestType() {
        return requestType;
    }

    public String getRequestId() {
        return requestId;
    }

    public List<Campaign> getCampaigns() {
        return campaigns;
    }
    public String getUserId() {
        return userId;
    }
}
