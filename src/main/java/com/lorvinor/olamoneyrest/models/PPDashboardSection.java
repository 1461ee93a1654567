/*
 * Base for dashboard sections, holding only the header text that Gson maps from the JSON key
 * "header".
 */
package com.lorvinor.olamoneyrest.models;

import com.google.gson.annotations.SerializedName;

class PPDashboardSection {
    @SerializedName("header")
    public String sectionHeader;
}
