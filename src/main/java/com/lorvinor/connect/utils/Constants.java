/*
 * Shared string keys, status values and template ids used by the push and in-app code, plus a
 * retry limit and an image-failure message.
 */
package com.lorvinor.connect.utils;

public class Constants {

    /**
     * Results of payload validation: valid, unsupported version, or required fields absent.
     */
    public static final String VALID = "valid";
    public static final String VERSION_INVALID = "VERSION INVALID";
    public static final String FIELD_MISSING = "FIELDS MISSING";
    /**
     * Keys for push request id, landing target, message, booking id and app data.
     */
    public static final String PUSH_REQUEST_ID = "requestId";
    public static final String PUSH_LANDING = "PUSH_LANDING";
    public static final String PUSH_MESSAGE = "PUSH_MESSAGE";
    public static final String PUSH_BOOKING_ID = "PUSH_BOOKING_ID";
    public static final String PUSH_APP_DATA = "PUSH_APP_DATA";
    /**
     * Trip event values and the key carrying a reason.
     */
    public static final String TRIP_CANCEL = "cancel";
    public static final String TRIP_END = "end";
    public static final String REASON = "reason";
    /**
     * In-app request type and campaign keys and the three reported in-app events.
     */
    public static final String INAPP_REQUEST_TYPE = "request_type";
    public static final String INAPP_CAMPAIGN_ID = "campaign_id";
    public static final String INAPP_SHOWN = "shown";
    public static final String INAPP_DISMISSED = "dismissed";
    public static final String INAPP_BUTTON_CLICKED = "clicked";
    public static final String SIM_ISO_COUNTRY = "sim_iso_country";
    public static final String DATA = "data";
    public static final String NA = "NA";
    /**
     * Keys for the stored GCM registration id and whether it was sent to the backend.
     */
    public static final String GCM_REG_ID_KEY = "registration_id";
    public static final String GCM_REG_WITH_BACKEND = "gcm_reg_with_backend";
    public static final String RX_ID = "rx_id";
    public static final String GCM_REQUEST_DATA = "request_data";
    /**
     * Acknowledgement payload: the "event" key takes delivered, open or dismissed, plus timestamp,
     * booking id, provider and channel fields.
     */
    public static final String PUSH_ACK_TYPE = "event";
    public static final String PUSH_ACK_TYPE_DELI = "delivered";
    public static final String PUSH_ACK_TYPE_OPEN = "open";
    public static final String PUSH_ACK_TYPE_DISMISSED = "dismissed";
    public static final String PUSH_ACK_TIME = "timestamp";
    public static final String PUSH_ACK_BOOKINGID = "booking_id";
    public static final String ACK_PROVIDER = "provider";
    public static final String ACK_CHANNEL = "channel";
    public static final String ACK_CHANNEL_SOURCE = "channel_source";
    public static final String TEMPLATE_ID = "template_id";
    /**
     * Keys for a location task's tag and state.
     */
    public static final String KEY_LOC_TASK_TAG = "bId";
    public static final String KEY_LOC_TASK_STATE = "state";
    /**
     * Values of the template_id key identifying each notification layout.
     */
    public static final String TEMPLATE_ID1 = "t1";
    public static final String TEMPLATE_ID2 = "t2";
    public static final String TEMPLATE_ID3 = "t3";
    public static final String TEMPLATE_ID4 = "t4";
    public static final String TEMPLATE_ID5 = "t5";
    public static final String TEMPLATE_ID6 = "t6";
    public static final String TEMPLATE_ID7 = "t7";
    public static final String TEMPLATE_ID8 = "t8";
    public static final String TEMPLATE_ID9 = "t9";
    public static final String TEMPLATE_ID10 = "t10";
    public static final String TEMPLATE_ID11 = "t11";
    public static final String TEMPLATE_ID18 = "t18";
    /**
     * Limit used for push acknowledgement retries.
     */
    public static final int PUSH_ACK_RETRY_COUNT_THRESHOLD = 2;
    /**
     * Reported through tagFailure when a notification image download fails.
     */
    public static final String IMAGE_DOWNLOAD_FAILED_ERROR_MESSAGE = "image download failed";

}
