/*
 * Defines the short payload keys used by Connect push messages and, for each template id, which
 * keys must be present and which may be. Validation looks up a template's mandatory keys and
 * reports the first one whose value is missing or empty. It reports either as a reason string or
 * as a failure status sent through ConnectPush. The optional key lists are stored on each template
 * but are not consulted by the validation here.
 */
package com.lorvinor.connect.push;

import android.text.TextUtils;

import com.lorvinor.connect.utils.Utils;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.networkinterface.model.PushStatusModel;

import java.util.HashMap;
import java.util.Map;

/**
 * Notification Template Handler - Parsing for various push templates
 */
public class NotificationTemplateHandler {
    public static final String MESSAGE_TYPE = "message";
    public static final String PRIORITY = "p";
    public static final String TTL = "ttl";

    public static final String NOTIF_SOUND = "n_s";
    public static final String EXPANDED_TEXT = "extxt";
    public static final String TITLE = "tl";
    public static final String HEADER_URL = "hurl";
    public static final String CONTENT_URL = "curl";
    public static final String SUB_CONTENT_URL = "siurl";
    public static final String VERSION = "ver";
    public static final String DEEP_LINK = "dl";
    public static final String LIGHT_INDICATOR = "lt";

    public static final String DISPLAY_TEXT1 = "tx1";
    public static final String DISPLAY_TEXT2 = "tx2";
    public static final String DISPLAY_TEXT3 = "tx3";
    public static final String DISPLAY_TEXT4 = "tx4";
    public static final String DISPLAY_TEXT5 = "tx5";
    public static final String DISPLAY_TEXT7 = "stx1";
    public static final String DISPLAY_TEXT8 = "stx2";

    public static final String AUTO_CANCEL = "ac";

    public static final String ACTION_TEXT1 = "actt1";
    public static final String ACTION_TEXT2 = "actt2";
    public static final String ACTION_DATA1= "actd1";
    public static final String ACTION_DATA2 = "actd2";
    public static final String ACTION_LABEL1 = "actl1";
    public static final String ACTION_LABEL2 = "actl2";
    public static final String TEMPLATE_VERSION = "tver";

    public static final String ACTION_TEXT_FORMAT = "actt";
    public static final String ACTION_LABEL_FORMAT = "actl";
    public static final String ACTION_DATA_FORMAT = "actd";

    // Core fields
    public static final String MESSAGE = "msg";
    /**
     * Push id key; tagFailure copies its value into the status map as rx_id.
     */
    public static final String RxID = "rId";
    public static final String BOOKING_ID = "bId";
    public static final String SOUND = "sound";

    // App data
    public static final String APP_DATA = "app_data";
    public static final String TARGET = "tgt";
    public static final String ETA = "eta";

    public static final String TRIP_STATE = "state";
    public static final String CHANNEL_ID = "cId";

    public static final int DEFAULT_NOTIF_ID = 1;
    public static final String ACTION_SOS = "sos";
    public static final String ACTION_CALL = "call";
    public static final String ACTION_SHARE = "share";
    public static final String ACTION_RATE = "rate";
    public static final String ACTION_NAVIGATE = "map";

    /**
     * This enum defines the mandatory and optional params for the templates
     */
    enum TEMPLATE {
        /**
         * Each constant pairs a template id with mandatory and optional key arrays; the getters
         * return these arrays directly.
         */
        TEMPLATE_1("t1", new String[]{TITLE, MESSAGE, RxID},
                   new String[]{}),
        TEMPLATE_2("t2", new String[]{TEMPLATE_VERSION, TITLE, MESSAGE, RxID, BOOKING_ID, HEADER_URL, EXPANDED_TEXT},
                   new String[]{DEEP_LINK, SOUND, LIGHT_INDICATOR, AUTO_CANCEL, ACTION_TEXT1, ACTION_TEXT2, ACTION_LABEL1, ACTION_LABEL2,
                                ACTION_DATA1, ACTION_DATA2}),
        TEMPLATE_3("t3", new String[]{TEMPLATE_VERSION, TITLE, MESSAGE, RxID, BOOKING_ID, CONTENT_URL, DISPLAY_TEXT1, DISPLAY_TEXT2, DISPLAY_TEXT3},
                   new String[]{DEEP_LINK, SOUND, LIGHT_INDICATOR, AUTO_CANCEL, EXPANDED_TEXT}),
        TEMPLATE_4("t4", new String[]{TEMPLATE_VERSION, TITLE, MESSAGE, RxID, BOOKING_ID, CONTENT_URL, DISPLAY_TEXT1, DISPLAY_TEXT2,
                                      DISPLAY_TEXT3, DISPLAY_TEXT4, DISPLAY_TEXT5},
                   new String[]{DEEP_LINK, SOUND, LIGHT_INDICATOR, AUTO_CANCEL, EXPANDED_TEXT}),
        TEMPLATE_5("t5", new String[]{TEMPLATE_VERSION, TITLE, RxID, BOOKING_ID, HEADER_URL, CONTENT_URL},
                   new String[]{EXPANDED_TEXT, DEEP_LINK, SOUND, LIGHT_INDICATOR, AUTO_CANCEL, MESSAGE}),
        TEMPLATE_6("t6", new String[]{TEMPLATE_VERSION, TITLE, MESSAGE, RxID, BOOKING_ID, ETA, CONTENT_URL, DISPLAY_TEXT1, DISPLAY_TEXT2, DISPLAY_TEXT3},
                   new String[]{DEEP_LINK, SOUND, LIGHT_INDICATOR, AUTO_CANCEL, EXPANDED_TEXT}),
        /**
         * Templates t7 to t9 need no title or message, only the version and push id plus their own
         * trip-state or message-type key.
         */
        TEMPLATE_7("t7", new String[]{TEMPLATE_VERSION, RxID}, new String[]{}),
        TEMPLATE_8("t8", new String[]{TEMPLATE_VERSION, RxID, BOOKING_ID, TRIP_STATE}, new String[]{}),
        TEMPLATE_9("t9", new String[]{TEMPLATE_VERSION, RxID, MESSAGE_TYPE}, new String[]{}),
        TEMPLATE_10("t10", new String[]{TEMPLATE_VERSION, TITLE, MESSAGE, RxID, BOOKING_ID, CONTENT_URL,
                                        DISPLAY_TEXT1, DISPLAY_TEXT2, DISPLAY_TEXT3, DISPLAY_TEXT4, DISPLAY_TEXT5,
                                        DISPLAY_TEXT7, SUB_CONTENT_URL},
                    new String[]{DEEP_LINK, SOUND, LIGHT_INDICATOR, AUTO_CANCEL, EXPANDED_TEXT, DISPLAY_TEXT8}),
        TEMPLATE_11("t11", new String[]{TEMPLATE_VERSION, TITLE, MESSAGE, RxID, BOOKING_ID, CONTENT_URL},
                    new String[]{EXPANDED_TEXT, DEEP_LINK, SOUND, LIGHT_INDICATOR, AUTO_CANCEL});

