/*
 * App-wide constant values: amount and rating limits, timing values, request and analytics key
 * names, deep-link extra names, bank query statuses and card type labels. Apart from
 * BankQueryStatus.getName there is no behavior.
 */
package com.lorvinor.olamoney.utils;

public class Constants {

    /**
     * Recharge limits are doubles while transfer limits are ints, so comparisons mix the two
     * types.
     */
    public static final double MIN_RECHARGE_AMOUNT = 1;
    public static final double MAX_RECHARGE_AMOUNT = 10000;
    public static final double MAX_KYC_RECHARGE_AMOUNT = 100000;
    public static final int MIN_TRANSFER_AMOUNT = 100;
    public static final int MAX_TRANSFER_AMOUNT = 5000;
    public static final int DEFAULT_HAPPY_RATING = 10;
    public static final int DEFAULT_OK_RATING = 5;
    public static final int DEFAULT_SAD_RATING = 1;

    public static final int REDIRECT_TIMEOUT = 3;
    public static final int REDIRECT_TICK_TIME = 1000;

    /**
     * 24 * 60 * 60 is 86,400 as an int, and multiplying by 1000L makes the result the long
     * 86,400,000.
     */
    public static final long MILLIS_IN_DAY = 24 * 60 * 60 * 1000L;
    /**
     * 7 * 86,400,000 = 604,800,000 milliseconds.
     */
    public static final long MILLIS_IN_WEEK = 7 * MILLIS_IN_DAY;

    public static final String LATITUDE_LONGITUDE = "location";
    public static final String DEVICE_OS = "device_os";
    public static final String DEVICE_OS_VERSION = "device_os_version";
    /**
     * APP_VERSION_CONNECT_HEADER and APP_VERSTION both hold "app_version", so either name yields
     * the same key.
     */
    public static final String APP_VERSION_CONNECT_HEADER = "app_version";
    public static final String USER_DEVICE_MODEL = "user_device_model";
    public static final String FLOW_ID = "flow_id";
    public static final String UNIQUE_VERIFICATION_CODE = "unique verification code";
    public static final String OLACABS = "olacabs";
    public static final String MUMBAI = "mumbai_metro";
    public static final String TENANT = "tenant";
    public static final String USER_ID = "user_id";
    public static final String MENU_TYPE = "type";
    public static final String OLA_MONEY = "ola money";
    public static final String ERROR = "error";
    public static final String OTP = "otp";
    public static final String TIMESTAMP = "timestamp";
    public static final String SESSION_ID = "session_id";
    public static final String X_SESSION_ID = "X-SESSION-ID";
    public static final String RequestURL = "requestURL";
    public static final String APP_VERSTION = "app_version";
    public static final String SCHEME_HTTPS = "https";
    public static final String PLAY_STORE_URL = "https://play.google.com/store/apps/details?id=com.lorvinor.olamoney";

    public static final String OLAMONEY_BRANCH_HOST = "wallet.example";
    public static final String OLAMONEY_BRANCH_ALTERNATE_HOST = "wallet-alternate.example";
    public static final String OLAMONEY_BRANCH_APPLINK_HOST = "links.wallet.example";

    public static class DeepLink {
        /**
         * The extra that DeepLink.addCommonExtras sets to true.
         */
        public static final String FROM_DEEPLINK = "from_deeplink";
        /**
         * Same text as the "coupon" key that CouponDeepLink.getIntent uses for its extra.
         */
        public static final String COUPON = "coupon";
        public static final String NOTIFICATION_ID = "notification_id";

        public static class Uri {
            /**
             * The query parameter that DeepLinkHelper.hasLandingPage looks for.
             */
            public static final String LANDING_PAGE = "landing_page";
        }
    }

    public enum BankQueryStatus {
        INITIATED("INITIATED"),
        REFUNDED("REFUNDED"),
        FAILED("FAILED"),
        IN_PROGRESS("IN_PROGRESS"),
        SUCCESS("SUCCESS");

        /**
         * Each constant is given a name equal to its own identifier, so getName matches name() for
         * all five.
         */
        private final String name;

        BankQueryStatus(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public static class CardType {
        /**
         * Case differs across labels ("VISA", "AMEX" versus "Master", "Maestro", "RuPay"), and
         * String.equals comparisons against them are case-sensitive.
         */
        public static final String VISA = "VISA";
        public static final String MAST = "Master";
        public static final String MAES = "Maestro";
        public static final String RUPAY = "RuPay";
        public static final String AMEX = "AMEX";
    }

}
