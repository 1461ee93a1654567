/*
 * A Gson-mapped help section whose "sections" array becomes helpSubSections.
 */
package com.lorvinor.olamoneyrest.models;

import com.google.gson.annotations.SerializedName;

public class HelpSection extends PPDashboardSection {

    @SerializedName("sections")
    public TextLinkView[] helpSubSections;

}
