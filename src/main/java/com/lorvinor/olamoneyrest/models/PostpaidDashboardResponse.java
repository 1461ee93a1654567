/*
 * Gson fills this postpaid dashboard from JSON, taking each section from the snake_case key in its
 * SerializedName, and order and interruptions from their field names. A section whose key is
 * missing stays null, so anything that draws a section must check it for null first.
 */
package com.lorvinor.olamoneyrest.models;

import com.google.gson.annotations.SerializedName;
import com.lorvinor.olamoneyrest.models.responses.CreditConsentData;

import java.util.List;

/**
 * The postpaid dashboard: the order lists the section keys to show, top to bottom.
 */
public class PostpaidDashboardResponse {
    public List<String> order;

    @SerializedName("welcome_section")
    public WelcomeSection welcomeSection;

    @SerializedName("si_section")
    public SISection siSection;

    @SerializedName("quick_action_section")
    public QuickActionSection mQuickActionSection;

    @SerializedName("pay_section")
    public PaySection paySection;

    @SerializedName("help_section")
    public HelpSection helpSection;

    @SerializedName("how_it_works_section")
    public HowItWorksSection howItWorksSection;

    @SerializedName("nbfc_section")
    public NBFCSection nbfcSection;

    /**
     * Filled from the promotion_tiles key, not from a key named after the field.
     */
    @SerializedName("promotion_tiles")
    public UpsellSection[] upsellSection;

    @SerializedName("bureau_consent_section")
    public CreditConsentData creditConsentData;

    @SerializedName("used_amount_section")
    public UsedAmountSection usedAmountSection;

    @SerializedName("fixed_cycle_movement_tile")
    public FixedCycleSection fixedCycleSection;

    @SerializedName("action_tile")
    public PaymentInstrument.InstrumentTile actionTile;

    public Interruption[] interruptions;
}
