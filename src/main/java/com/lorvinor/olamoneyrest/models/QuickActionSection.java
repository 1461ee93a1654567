/*
 * A dashboard section whose JSON "actions" array Gson maps to TextLinkView entries, alongside the
 * inherited header.
 */
package com.lorvinor.olamoneyrest.models;

import com.google.gson.annotations.SerializedName;

public class QuickActionSection extends PPDashboardSection {

    @SerializedName("actions")
    public TextLinkView[] helpSubSections;

}
