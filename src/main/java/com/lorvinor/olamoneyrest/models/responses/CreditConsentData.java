package com.lorvinor.olamoneyrest.models.responses;

public class CreditConsentData {

    public ConsentTile consentTile;

    /**
     * Shown in the blocker sheet when the info icon is tapped.
     */
    public CrossSellProduct.Tile infoSheet;

    public String successMessage;

    public static class ConsentTile {
        public boolean isPreSelected;
        public String title;
        public String description;
    }
}