        private String mTemplateId;
        private String[] mMandatoryParams;
        private String[] mOptionalParams;

        TEMPLATE(String id, String[] mandatory, String[] optional) {
            mTemplateId = id;
            mMandatoryParams = mandatory;
            mOptionalParams = optional;
        }

        public String getTemplateId() {
            return mTemplateId;
        }

        public String[] getMandatoryParams() {
            return mMandatoryParams;
        }

        public String[] getOptionalParams() {
            return mOptionalParams;
        }
    }

    /**
     * Maps a template id to its mandatory keys. A null or empty id, or an unknown one such as
     * "t12", falls back to the t1 list (tl, msg, rId).
     */
    private static String[] getTemplateMandatoryParams(String template) {
        if (TextUtils.isEmpty(template)) {
            return TEMPLATE.TEMPLATE_1.getMandatoryParams();
        }
        switch (template) {
            case "t1":
                return TEMPLATE.TEMPLATE_1.getMandatoryParams();
            case "t2":
                return TEMPLATE.TEMPLATE_2.getMandatoryParams();
            case "t3":
                return TEMPLATE.TEMPLATE_3.getMandatoryParams();
            case "t4":
                return TEMPLATE.TEMPLATE_4.getMandatoryParams();
            case "t5":
                return TEMPLATE.TEMPLATE_5.getMandatoryParams();
            case "t6":
                return TEMPLATE.TEMPLATE_6.getMandatoryParams();
            case "t7":
                return TEMPLATE.TEMPLATE_7.getMandatoryParams();
            case "t8":
                return TEMPLATE.TEMPLATE_8.getMandatoryParams();
            case "t9":
                return TEMPLATE.TEMPLATE_9.getMandatoryParams();
            case "t10":
                return TEMPLATE.TEMPLATE_10.getMandatoryParams();
            case "t11":
                return TEMPLATE.TEMPLATE_11.getMandatoryParams();
            default:
                return TEMPLATE.TEMPLATE_1.getMandatoryParams();
        }
    }

    /**
     * Returns null when every mandatory key has a non-empty value; otherwise it names the first
     * failing key in array order. Example: "t7" with tver "1" and rId "" gives "rId missing or
     * empty". dataMap must be non-null.
     */
    public static String getInvalidReason(String template, Map<String, String> dataMap) {
        String[] mandatoryParams = NotificationTemplateHandler.getTemplateMandatoryParams(template);
        if (mandatoryParams != null) {
            for (String key : mandatoryParams) {
                if (TextUtils.isEmpty(dataMap.get(key))) {
                    OLog.d("Connect GCM validate: " + key + " empty.");
                    return key + " missing or empty";
                }
            }
        } else {
            return "Template id incorrect";
        }
        return null;
    }

    /**
     * Runs the same check as getInvalidReason but reports the first failure through tagFailure and
     * returns false; it returns true when all mandatory keys are filled.
     */
    public static boolean validateAndTagFailure(String template, Map<String, String> dataMap) {
        String[] mandatoryParams = NotificationTemplateHandler.getTemplateMandatoryParams(template);
        if (mandatoryParams != null) {
            for (String key : mandatoryParams) {
                if (TextUtils.isEmpty(dataMap.get(key))) {
                    tagFailure(template, dataMap, key);
                    OLog.d("Connect GCM validate: " + key + " empty.");
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Sends a status with valid=false, reason "<key> empty" and the template id, adding rx_id and
     * the payload only when present. It goes through ConnectPush, so provideResources must already
     * have run.
     */
    private static void tagFailure(String template, Map<String, String> dataMap, String key) {
        HashMap<String, String> statusMap = new HashMap<>();
        statusMap.put("valid", String.valueOf(false));
        statusMap.put("reason", key + " empty");
        // This is the raw argument, so an unknown id such as "t12" is recorded as given even
        // though t1's keys were checked.
        statusMap.put("template_id", template);
        String pushId = dataMap.get(RxID);
        if (Utils.notEmpty(pushId)) {
            statusMap.put("rx_id", pushId);
        }

        if (!dataMap.isEmpty()) {
            // The whole payload is included as the map's toString() output.
            statusMap.put("data", dataMap.toString());
        }

        PushStatusModel pushStatusModel = new PushStatusModel.Builder().statusInfo(statusMap)
                .status(PushStatusModel.PushStatusEnum.NOTIFICATION_DELIVERED).build();
        ConnectPush.getInstance().notifyPushStatus(pushStatusModel);
    }
}
