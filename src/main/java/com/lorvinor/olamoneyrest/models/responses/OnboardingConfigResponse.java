package com.lorvinor.olamoneyrest.models.responses;

public class OnboardingConfigResponse {

    public String header1;

    public String header2;

    /**
     * Up to three feature lines are shown.
     */
    public Message[] messages;

    public String linkText;

    public String linkUrl;

    public static class Message {
        public String msg;
        /**
         * "icon1", "icon2", ...; unknown keys get the first icon.
         */
        public String iconId;
    }
}
