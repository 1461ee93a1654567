package com.lorvinor.olamoneyrest.models.responses;

public class CreditBenefits {

    public String title;

    public String titleColor;

    public String icon;

    public action action;

    public static class action {
        /**
         * "deeplink" or "internal_web", in any letter case.
         */
        public String type;
        public String link;
    }
}
