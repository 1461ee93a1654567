/*
 * Holds the fixed text of analytics event names and attribute keys as public compile-time
 * constants, with no behaviour of its own. Callers pass these strings to EventsManager.tagEvent,
 * either as the event name or as keys in the attribute map, and the tracking side sees only the
 * literal text. The exact spelling, case and spacing of each value is therefore what identifies an
 * event. Every field is a static final String set from a literal, so Java copies the value into
 * each calling class at compile time, and editing a value only reaches callers that are
 * recompiled.
 */
package com.lorvinor.olamoney.analytics;

/**
 * Nothing here normalises case or spacing, so "OTP verify click event" and "Login OTP verify click
 * event" are separate events. A string typed by hand instead of taken from a constant must match
 * the value exactly or it is recorded as a different event.
 */
public class AnalyticsEvents {
    /**
     * Fields are sorted by field name, not grouped by flow, so related strings such as the OTP and
     * withdrawal ones are spread through the list; adding new fields in the same order keeps them
     * easy to find.
     */
    public static final String APP_LAUNCH_EVENT = "app launch";
    /**
     * This value equals the key "app_version" that EventsManager.tagEvent writes into the map
     * after the caller has filled it, so a caller's entry under this key is overwritten there with
     * the fixed version string; getCommonAttribute also sets this key, from the session's version
     * name.
     */
    public static final String ATTR_APP_VERSION = "app_version";
    /**
     * These snake_case values follow the same style as keys EventsManager adds itself, such as
     * device_os and user_id, but none of them is equal to one of those keys, so they are not
     * overwritten.
     */
    public static final String ATTR_DEVICE_MANUFACTURER_NAME = "device_manufacturer";
    public static final String ATTR_DEVICE_MODEL_NAME = "device_model";
    public static final String ATTR_LOCATION = "location";
    public static final String ATTR_NETWORK = "network_type";
    public static final String ATTR_OM_INCORRECT_DEEPLINK = "om_incorrect_deeplink";
    public static final String BANK_BENEFICIARY_CLICK = "Bank beneficiary click";
    /**
     * The login, signup, beneficiary, payment limit and withdrawal OTP steps each have their own
     * auto-read, verify and resend strings, so their counts stay apart; reusing one flow's
     * constant in another flow would merge the two flows' numbers under one name.
     */
    public static final String BENEFICIARY_OTP_AUTO_READ_EVENT = "Beneficiary OTP auto read event";
    public static final String BOTTOM_LIST_SELECTED = "bottom list selected";
    public static final String BOTTOM_LIST_SELECTED_VALUE = "bottom list selected value";
    /**
     * CLICKED_ADD_NEW_BENEFICIARY and CLICKED_ON_ADD_BENEFICIARY differ in text, so they are
     * tracked as two events even though their wording is close.
     */
    public static final String CLICKED_ADD_NEW_BENEFICIARY = "Clicked Add New Beneficiary";
    public static final String CLICKED_DELETE_ON_BENEFICIARY = "Clicked Delete on beneficiary";
    public static final String CLICKED_ON_ADD_BENEFICIARY = "Clicked on Add Beneficiary";
    public static final String CLICKED_SAVE_FOR_BENEFICIARY_LIMIT = "Clicked save for Beneficiary limit";
    public static final String CLICKED_SET_LIMITS_ON_BENEFICIARY = "Clicked Set limits on beneficiary";
    /**
     * Each close string repeats the word used in HAPPY_RATING, MEH_RATING or SAD_RATING in its own
     * text, so changing a rating's text does not change the matching close text.
     */
    public static final String CLOSE_AFTER_HAPPY = "Close after happy rating";
    public static final String CLOSE_ATFER_MEH = "Close after meh rating";
    public static final String CLOSE_ATFER_SAD = "Close after sad rating";
    public static final String DASHBOARD_DRAWER_MERCHANT_ICON_CLICK_EVENT = "dashboard drawer merchant icon click event";
    /**
     * Short generic keys such as "type", "mode" and "search" do not equal any key EventsManager
     * adds (X-SESSION-ID, tenant, app_version, label, count, value, description and the common
     * attribute keys), so values stored under them reach ConnectWrapper unchanged.
     */
    public static final String DASHBOARD_RECENTS_TYPE = "type";
    public static final String DEEPLINK_INVOKED = "deeplink_invoked";
    public static final String DELETE_CARD_DELETE_CLICK_EVENT = "delete card delete click event";
    public static final String ENTERED_BANK_ACCOUNT_NUMBER = "Entered Bank account number";
    public static final String ENTERED_BENEFICIARY_NAME = "Entered Beneficiary name";
    public static final String ENTERED_BENEFICIARY_OTP = "Entered Beneficiary OTP";
    public static final String ENTERED_IFSC_CODE = "Entered IFSC Code";
    public static final String ENTERED_MAXIMUM_NUMBER_OF_TRANSACTIONS = "Entered maximum number of transactions";
    public static final String ENTERED_MONTHLY_MONEY_TRANSFER_LIMIT = "Entered monthly money transfer limit";
    public static final String ENTERED_PHONE_NUMBER_FOR_OM_BENEFICIARY = "Entered Phone number for OM account beneficiary";
    public static final String ENTERING_NUMBER_ONBOARDING_BACK_CLICK_EVENT = "entering number onboarding back click event";
    public static final String ENTERING_NUMBER_ONBOARDING_EVENT = "entering number onboarding";
    public static final String FORGOT_PASSWORD_CLICK_EVENT = "forgot password click event";
    public static final String FORGOT_PASSWORD_PHONE_NO_CONTINUE_EVENT = "forgot password phone no. continue event";
    public static final String GET_STARTED_EVENT = "get started";
    public static final String HAPPY_RATING = "Happy rating";
    public static final String IFSC_ENTRY_MODE = "mode";
    public static final String IS_FROM_PUSH = "is_from_push_notification";
    /**
     * LOGIN_AUTO_READ_SUCCESS, OTP_AUTO_READ_SUCCESS_EVENT and SIGNUP_AUTO_READ_SUCCESS differ
     * both in wording and in the trailing "event", so each is tracked as its own event.
     */
    public static final String LOGIN_AUTO_READ_SUCCESS = "login auto read success";
    public static final String LOGIN_FAILURE_EVENT = "login failure event";
    public static final String LOGIN_OTP_VERIFY_CLICK_EVENT = "Login OTP verify click event";
    public static final String LOGIN_OTP_VERIFY_FAIL_EVENT = "Login OTP verify fail event";
    public static final String LOGIN_SUCCESS_EVENT = "login success event";
    public static final String MANUAL = "manual";
    public static final String MEH_RATING = "Meh rating";
    public static final String NUMBER_ONBOARDING_VERIFY_CLICK_EVENT = "number onboarding verify click event";
    public static final String OFFER_ALL_LIST_CLICK = "Offer all list click";
    public static final String OFFER_CTA_CLICK = "Offer cta click";
    public static final String OFFER_CTA_LINK = "Offer cta link";
    public static final String OFFER_DASHBOARD_CLICK = "Offer click on dashboard";
    public static final String OFFER_NAME = "Offer name";
    public static final String OFFER_NEAR_LIST_CLICK = "Offer near list click";
    public static final String OFFER_SHOWN_DASHBOARD = "Offers shown on dashboard";
    public static final String OFFER_VIEW_ALL_CLICK = "Offer view all click";
    public static final String OTP_AUTO_READ_SUCCESS_EVENT = "OTP Auto read success event";
    public static final String OTP_VERIFY_CLICK_EVENT = "OTP verify click event";
    public static final String OTP_VERIFY_FAIL_EVENT = "OTP verify fail event";
    public static final String OTP_VERIFY_SUCCESS_EVENT = "OTP verify success event";
    public static final String PASSWORD_ENTER_ONBOARDING_BACK_CLICK_EVENT = "password enter onboarding back click event";
    public static final String PASSWORD_ENTER_ONBOARDING_EVENT = "password enter onboarding event";
    public static final String PASSWORD_VERIFY_CLICK_EVENT = "password verify click event";
    public static final String PAYMENT_LIMIT_OTP_AUTO_READ_EVENT = "Payment Limit OTP auto read event";
    public static final String PRIVACY_AND_TERMS_CLICK_EVENT = "privacy and terms click event";
    public static final String PROFILE_ITEM_CLICK_EVENT = "profile item click event";
    public static final String RADIO_BUTTON_CLICK_BANK_ACCOUNT = "Radio button click Bank Account";
    public static final String RADIO_BUTTON_CLICK_OLA_MONEY_USER = "Radio button click Ola Money User";
    public static final String REENTERED_BANK_ACCOUNT_NUMBER = "Reentered Bank account number";
    public static final String RESEND_BENEFICIARY_OTP_CLICK_EVENT = "Clicked on Resend Beneficiary OTP";
    public static final String RESEND_LOGIN_OTP_CLICK_EVENT = "resend Login OTP click event";
    public static final String RESEND_OTP_CLICK_EVENT = "resend OTP click event";
    public static final String RESEND_PAYMENT_LIMIT_OTP_CLICK_EVENT = "Resend Payment Limit OTP click event";
    /**
     * The three "Reset all" strings describe the clicked, success and failed steps of one action;
     * the matching save steps are SAVE_CLICKED_EVENT, SAVE_SUCCESS_EVENT and SAVE_FAILED_EVENT,
     * whose texts do not share one common prefix.
     */
    public static final String RESET_FAILED_EVENT = "Reset all failed";
    public static final String RESET_LIMITS_CLICKED_EVENT = "Reset all clicked";
    public static final String RESET_PASSWORD_CLICK_EVENT = "Reset password click event";
    public static final String RESET_PASSWORD_FAIL_EVENT = "Reset password fail event";
    public static final String RESET_PASSWORD_SUCCESS_EVENT = "Reset password success event";
    public static final String RESET_SUCCESS_EVENT = "Reset all success";
    public static final String SAD_RATING = "Sad rating";
    public static final String SAVE_CLICKED_EVENT = "Save clicked after entering limits";
    public static final String SAVE_FAILED_EVENT = "Limit save failed";
    public static final String SAVE_SUCCESS_EVENT = "Limit save success";
    public static final String SEARCH = "search";
    public static final String SELECTED_LATER = "Selected later rating";
    public static final String SELECTED_NEVER = "Selected never rating";
    public static final String SELECTED_OPTION_X_FEEDBACK = "Selected option x feedback";
    public static final String SEND_MONEY_P2P_CLICKED_EVENT = "Send to Ola money users clicked";
    public static final String SETTINGS_ABOUT_CLICK_EVENT = "settings about click event";
    public static final String SETTINGS_LOGOUT_CLICK_EVENT = "settings logout click event";
    public static final String SETTINGS_MANAGE_BENEFICIARY_CLICK_EVENT = "Click of Manage Beneficiaries";
    public static final String SETTINGS_PAYMENT_LIMIT_CLICK_EVENT = "settings payment limit click event";
    public static final String SETTINGS_SAVED_CARDS_CLICK_EVENT = "settings saved cards click event";
    public static final String SETTINGS_YOUR_PROFILE_CLICK_EVENT = "settings your profile click event";
    public static final String SIGNUP_AUTO_READ_SUCCESS = "signup auto read success event";
    public static final String SIGNUP_CLICK_ONBOARDING_EVENT = "signup click onboarding event";
    public static final String SIGNUP_ONBOARDING_BACK_CLICK_EVENT = "signup onboarding back click event";
    public static final String SIGNUP_VERIFY_FAIL = "signup verify fail";
    public static final String SIGNUP_VERIFY_SUCCESS = "signup verify success";
    public static final String TRANSFER_TO_BANK_CLICKED_EVENT = "Transfer to bank clicked";
    public static final String VALIDATE_BENEFICIARY_OTP_CLICK_EVENT = "Clicked Beneficiary OTP Verify";
    public static final String VALIDATE_BENEFICIARY_OTP_FAILURE_EVENT = "Beneficiary OTP verification failed";
    public static final String VALIDATE_BENEFICIARY_OTP_SUCCESS_EVENT = "Beneficiary OTP Verification successful";
    public static final String VALIDATE_PAYMENT_LIMIT_OTP_CLICK_EVENT = "Validate Payment Limit OTP click event";
    public static final String VALIDATE_PAYMENT_LIMIT_OTP_FAILURE_EVENT = "Validate Payment Limit OTP failure event";
    public static final String VALIDATE_PAYMENT_LIMIT_OTP_SUCCESS_EVENT = "Validate Payment Limit OTP success event";
    public static final String WHICH_MERCHANT_ICON_ATTRIBUTE = "which merchant icon attribute";
    public static final String WITHDRAWAL_ACCOUNT_NUMBER_MISMATCH = "Withdrawal account number mismatch";
    /**
     * The amount in this text is part of the literal string; nothing in this class ties it to a
     * check elsewhere, so changing that amount elsewhere leaves the recorded event text as it is.
     */
    public static final String WITHDRAWAL_AMOUNT_MORE_LIMIT = "Withdrawal amount more than 5000 attempted";
    public static final String WITHDRAWAL_CONTINUE_CLICK = "Withdrawal continue clicked";
    public static final String WITHDRAWAL_DASHBOARD_CLICK = "Withdrawal dashboard click";
    public static final String WITHDRAWAL_FAILED = "Withdrawal failed";
    /**
     * This reason key uses Title case with spaces, while WITHDRAWAL_TRANSACTION_DENIED_REASON uses
     * snake_case, so the two reason fields appear under differently styled keys.
     */
    public static final String WITHDRAWAL_FAILED_REASON = "Withdrawal failed reason";
    public static final String WITHDRAWAL_IFSC_FETCH_SUCCESS = "Withdrawal IFSC fetch success";
    public static final String WITHDRAWAL_OTP_VERIFY_CLICK = "Withdrawal OTP verify clicked";
    public static final String WITHDRAWAL_PENDING = "Withdrawal pending";
    public static final String WITHDRAWAL_RESEND_OTP_CLICK = "Withdrawal Resend OTP clicked";
    public static final String WITHDRAWAL_SUCCESS = "Withdrawal success";
    public static final String WITHDRAWAL_SUMMARY_CONTINUE_CLICK = "Withdrawal summary continue clicked";
    public static final String WITHDRAWAL_TRANSACTION_DENIED = "Withdrawal transaction denied";
    public static final String WITHDRAWAL_TRANSACTION_DENIED_REASON = "denied_reason";
    public static final String WRITE_TO_US = "Selected write to us for rating";
}
