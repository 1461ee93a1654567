package com.lorvinor.olamoneyrest.models;

import java.util.HashMap;

/**
 * A promotion tile of the postpaid dashboard. Tapping it runs the action, behind the
 * interception sheet when there is one; statusPolling, when set, asks the dashboard to poll a
 * status url.
 */
public class UpsellSection {
    public String promoType;
    public String header;
    public String message;
    public String iconUrl;
    public String actionText;
    public String actionType;
    public String action;
    public HashMap<String, String> attr;
    public InterceptionDetail interceptionInfo;
    public StatusPollingDetails statusPolling;

    public static class StatusPollingDetails {
        public String url;
        public long interval;
    }
}
