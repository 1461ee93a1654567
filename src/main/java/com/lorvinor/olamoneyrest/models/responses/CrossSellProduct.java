package com.lorvinor.olamoneyrest.models.responses;

import java.util.ArrayList;

/**
 * Credit cross-sell data sent with payment results: one blocker tile and a list of banner tiles.
 */
public class CrossSellProduct {

    public Tile blockerObject;

    public ArrayList<Tile> tileList;

    public static class Tile {
        /**
         * Picks the layout, e.g. "blocker_default" or "infosheet_bureau_consent".
         */
        public String type;
        public String title;
        public String titleColor;
        public String description;
        public String image;
        /**
         * Two colours joined by one separator, e.g. "#AABBCC,#112233".
         */
        public String bgColor;
        public String footerText;
        public String highlightedText;
        public String highlightedTextColor;
        public String highlightedImage;
        public String optInButtonTitle;
        public String optInButtonTitleColor;
        public String optInButtonBgColor;
        public optInButtonAction optInButtonAction;
        public String optOutButtonTitle;
        public String benefitsTitle;
        public ArrayList<CreditBenefits> benefits;
        public ArrayList<CreditConsentBenefitsListWise> benefitsListwise;
        /**
         * HTML text.
         */
        public String consentText;
        public PaymentUI paymentUIObject;
        public Product ProductObject;
    }

    public static class Product {
        public String productCode;
        public String amount;
    }

    public static class PaymentUI {
        /**
         * Seconds.
         */
        public Integer cancelWaitTime;
        public String title;
        public String titleColor;
        public String payModeText;
        public String payModeTextColor;
        public String cancelPaymentText;
        public String cancelPaymentTextColor;
        public String processPaymentText;
        public String processPaymentTextColor;
    }

    public static class optInButtonAction {
        /**
         * "deeplink" or "internal_web", in any letter case.
         */
        public String type;
        public String link;
    }
}
