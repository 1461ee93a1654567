/*
 * Defines string constants and nothing else: no methods, no mutable state and no call order, so
 * any class can read any public member at any time. The values are short labels grouped by feature
 * behind line comments, such as "deeplink_received" or "Pay confirm clicked", plus property keys
 * such as the ATTR_ group and values meant to be joined onto other text. The naming style changes
 * from group to group (snake_case, spaced words, capitalised words), and the exact characters are
 * what a consumer sees. Each field is a static final String initialised with a literal, so each is
 * a compile-time constant.
 */
package com.lorvinor.olamoneyrest.utils;

/**
 * The class has no fields that need an instance and declares no constructor, so the implicit
 * public no-argument one exists, but creating an instance gains nothing because every member is
 * static. Because each value is a compile-time constant, javac copies the literal into every class
 * that references it. Changing a value here therefore only reaches callers that are recompiled.
 * The same property lets any of these names serve as a case label in a switch on a String.
 */
public class Events {
    /**
     * The deeplink labels are lowercase snake_case, except that NAVIGATE_TO_WEBVIEW below uses
     * spaces. String equality in Java is exact and case-sensitive, so code that compares a
     * received label with one of these must match every character, including separators.
     */
    public static final String DEEPLINK_RECEIVED = "deeplink_received";
    public static final String TXN_ID = "transaction_id";
    /**
     * The value here is "Req_ID", with capitals and an underscore, unlike the all-lowercase
     * neighbours. Any lookup or comparison has to use that literal spelling and casing, not a form
     * derived from the constant's name.
     */
    public static final String REG_ID = "Req_ID";
    public static final String DEEPLINK_INVOKED = "deeplink_invoked";
    public static final String UNKNOWN_DEEPLINK_RECEIVED = "unknown_deeplink_received";
    /**
     * The words in this value are joined by spaces, not underscores. Splitting or normalising
     * labels on underscores would leave this one as a single token, "navigate to webview".
     */
    public static final String NAVIGATE_TO_WEBVIEW = "navigate to webview";
    public static final String WEB_SCREEN_LAUNCHED = "web_screen_launched";
    public static final String WEB_SCREEN_LOAD_ERROR = "web_screen_load_error";
    /**
     * Most values in this group carry no "kyc" text: KYC_PAGE_LOAD_STARTED holds only
     * "page_load_started". The grouping exists only in the Java names, so a received string does
     * not by itself show which group produced it. Renaming the constants keeps the values, and
     * rewording the values leaves the names.
     */
    public static final String KYC_SCREEN ="om_kyc_screen" ;
    public static final String KYC_PAGE_LOAD_STARTED = "page_load_started";
    public static final String KYC_PAGE_LOAD_FINISHED = "page_load_finished";
    public static final String KYC_PROGRESS = "kyc_progress";
    /**
     * These four values use spaced sentence case ("Clicked cross", "Landed on page"), and one
     * contains "&". They sit between snake_case entries, so a filter that assumes one format
     * across the group would miss them.
     */
    public static final String KYC_CLICKED_CROSS = "Clicked cross";
    public static final String KYC_LANDED_ON_PAGE = "Landed on page";
    public static final String KYC_SUBMITTED_MOVED_TO_NEXT = "Submitted & moved to next page";
    public static final String KYC_RETAKE_BUTTON_CLICKED = "Retake Button clicked";
    public static final String KYC_SUBMIT_ERROR_SHOWN = "submit_error_shown";
    /**
     * Several values from here on begin with "inside_": KYC_TAG_AND_FINISH, KYC_JUSPAY_RESULT,
     * KYC_INFORM_FETCH_RESULT, KYC_RECIEVED_HTTP_ERROR, KYC_SHOW_SAD_FACE, KYC_AUTHTOKEN_FAILIURE,
     * KYC_WEB_ERROR and KYC_WHITELISTING_URL. A prefix match on "inside_" selects exactly those
     * eight constants in this class, because no other value here starts that way.
     */
    public static final String KYC_TAG_AND_FINISH = "inside_tag_and_finish";
    public static final String KYC_JUSPAY_RESULT = "inside_juspay_result";
    /**
     * This value, "inside_informWebToFetchResult", contains the value of the
     * InformWebToFetchResult constant near the end of the class, "informWebToFetchResult". A
     * contains() test for the shorter string is therefore true for both, while equals() tells them
     * apart.
     */
    public static final String KYC_INFORM_FETCH_RESULT = "inside_informWebToFetchResult";
    public static final String KYC_RECIEVED_HTTP_ERROR = "inside_onReceivedHttpError";
    public static final String KYC_SHOW_SAD_FACE = "inside_show_sad_face";
    /**
     * The success and failure values in this pair follow different patterns: "KYC_token_success"
     * starts with uppercase letters, while its partner starts with "inside_". Any code that
     * reports both outcomes must list each literal on its own, because neither is derived from the
     * other.
     */
    public static final String KYC_AUTHTOKEN_SUCCESS="KYC_token_success";
    public static final String KYC_AUTHTOKEN_FAILIURE="inside_token_failiure";
    public static final String KYC_HANDLE_BACKPRESS="kyc_handle_backpressed";
    public static final String KYC_BACKPRESS="kyc_backpressed";
    public static final String KYC_WEB_ERROR="inside_web_error";
    /**
     * KYC_WHITELIST_URL and KYC_WHITELISTING_URL (two lines down) have similar names but unrelated
     * values, "kyc_whitelisted_is_url" and "inside_kyc_whitelisted_url". Choosing one for the
     * other changes the string that is emitted.
     */
    public static final String KYC_WHITELIST_URL="kyc_whitelisted_is_url";
    /**
     * The value is camelCase, "onJuspayResult", and differs from KYC_JUSPAY_RESULT above
     * ("inside_juspay_result"). The two are distinct strings under equals().
     */
    public static final String ONJUST_PAY_RESULT ="onJuspayResult";
    public static final String KYC_WHITELISTING_URL="inside_kyc_whitelisted_url";
    /**
     * The two review-screen labels use plain snake_case with no "inside_" or "kyc" prefix, in the
     * same style as the page-load pair.
     */
    public static final String KYC_REVIEW_SCREEN_LAUNCHED = "review_screen_launched";
    public static final String KYC_BACK_FROM_REVIEW_SCREEN = "review_screen_back_clicked";


    //Merchant scan & Pay events
    public final static String PAY_SCAN_SUCCESSFUL = "Pay scan successful";
    /**
     * "final static" and "static final" mean the same in Java; modifier order has no effect on
     * semantics. The scan group opens with that order and switches to "static final" from
     * PAY_QR_CODE_FOR_MERCHANT on, without any difference in behaviour.
     */
    public final static String PAY_SCAN_SUCCESSFUL_INVALID = "Pay scan successful - invalid";
    public final static String PAY_SCAN_TIMEOUT = "Pay scan timeout";
    /**
     * Each value in the PAY_ group starts with the capitalised word "Pay" followed by spaced
     * words. None uses underscores, so a consumer that groups labels by an underscore prefix will
     * not place these together.
     */
    public static final String PAY_QR_CODE_FOR_MERCHANT = "Pay Qr code for merchant";
    public static final String PAY_QR_CODE_FOR_P2P = "Pay Qr code for p2p";
    /**
     * Some values here use " - " to attach a qualifier to a base label. For example, "Pay qr
     * option - code clicked" split on " - " gives "Pay qr option" and "code clicked", and the
     * try-again and mobile variants share the same first part. The spaces around the hyphen are
     * part of the value.
     */
    public static final String PAY_QR_OPTION_CODE_CLICKED = "Pay qr option - code clicked";
    public static final String PAY_QR_OPTION_TRY_AGAIN_CLICKED = "Pay qr option - try again clicked";
    public static final String PAY_QR_OPTION_MOBILE_CLICKED = "Pay qr option - mobile no clicked";
    public static final String PAY_PHONE_NUMBER_NAME_FETCHED = "Pay phone number name fetched";
    public static final String PAY_CONFIRM_CLICKED = "Pay confirm clicked";
    public static final String PAY_PAYMENT_SUCCESSFUL = "Pay payment successful";
    public static final String PAY_PAYMENT_FAILED = "Pay payment failed";
    public static final String PAY_PAYMENT_PENDING = "Pay payment pending";
    public static final String PAY_PHONE_NUMBER_PAYMENT_SUCCESSFUL = "Pay phone number payment successful";
    /**
     * The insufficient-balance and failure labels for scan payments, phone-number payments and
     * merchant-code payments are separate strings. Counting every failure therefore needs all of
     * them together, not one shared value.
     */
    public static final String PAY_PAYMENT_FAILED_INSUFFICIENT_BALANCE = "Pay payment failed - insufficient balance";
    public static final String PAY_PHONE_NUMBER_PAYMENT_FAILURE = "Pay phone number payment failure";
    public static final String PAY_PHONE_NUMBER_PAYMENT_PENDING = "Pay phone number payment pending";
    public static final String PAY_PHONE_NUMBER_ENTER_PAY_CLICK = "Pay phone number enter - pay click";
    public static final String PAY_MERCHANT_CODE_ENTERED_PAY_CLICK = "Pay merchant code entered - pay click";
    public static final String PAY_MERCHANT_CODE_INSUFFICIENT_BALANCE = "Pay merchant code - insufficient balance";
    /**
     * From here the values return to lowercase snake_case. The SMS, webview, launch and upload
     * labels carry no group prefix in their values.
     */
    public static final String SMS_SYNC_FAILED = "sms_sync_failed";
    public static final String SMS_PERMISSION_FAILURE = "sms_permission_failure";
    /**
     * "webview_loading_started" and "webview_loading_finished" differ from KYC_PAGE_LOAD_STARTED
     * and KYC_PAGE_LOAD_FINISHED ("page_load_started" and "page_load_finished"). Page-load labels
     * from the two groups do not collide.
     */
    public static final String WEBVIEW_LOAD_STARTED = "webview_loading_started";
    public static final String WEBVIEW_LOAD_FINISHED = "webview_loading_finished";
    public static final String LAUNCHING_DEEPLINK_SCREEN = "launching_deeplink_screen";
    public static final String LAUNCHING_WEB_PAGE = "launching_web_page";
    /**
     * These four values all begin with "juspay_". JUSPAY_PROCESS_CALLED_BEFORE_INIT and
     * JUSPAY_INIT_FAILED are separate labels, so a check for init problems has to compare against
     * both.
     */
    public static final String JUSPAY_RESPONSE_RECEIVED = "juspay_response_received";
    public static final String JUSPAY_PAYMENT_STARTED = "juspay_sdk_payment_started";
    public static final String JUSPAY_PROCESS_CALLED_BEFORE_INIT = "juspay_process_called_before_init";
    public static final String JUSPAY_INIT_FAILED = "juspay_init_failed";
    public static final String OMACITIVITY_URL = "OM_BaseActivity_opened";
    public static final String UPLOAD_RESULT = "upload_result";
    public static final String UPLOAD_ERROR = "upload_error";


    /**
     * The value "Source" is identical to ATTR_SOURCE further down. Whichever constant a caller
     * passes, the receiver sees the same key and cannot tell them apart. Editing one literal does
     * not update the other, so the two would then stop matching.
     */
    public static final String PL_RESPONSE_DATA = "Source";


    /**
     * BLOCKER_SHOWN and its two CTA labels are snake_case. The separate BLOCKER_PAGE_ID and
     * BLOCKER_SHOWN_COUNT keys later in the class use capitalised words ("Page id", "Count").
     */
    public static final String BLOCKER_SHOWN = "blocker_shown";
    public static final String BLOCKER_POSITIVE_CTA = "blocker_positive_cta";
    public static final String BLOCKER_NEGATIVE_CTA = "blocker_negative_cta";
    public static final String OM_LINK_CORRECTED = "om_link_corrected";
    public static final String OM_INCORRECT_DEEPLINK = "om_incorrect_deeplink";
    public static final String OM_LANDING_PAGE_OMH = "om_landing_page_omh";
    /**
     * OM_DEBUGGABLE and the two connection labels follow the "om_" prefix convention of this
     * block. OM_NOCONNECTION's value reads "om_internet_disconnected", not a form of its Java
     * name.
     */
    public static final String OM_DEBUGGABLE = "om_debuggable";
    public static final String OM_NOCONNECTION = "om_internet_disconnected";
    public static final String OM_CONNECTION_RESTORED = "om_internet_restored";
    /**
     * The six lifecycle labels mirror Android Activity callback names: onCreate, onDestroy,
     * onNewIntent, onPause, onResume and onStop. They are plain lowercase strings with no link to
     * the framework; nothing in this class emits them.
     */
    public static final String OM_ONCREATE="om_oncreate";
    public static final String OM_ONDESTROY="om_ondestroy";
    public static final String OM_ONNEWINTENT="om_onnew_intent";
    public static final String OM_ONPAUSE="om_onpause";
    public static final String OM_ONRESUME="om_onresume";
    public static final String OM_ONSTOP="om_onstop";

    /**
     * The INFO_ names hold values that begin "bureau_consent_", except
     * INFO_BOTTOM_SHEET_GO_BACK_BUTTON_CLICKED and INFO_BUTTON_CLICKED. Those two carry only
     * generic text ("go_back_button_clicked", "i_button_clicked"), so a prefix filter on
     * "bureau_consent_" misses them.
     */
    public static final String INFO_BOTTOM_SHEET_SHOWN = "bureau_consent_bottom_sheet_shown";
    public static final String INFO_BOTTOM_SHEET_ALLOW_BUTTON_CLICKED = "bureau_consent_bottom_sheet_allow_clicked";
    public static final String INFO_BOTTOM_SHEET_GO_BACK_BUTTON_CLICKED = "go_back_button_clicked";
    public static final String INFO_BUTTON_CLICKED = "i_button_clicked";
    /**
     * The name mentions an API call, but the value is "bureau_consent_given". Consumers see only
     * the value.
     */
    public static final String CONSENT_API_CALLED = "bureau_consent_given";
    /**
     * The PS_ values all begin with "ps_". PS_BLOCKER_TERM_CONDITION_CLICK contains "&"; if such a
     * value is ever placed raw in a URL query string it must be percent-encoded, because "&"
     * separates parameters there.
     */
    public static final String PS_PAYMENT_RESPONSE = "ps_payment_response";
    public static final String PS_PAYMENT_LOADER_SHOWN = "ps_payment_loader_shown";
    public static final String PS_CANCEL_PAYMENT_CLICKED = "ps_cancel_payment_clicked";
    public static final String PS_BLOCKER_BENEFITS_VIEW = "ps_blocker_benefits_view";
    public static final String PS_BLOCKER_TERM_CONDITION_CLICK = "ps_blocker_t&c_click";
    /**
     * The OM_PL_ values mix casing ("PL_reg_upsell_clicked_cdb", "Pl_Reg_Selfie_Captured",
     * "pl_reg_SMS_PageView"). Because comparison is case-sensitive, a lowercase "pl_reg_" prefix
     * match finds some of these but not the "Pl_Reg_" or "PL_reg_" ones.
     */
    public static final String OM_PL_TILE_CLICK = "PL_reg_upsell_clicked_cdb";
    public static final String OM_PL_DEVICE_GRANTED = "pl_reg_device_prmsn_grntd";
    public static final String OM_PL_SMS_PAGE_VIEW = "pl_reg_SMS_PageView";
    public static final String OM_PL_SMS_GRANTED = "pl_reg_SMS_prmsn_grntd";
    public static final String OM_PL_T_AND_C_CONSENT = "pl_reg_T&C_prmsn_grntd";
    public static final String OM_PL_ALLOW_PERMISSION_CLICKED = "pl_reg_allow_permisiion_clicked";
    public static final String OM_PL_CAMERA_OPEN = "Pl_Reg_Camerapermissiongranted";
    public static final String OM_PL_SELFIE_CAPTURED = "Pl_Reg_Selfie_Captured";
    public static final String OM_PL_GET_STARTED = "pl_reg_get_started_clicked";
    public static final String OM_PL_SELFIE_VERIFIED = "Pl_Reg_Selfie_Verified";
    public static final String OM_PL_OKYC_PAGEVIEW = "pl_act_OKYC_pageview";
    /**
     * Several OKYC values contain an underscore followed by a space, as in "pl_act_OKYC_OTP_
     * entered". That space is part of the key, so trimming or re-joining words would produce a
     * different string from the one defined here.
     */
    public static final String OM_PL_OKYC_OTP_ENTERED = "pl_act_OKYC_OTP_ entered";
    public static final String OM_PL_OKYC_PASSOCDE_ENTERED = "pl_act_OKYC_passcode_ entered";
    /**
     * This value contains a space inside a word group, "complete_KYCwith adhar". Like its
     * neighbours, it has to be reproduced exactly for any match.
     */
    public static final String OM_PL_OKYC_COMPLETE_WITH_ADHAAR = "pl_act_OKYC_complete_KYCwith adhar";
    public static final String OM_PL_OKYC_OTP_PAGEVIEW = "pl_act_OKYC_OTP_ pageview";
    public static final String OM_PL_WHATSAPP_CHECKED = "pl_reg_Wapp_permission granted";
    /**
     * The Java name ends with a trailing underscore, OM_PL_OKYC_CAPTCHA_ENTERED_, so a reference
     * without that underscore does not compile. The value again contains "_ " before "entered".
     */
    public static final String OM_PL_OKYC_CAPTCHA_ENTERED_ = "pl_act_OKYC_Captcha_ entered";


    /**
     * A static nested class, so its members are reached as Events.FB_EVENT.NAME without any
     * instance of either class. Its values mostly start with "platform_", which keeps them apart
     * from the outer constants. An exception is FAILURE_REASON_TAG, whose value "failure_reason"
     * equals the outer FAILURE_REASON, so both produce the same key.
     */
    public static class FB_EVENT {
        /**
         * The login homepage labels share the prefix "platform_login_homepage_". The name includes
         * "SUBMIT_CTA", but the value ends in "submit_clicked"; only the value reaches a receiver.
         */
        public static final String PLATFORM_LOGIN_HOMEPAGE_VISITED = "platform_login_homepage_visited";
        public static final String PLATFORM_LOGIN_HOMEPAGE_SUBMIT_CTA_CLICKED = "platform_login_homepage_submit_clicked";
        public static final String PLATFORM_LOGIN_HOMEPAGE_ERROR_SHOWN = "platform_login_homepage_error_shown";

        /**
         * The "BKEND" entries carry "platform_bkend_" in their values. This separates them from
         * the client-side "platform_login_" labels when filtering by prefix.
         */
        public static final String PLATFORM_BKEND_SIGN_UP_DETAILS_VALIDATION_ERROR = "platform_bkend_sign_up_validation_error";
        public static final String PLATFORM_BKEND_OTP_VALIDATION_ERROR = "platform_bkend_otp_validation_error";
        public static final String PLATFORM_LOGIN_OTP_PAGE_AUTOREAD_SUCCESSFUL = "platform_login_otp_autoread_successful";
        /**
         * PLATFORM_LOGIN_OTP_PAGE_LOADED and LOGIN_OTP_PAGE_LOADED on the next line hold the same
         * string. Either name yields identical output, and a receiver cannot tell which one was
         * used. Changing only one makes them diverge.
         */
        public static final String PLATFORM_LOGIN_OTP_PAGE_LOADED = "platform_login_otp_page_loaded";
        public static final String LOGIN_OTP_PAGE_LOADED = "platform_login_otp_page_loaded";
        /**
         * LOGIN_OTP_PAGE_ERROR's value, "platform_login_otp_error_page_loaded", ends in
         * "page_loaded". A suffix match on "page_loaded" would therefore catch this error label
         * along with the two load labels above.
         */
        public static final String LOGIN_OTP_PAGE_ERROR = "platform_login_otp_error_page_loaded";

        public static final String PLATFORM_LOGIN_OTP_PAGE_RESEND_SMS_CTA_CLICKED = "platform_login_otp_page_resend_clicked";

        /**
         * The IVR page labels use lowercase "ivr" here and in the error label, but
         * PLATFORM_LOGIN_IVR_PAGE_CANCEL_LOGIN_CONFIRMATION_GIVEN holds
         * "platform_login_IVR_page_cancel_pressed" with uppercase "IVR". A case-sensitive match on
         * "platform_login_ivr_" misses that one.
         */
        public static final String PLATFORM_LOGIN_IVR_PAGE_LOADED = "platform_login_ivr_page_loaded";

        public static final String PLATFORM_LOGIN_IVR_PAGE_ERROR = "platform_login_ivr_page_error";

        /**
         * The value contains uppercase "UI" in the middle. The confirmation label below carries
         * "cancel_pressed", which does not repeat the words of its long name.
         */
        public static final String PLATFORM_LOGIN_IVR_PAGE_UI_BACK_BUTTON_PRESSED = "platform_login_ivr_page_UI_back_pressed";
        public static final String PLATFORM_LOGIN_IVR_PAGE_CANCEL_LOGIN_CONFIRMATION_GIVEN = "platform_login_IVR_page_cancel_pressed";

        /**
         * The logout labels put "CTA" in uppercase inside their values, while
         * PLATFORM_LOGOUT_VALIDATION is all lowercase.
         */
        public static final String LOGOUT_CTA_CLICK = "platform_logout_CTA_clicked";

        public static final String LOGOUT_CONFIRMATION_CTA_CLICK = "platform_logout_confirmation_CTA_clicked";

        public static final String PLATFORM_LOGOUT_VALIDATION = "platform_logout_validation";

        /**
         * The sign-up values spell the term in two ways: "sign_up" in
         * PLATFORM_SIGN_UP_DETAILS_PAGE_SHOWN and SIGNUP_PAGE_LOADED, and "signup" in
         * PLATFORM_SIGN_UP_DETAILS_SUBMIT_CTA_CLICKED. A filter on "platform_sign_up" therefore
         * misses the submit label.
         */
        public static final String PLATFORM_SIGN_UP_DETAILS_PAGE_SHOWN = "platform_sign_up_details_page_shown";
        public static final String SIGNUP_PAGE_LOADED = "platform_sign_up_page_loaded";
        public static final String PLATFORM_SIGN_UP_DETAILS_SUBMIT_CTA_CLICKED = "platform_signup_details_submit_clicked";

        /**
         * The value uses uppercase "OTP", while PLATFORM_BKEND_OTP_VALIDATION_ERROR above uses
         * lowercase "otp". The two do not share a case-sensitive prefix beyond "platform_bkend_".
         */
        public static final String PLATFORM_BKEND_MAX_OTP_ATTEMPT_LIMIT_EXCEEDED = "platform_bkend_OTP_limit_breached";


        /**
         * PROFILE_PAGE_VISITED and PROFILE_PAGE_CLICK differ only in the final word of their
         * values, "visited" versus "clicked". Both describe the same settings-page entry.
         */
        public static final String PROFILE_PAGE_VISITED = "platform_settings_page_your_profile_CTA_visited";


        public static final String PROFILE_PAGE_CLICK = "platform_settings_page_your_profile_CTA_clicked";
        public static final String PROFILE_PAGE_PWD_CHANGE_CLICK = "platform_profile_page_pwd_change_CTA_clicked";

        public static final String ACCOUNT_PAGE_CLICK = "platform_settings_page_your_account_CTA_clicked";

        /**
         * The payment-limit labels mix "platform_payment_limits_" and "platform_send_money_" and
         * "platform_olamoney_transfer_limit_" prefixes. A single prefix filter cannot select the
         * whole limits flow.
         */
        public static final String PAYMENT_LIMIT_CTA_CLICK = "platform_payment_limits_CTA_clicked";

        public static final String PAYMENT_LIMIT_SEND_MONEY_OM_USER_CTA_CLICK = "platform_payment_limits_send_money_olamoney_user_CTA_clicked";

        public static final String PAYMENT_LIMIT_SEND_MONEY_OM_USER_PAGE_VISITED = "platform_send_money_olamoney_user_page_visited";
        public static final String OM_TRANSFER_LIMIT_PAGE_SAVE_CTA_CLICK = "platform_olamoney_transfer_limit_page_save_CTA_clicked";

        public static final String MANAGE_BENEFICIARIES_CLICK = "platform_manage_beneficiaries_CTA_clicked";
        /**
         * The visited value says "managed_beneficiaries", while the click value above says
         * "manage_beneficiaries". Prefix searches for one spelling do not find the other.
         */
        public static final String MANAGE_BENEFICIARIES_VISITED = "platform_managed_beneficiaries_page_visited";

        public static final String ABOUT_MONEY_CTA_CLICK = "platform_about_olamoney_CTA_clicked";
        public static final String ABOUT_MONEY_PAGE_VISITED = "platform_about_olamoney_page_visited";

        /**
         * These values use "platform_combineddashboard_" with no underscore inside
         * "combineddashboard". They differ from the outer COMBINED_DASHBOARD_ family
         * ("combined_dashboard_..."), so the two sets never produce equal strings.
         */
        public static final String COMBINE_DASHBOARD_LAUNCH = "platform_combineddashboard_page_visited";
        public static final String COMBINE_PAGE_SCROLL = "platform_combineddashboard_page_scrolled";
        public static final String COMBINE_TILE_CLICK = "platform_combineddashboard_tile_clicked";
        public static final String COMBINE_WALLET_SERVICE_TILE_CLICK = "platform_combineddashboard_wallet_services_tile_clicked";
        public static final String COMBINE_HELP_ITEM_CLICK = "platform_combineddashboard_help_widgets_clicked";
        /**
         * BANNER_CLICKED and BANNER_SCROLLED sit in the nested class. Outside code must qualify
         * them as FB_EVENT.BANNER_CLICKED, and they are not the same as the outer BANNER_CLICK
         * ("Banner click").
         */
        public static final String BANNER_CLICKED = "platform_combineddashboard_offer_banner_clicked";
        public static final String BANNER_SCROLLED = "platform_combineddashboard_offer_banner_scrolled";

        public static final String BANNED_USER = "banned_user";

        /**
         * The saved-card CTA value uses "saved_cards" (plural), and the page value uses
         * "saved_card" (singular), despite the similar names.
         */
        public static final String SAVE_CARD_CTA_CLICK = "platform_saved_cards_CTA_clicked";

        public static final String SAVE_CARD_PAGE_VISITED = "platform_saved_card_page_visited";

        /**
         * The last entries of the nested class carry no "platform_" prefix. Two of them,
         * ERROR_REASON_TAG and FAILURE_REASON_TAG, hold key-like values ("error_reason",
         * "failure_reason"); the rest are short words.
         */
        public static final String IS_ROOTED = "is_rooted";
        public static final String ERROR_REASON_TAG = "error_reason";
        public static final String NO_RESPONSE = "no_response";
        public static final String FAILURE_REASON_TAG = "failure_reason";
        /**
         * The value starts with an underscore, so appending it to another string gives one
         * separator. For example, "mobile" + INCORRECT_FORMAT is
         * "mobile_is_not_in_correct_format".
         */
        public static final String INCORRECT_FORMAT = "_is_not_in_correct_format";
        public static final String TECHNICAL_ERROR = "technical_error";
        public static final String WRONG_OTP_ENTERED = "wrong_otp_entered";
        public static final String COOL_OFF = "cool_off";
        public static final String DENIED_ON_CALL = "denied_on_call";
    }


    /**
     * The next four constants are unrelated single labels. PP_HELP_ITEM_CLICKED holds only
     * "help_item_clicked", with no "pp" text, so the prefix exists only in the Java name.
     */
    public static final String TX_ITEM_CLICKED = "tx_item_clicked";

    public static final String PP_HELP_ITEM_CLICKED = "help_item_clicked";

    public static final String TEXT_LINK_CLICKED = "text_link_clicked";

    public static final String FUNC_CALL = "func_call";

    /**
     * The SI_ values are mostly lowercase words separated by spaces ("si save card clicked"). This
     * first one is sentence case and starts with "Auto", not "si", so a "si " prefix match skips
     * it.
     */
    public static final String SI_ON_BOARDING_DEEPLINK = "Auto recharge deeplink trigger";

    public static final String SI_SETUP_CARD_SECTION_OPENED = "si setup card section opened";

    public static final String SI_SAVE_CARD_CLICKED = "si save card clicked";
    public static final String SI_ADD_NEW_CARD_CLICKED = "si add new card clicked";

    public static final String SI_SAVE_CARD_SUCCESS = "si save card success";

    public static final String SI_SAVE_CARD_FAILED = "si save card failed";

    public static final String SI_VERIFY_CVV_CLICKED = "si verify cvv clicked";
    public static final String SI_CARD_CLICKED = "si card clicked";
    public static final String SI_PAYU_SUCCESS = "si payu success";
    public static final String SI_PAYU_FAILED = "si payu failed";
    public static final String SI_SUBSCRIBE_ENABLE_SUCCESS = "si subscribe enable success";
    public static final String SI_SUBSCRIBE_ENABLE_FAILED = "si subscribe enable failed";
    public static final String SI_ACTIVATE_BUTTON_CLICKED = "si activate button clicked";

    public static final String SI_TARGET_AMOUNT_HINT_CLICKED = "si target amount hint clicked";
    /**
     * SI_TARGET_AMOUNT_BUCKET, SI_THRESHOLD, SI_STATUS and the SI_CURRENT_AMOUNT to
     * SI_ELIGIBLE_CARD_COUNT entries hold key-like strings rather than action phrases.
     * SI_THRESHOLD is just "threshold", with no "si" prefix.
     */
    public static final String SI_TARGET_AMOUNT_BUCKET = "si target amount bucket";
    public static final String SI_TARGET_AMOUNT_NEXT_CLICKED = "si target amount next clicked";
    public static final String SI_THRESHOLD = "threshold";
    public static final String SI_STATUS = "si status";
    public static final String SI_STATUS_BUTTON_CLICKED = "si status button clicked";
    public static final String SI_AMOUNT_BUTTON_CLICKED = "si amount button clicked";
    public static final String SI_AMOUNT_DONE_CLICKED = "si amount done clicked";

    public static final String SI_CURRENT_AMOUNT = "si current amount";
    public static final String SI_CHANGED_AMOUNT = "si changed amount";
    public static final String SI_ELIGIBLE_CARD_COUNT = "si eligible card count";

    public static final String SI_FULLSCREEN_VIEWED = "si fullscreen viewed";
    /**
     * The value is "si cta clicked", without the word "fullscreen". It does not share the "si
     * fullscreen" prefix of the viewed and dismissed labels on either side.
     */
    public static final String SI_FULLSCREEN_CTA_CLICKED = "si cta clicked";
    public static final String SI_FULLSCREEN_DISMISSED = "si fullscreen dismissed";

    public static final String SI_ONBOARDING_CARD_CLICKED = "si onboarding card clicked";
    public static final String SI_ONBOARDING_CONTINUE_CLICKED = "si onboarding continue clicked";
    public static final String SI_ONBOARDING_DISMISS_CLICKED = "si onboarding dismiss clicked";
    /**
     * The value contains "onboard", not "onboarding", so it is not matched by the "si onboarding"
     * prefix of the three labels above it.
     */
    public static final String SI_ONBOARD_ABORT_MONTHLY_LIMIT = "si onboard abort monthly limit";


    /**
     * The three feedback labels share the prefix "feedback_bottomsheet_launch". The plain launch
     * value is a prefix of the other two, so startsWith on it matches all three.
     */
    public static final String PP_SUCCESS_FEEDBACK_BOTTOMSHEET_LAUNCH = "feedback_bottomsheet_launch";
    public static final String PP_SUCCESS_FEEDBACK_BOTTOMSHEET_SUCCESS = "feedback_bottomsheet_launch_success";
    public static final String PP_SUCCESS_FEEDBACK_BOTTOMSHEET_FAILURE = "feedback_bottomsheet_launch_failure";

    /**
     * These two values start with a capital letter, "Intrusion_pop_up", and the click label
     * extends the first. "Intrusion_pop_up_click".startsWith(PP_UPSELL_INTRUSION_POP_UP) is true.
     */
    public static final String PP_UPSELL_INTRUSION_POP_UP = "Intrusion_pop_up";
    public static final String PP_UPSELL_INTRUSION_POP_UP_CLICK = "Intrusion_pop_up_click";
    public static final String PP_ITEM_NAME = "item_name";
    public static final String PP_I_ICON_CLICKED = "i icon clicked";
    public static final String PP_FIXED_CYCLE_KNOW_MORE_CLICKED = "Fixed cycle know more clicked";
    public static final String PP_OKAY_BUTTON_BOTTOMSHEET = "Okay button in the bottomsheet";
    /**
     * The SI-delete values are snake_case, "si_delete_...", unlike the spaced SI_ group earlier.
     * SOURCE_DELETE_SI later holds "delete si", with a space and the words in reverse order.
     */
    public static final String PP_DELETE_JUSPAY_SI_CLICKED = "si_delete_clicked";
    public static final String PP_DELETE_JUSPAY_SI_REQUESTED = "si_delete_requested";
    public static final String PP_DELETE_JUSPAY_SI_SUCCESS = "si_delete_success";
    public static final String PP_DELETE_JUSPAY_SI_FAILURE = "si_delete_failure";
    /**
     * The Clear Dues values are capitalised phrases with spaces, and
     * PP_CLEAR_DUES_FAILED_RETRY_CLICKED includes "&". PP_PAYMENT_STARTED's value begins with
     * "Clear Dues" though its name does not.
     */
    public static final String PP_PAYMENT_STARTED = "Clear Dues payment started";
    public static final String PP_CLEAR_DUES_BOX_SHOWN = "Clear Dues Box Shown";
    public static final String PP_CLEAR_DUES_FAILED_RETRY_CLICKED = "Clear Dues failed & Retry Clicked";
    /**
     * PP_DASHBOARD_TILE_CLICKED's value, "postpaid_dashboard_tile_clicked", begins with
     * SOURCE_POSTPAID_DASHBOARD ("postpaid_dashboard"). The two loading-error labels after it
     * switch to spaced sentence case.
     */
    public static final String PP_DASHBOARD_TILE_CLICKED = "postpaid_dashboard_tile_clicked";
    public static final String PP_DASHBOARD_LOADING_ERROR_SHOWN = "Dashboard loading error shown";
    public static final String PP_DASHBOARD_LOADING_ERROR_RETRY_CLICKED = "Dashboard loading error Retry clicked";
    public static final String PP_DASHBOARD_UPSELL_SHOWN = "pp_dashboard_upsell_shown";
    public static final String PP_DASHBOARD_UPSELL_CLICKED = "pp_dashboard_upsell_clicked";

    /**
     * The COMBINED_DASHBOARD_ values all start with "combined_dashboard_", one word longer than
     * SOURCE_OM_DASHBOARD's "combined_dashboard". The click labels for each service differ only in
     * the word before "_clicked".
     */
    public static final String COMBINED_DASHBOARD_PAGE_SHOW_EVENT = "combined_dashboard_page_show_event";
    public static final String COMBINED_DASHBOARD_LAUNCHED_FROM_SHORTCUT = "combined_dashboard_launched_from_shortcut";
    public static final String COMBINED_DASHBOARD_LOADING_ERROR_SHOWN = "combined_dashboard_loading_error_shown";
    public static final String COMBINED_DASHBOARD_LOADING_ERROR_RETRY_CLICKED = "combined_dashboard_loading_error_retry_clicked";
    public static final String COMBINED_DASHBOARD_TILE_VIEWED = "combined_dashboard_tile_viewed";
    public static final String COMBINED_DASHBOARD_TILE_CLICKED = "combined_dashboard_tile_clicked";
    public static final String COMBINED_DASHBOARD_TILE_INFO_CLICKED = "combined_dashboard_tile_info_clicked";
    public static final String COMBINED_DASHBOARD_P2P_CLICKED = "combined_dashboard_p2p_clicked";
    public static final String COMBINED_DASHBOARD_PAY_CLICKED = "combined_dashboard_pay_clicked";
    public static final String COMBINED_DASHBOARD_WITHDRAW_CLICKED = "combined_dashboard_withdraw_clicked";
    public static final String COMBINED_DASHBOARD_PREPAID_CLICKED = "combined_dashboard_prepaid_clicked";
    public static final String COMBINED_DASHBOARD_POSTPAID_CLICKED = "combined_dashboard_postpaid_clicked";
    public static final String COMBINED_DASHBOARD_DATACARD_PREPAID_CLICKED = "combined_dashboard_datacard_prepaid_clicked";
    public static final String COMBINED_DASHBOARD_DATACARD_POSTPAID_CLICKED = "combined_dashboard_datacard_postpaid_clicked";
    public static final String COMBINED_DASHBOARD_DTH_CLICKED = "combined_dashboard_dth_clicked";
    public static final String COMBINED_DASHBOARD_METRO_CLICKED = "combined_dashboard_metro_clicked";
    public static final String COMBINED_DASHBOARD_ELECTRICITY_CLICKED = "combined_dashboard_electricity_clicked";
    public static final String COMBINED_DASHBOARD_GAS_CLICKED = "combined_dashboard_gas_clicked";
    public static final String COMBINED_DASHBOARD_WATER_CLICKED = "combined_dashboard_water_clicked";
    public static final String COMBINED_DASHBOARD_LANDLINE_CLICKED = "combined_dashboard_landline_clicked";
    public static final String COMBINED_DASHBOARD_BROADBAND_CLICKED = "combined_dashboard_broadband_clicked";
    /**
     * WD_LOADING_ERROR_RETRY_CLICKED has a shortened name but holds the full
     * "wallet_dashboard_loading_error_retry_clicked" value. Searching the code for
     * "WALLET_DASHBOARD" misses this reference.
     */
    public static final String WALLET_DASHBOARD_PAGE_SHOW_EVENT = "wallet_dashboard_page_show_event";
    public static final String WALLET_DASHBOARD_TILE_CLICKED = "wallet_dashboard_tile_clicked";
    public static final String WALLET_DASHBOARD_LOADING_ERROR_SHOWN = "wallet_dashboard_loading_error_shown";
    public static final String WD_LOADING_ERROR_RETRY_CLICKED = "wallet_dashboard_loading_error_retry_clicked";
    public static final String CARD_SETTINGS_TILE_CLICKED = "everyday_card_settings_tile_clicked";
    /**
     * Each SOURCE_ value is a prefix of other values in this class. For example,
     * "combined_dashboard_tile_clicked".startsWith(SOURCE_OM_DASHBOARD) is true, and likewise for
     * "wallet_dashboard". Code that tests a label with startsWith against a source value would
     * also match those labels.
     */
    public static final String SOURCE_OM_DASHBOARD = "combined_dashboard";
    public static final String SOURCE_WALLET_DASHBOARD = "wallet_dashboard";
    public static final String SOURCE_POSTPAID_DASHBOARD = "postpaid_dashboard";
    public static final String SOURCE_EVERYDAY_CARD = "everyday_card_settings";
    public static final String SOURCE_DELETE_SI = "delete si";
    /**
     * The OFS_ values all begin "ofs_shortcut_". The three SHORTCUT_TOAST_ entries after them are
     * key-like names for a counter and a duration, not action labels.
     */
    public static final String OFS_SHORTCUT_TOAST_LOAD = "ofs_shortcut_toast_load";
    public static final String OFS_SHORTCUT_ADD_CLICK = "ofs_shortcut_add_click";
    public static final String OFS_SHORTCUT_CONFIRM_CLICK = "ofs_shortcut_confirm_click";
    public static final String OFS_SHORTCUT_CLOSE_CLICK = "ofs_shortcut_close_click";
    public static final String SHORTCUT_TOAST_SHOWN_COUNTER = "shortcut_toast_shown_counter";
    public static final String SHORTCUT_TOAST_CLOSE_COUNTER = "shortcut_toast_close_counter";
    public static final String SHORTCUT_TOAST_DURATION = "shortcut_toast_duration";

    /**
     * These five have no access modifier, so they are package-private: only classes in
     * com.lorvinor.olamoneyrest.utils can reference them, and code elsewhere needs the modifier
     * widened first.
     */
    static final String PAYMENT_STATUS_PAGE_LAUNCHED = "payment_status_page_launched";
    static final String PAYMENT_STATUS_PAGE_BANNER_SHOWN = "payment_status_page_banner_shown";
    static final String PAYMENT_STATUS_PAGE_BANNER_CLICKED = "payment_status_page_banner_clicked";
    static final String PAYMENT_STATUS_PAGE_CARD_LOAD_SUCCESS = "payment_status_page_card_load_success";
    static final String PAYMENT_STATUS_PAGE_CARD_LOAD_FAILURE = "payment_status_page_card_load_failure";


    /**
     * The banner values mix separators: "Banner_view" uses an underscore, and the rest use spaces
     * ("Banner click", "Banner name"). BANNER_NAME, BANNER_URL and BANNER_POSITION hold key-like
     * strings.
     */
    public static final String BANNER_VIEW = "Banner_view";
    public static final String BANNER_CLICK = "Banner click";
    public static final String BANNER_NAME = "Banner name";
    public static final String BANNER_URL = "Banner url";
    public static final String BANNER_POSITION = "Banner position";
    public static final String BANNER_OPEN_FAIL = "Banner open fail";
    /**
     * The cross-sell values all start with "cross_sell_banner_". BANNER_CLICK above is "Banner
     * click", so none of these overlap it.
     */
    public static final String CROSS_SELL_BANNER_SHOWN = "cross_sell_banner_shown";
    public static final String CROSS_SELL_BANNER_DETAILS_CLICKED = "cross_sell_banner_details_clicked";
    public static final String CROSS_SELL_BANNER_POSITIVE_CTA_CLICKED = "cross_sell_banner_positive_cta_clicked";


    /**
     * The carousel values are spaced lowercase words. CAROUSEL_VIEWED ("carousel viewed") is a
     * substring of CREDIT_ONBOARDING_LAUNCHED_EVENT ("credit carousel viewed"), so a contains()
     * test for it matches both, while equals() does not.
     */
    public static final String CAROUSEL_VIEWED = "carousel viewed";
    public static final String CAROUSEL_CTA_CLICKED = "carousel cta clicked";
    public static final String CAROUSEL_DISMISSED = "carousel dismissed";
    public static final String CAROUSEL_PAGES_VIEWED_ATTRIBUTE = "carousel pages viewed attribute";

    /**
     * Most ATTR_ values are lowercase snake_case keys. ATTR_ERROR_REASON is "error reason", with a
     * space, and so differs from FB_EVENT.ERROR_REASON_TAG ("error_reason"). ATTR_TAG holds
     * "tracking_id", not a form of its own name.
     */
    public static final String ATTR_SMS_COUNT = "sms_count";
    public static final String ATTR_TIME = "time";
    public static final String ATTR_MSG = "msg";
    public static final String ATTR_STATUS = "status";
    public static final String ATTR_RESPONSE = "response";
    public static final String ATTR_ERROR_REASON = "error reason";
    public static final String ATTR_TAG = "tracking_id";
    public static final String ATTR_JUSPAY_RESPONSE = "juspay_response";
    public static final String ATTR_ERROR_PAGE = "page";
    public static final String ATTR_ERROR_CODE = "error_code";
    public static final String ATTR_DEVICE_INFO = "device_info";
    public static final String ATTR_APP_NAME = "app_name";
    /**
     * Like the payment-status-page keys, this one has no access modifier, so only classes in the
     * same package can reference it. Every other ATTR_ key is public.
     */
    static final String ATTR_LOADING_CARDS = "loading_cards";

    public static final String ATTR_LINK = "link";
    /**
     * ATTR_TYPE's value "type" also appears as DASHBOARD_RECENTS_TYPE near the end of the class.
     * Both names emit the same key.
     */
    public static final String ATTR_TYPE = "type";
    public static final String ATTR_DEEPLINK = "deeplink";

    public static final String ATTR_CTX = "context";

    /**
     * These three keys use capitalised words with spaces. ATTR_SOURCE's "Source" is the same
     * string as PL_RESPONSE_DATA.
     */
    public static final String ATTR_UNIQUE_SESSION = "Unique session id";
    public static final String ATTR_SOURCE = "Source";
    public static final String ATTR_PAGE_NAME = "Page Name";

    public static final String ATTR_FLOW = "flow";

    public static final String ATTR_HEADER_TEXT = "Header text";

    public static final String ATTR_BUTTON = "Button";

    /**
     * The keys here follow no single format: "android version" and "network type" use spaces, and
     * "app_version", "os_version" and "device_model" use underscores. OS_ATTRIBUTE holds uppercase
     * "OS". Each is compared exactly, so a consumer cannot normalise them by one rule.
     */
    public static final String ACTION = "action";
    public static final String AMOUNT = "amount";
    public static final String ANDROID_VERSION = "android version";
    public static final String APP_VERSION = "app_version";
    public static final String OS_ATTRIBUTE = "OS";
    public static final String OS_VERSION = "os_version";
    public static final String DEVICE = "device";
    public static final String DEVICE_MODEL = "device_model";
    public static final String NETWORK_TYPE = "network type";
    public static final String DIRECTION = "direction";
    public static final String SESSION_ID = "session_id";
    public static final String TENENT = "tenant";
    public static final String CAMPAIGN = "campaign";
    public static final String PASS_TYPE = "pass_type";
    /**
     * ORDER_ID, PAYMENT_MODE, USER_ID_ATTRIBUTE and UDF_SOURCE use spaces. USER_ID_ATTRIBUTE
     * ("user id") and USER_ID later ("user_id") are two distinct keys for the same idea.
     */
    public static final String ORDER_ID = "order id";
    public static final String PAYMENT_MODE = "payment mode";
    public static final String PAYMENT_STATUS = "payment_status";
    public static final String FAILURE_MESSAGE = "failure_message";
    /**
     * FAILURE_REASON equals FB_EVENT.FAILURE_REASON_TAG ("failure_reason"). The two names are
     * interchangeable at the receiving end, but each literal is edited on its own.
     */
    public static final String FAILURE_REASON = "failure_reason";
    public static final String USER_ID_ATTRIBUTE = "user id";
    public static final String UDF_SOURCE = "UDF source";
    public static final String DATA_STATS = "data_read_time";
    public static final String WORKER_STATUS = "data_worker_status";
    /**
     * API_FAILIURE ("api_failed") and API_FAILURE ("api failure") on the next line are separate
     * values. Their names differ by one letter, so choosing one for the other changes the emitted
     * string.
     */
    public static final String API_FAILIURE = "api_failed";
    public static final String API_FAILURE = "api failure";
    public static final String AUTH_REQUEST_FAILED = "auth_token_request_failed";
    public static final String BACK_ON_WEBVIEW = "exit_webview_click";
    public static final String BAD_WINDOW_EXCEPTION = "bad_window_exception";
    public static final String OLACLIENT_CONFIG_URL_EVENT = "config_url_event";

    /**
     * The in-app values start with "In_app_" (capital I), except
     * UPGRADE_VERIFYING_DETAILS_BS_LAUNCHED above the run and
     * IN_APP_PP_DASHBOARD_TRANSACTION_DETAILS. Several contain "&" ("Load_&_pay", "load&Pay"),
     * which needs encoding if ever placed raw in a URL query.
     */
    public static final String UPGRADE_VERIFYING_DETAILS_BS_LAUNCHED = "upgrade_verifying_details_bottom_sheet_launched";
    public static final String IN_APP_LOADING_SCREEN_LAUNCH = "In_app_loading_screen_launch";
    public static final String IN_APP_ACTIVATE_PAY_SCREEN_LAUNCH = "In_app_activate_pay_screen_launch";
    public static final String IN_APP_PAY_NOW_CLICKED = "In_app_Pay_now_clicked";
    public static final String IN_APP_PAY_NOW_SCREEN_LAUNCH = "In_app_Pay_now_screen_launch";
    public static final String IN_APP_LOAD_PAY_OPTION_SELECTED ="In_app_Load_&_pay_option_selected";
    public static final String IN_APP_CLEAR_DUES_OPTION_SELECTED ="In_app_clear_dues_Option_selected";
    public static final String IN_APP_ACTIVATE_PP_LOAD_PAY_SCREEN_LAUNCH = "In_app_activate_pay_or_load&Pay_option_screen_launch";
    public static final String IN_APP_CLEAR_DUES_LOAD_PAY_SCREEN_LAUNCH = "In_app_clear_dues_or_load&Pay_option_screen_launch";
    public static final String IN_APP_CLEAR_DUES_FAILURE_SCREEN_LAUNCH = "In_app_clear_dues_failure_screen_launch";
    public static final String IN_APP_LOAD_PAY_BYPASS_FAILURE_SCREEN_LAUNCH = "In_app_Load&Pay_bypass_failure_screen_launch";
    public static final String IN_APP_TNC_CLICKED_ZIPCASH = "In_app_T&C_clicked_Zipcash";
    public static final String IN_APP_PAYMENT_SUCCESS_FAIL_SCREEN_LAUNCH = "In_app_payment_success_failure_screen_launch";
    public static final String IN_APP_AUTO_DEBIT_STARTED = "In_app_auto_debit_initiated";
    public static final String IN_APP_RETRY_CLICKED = "In_app_retry_clicked";
    public static final String IN_APP_CLEAR_DUE_CLICKED = "In_app_clear_due_clicked";
    public static final String IN_APP_LOAD_SUCCESS = "In_app_load_success";
    public static final String IN_APP_BANK_SELECTION_SHEET_LAUNCHED = "In_app_bank_selection_sheet_launched";
    public static final String IN_APP_PAYMENT_DONE_CLICK = "In_app_payment_done_click";
    public static final String IN_APP_ACTIVATE_PAY_CLICKED = "In_app_Activate_and_Pay_clicked";
    public static final String IN_APP_POSTPAID_DISABLE = "In_app_postpaid_not_available";
    /**
     * Despite the IN_APP_ name, this value is "transaction_details_screen_page_launch_web",
     * without the "In_app_" prefix. A prefix filter on "In_app_" leaves it out.
     */
    public static final String IN_APP_PP_DASHBOARD_TRANSACTION_DETAILS = "transaction_details_screen_page_launch_web";
    public static final String IN_APP_LOAD_OR_CLEAR_DIRECT_SCREEN_LAUNCH = "In_app_Load_or_clear_direct_screen_launch";
    public static final String IN_APP_UPI_PAY_AMOUNT_CLICKED = "In_app_UPI_pay_amount_clicked";
    public static final String IN_APP_UPI_VERIFY_PAY_CLICKED = "In_app_UPI_verify_pay_clicked";
    public static final String IN_APP_PAY_AMOUNT_CLICKED = "In_app_Pay_amount_clicked";
    public static final String IN_APP_BACK_CLICKED_UPI_POLLING_SCREEN = "In_app_back_clicked_UPI_polling_screen";
    public static final String IN_APP_CROSS_CLICKED = "In_app_cross_clicked";

    //NON WEBVIEW EVENTS
    public static final String DIRECT_PAYMENT_START = "direct payment initiated";
    /**
     * PAYMENT_CANCEL ("payment cancel") and DIRECT_PAYMENT_CANCELED ("payment canceled") differ by
     * two letters. The three "initiated" labels share that final word, so an endsWith("initiated")
     * check selects exactly them within this group.
     */
    public static final String PAYMENT_COMPLETE = "payment complete";
    public static final String PAYMENT_CANCEL = "payment cancel";
    public static final String DIRECT_PAYMENT_CANCELED = "payment canceled";
    public static final String MERCHANT_PAYMENT_START = "merchant payment initiated";
    public static final String LOAD_AND_PAY_PAYMENT_START = "load and pay payment initiated";

    //In app update
    public static final String IN_APP_UPDATE_AVAILABLE_SHOWN = "in_app_update_available_shown";
    /**
     * The in-app update values all start with "in_app_update_", in lowercase, which keeps them
     * apart from the capitalised "In_app_" payment labels above.
     */
    public static final String IN_APP_UPDATE_AVAILABLE_INGORED = "in_app_update_available_ignored";
    public static final String IN_APP_UPDATE_DOWNLOAD_CLICKED = "in_app_update_download_clicked";
    public static final String IN_APP_UPDATE_DOWNLOAD_STARTED = "in_app_update_download_started";
    public static final String IN_APP_UPDATE_INSTALL_SHOWN = "in_app_update_install_shown";
    public static final String IN_APP_UPDATE_INSTALL_IGNORED = "in_app_update_install_ignored";
    public static final String IN_APP_UPDATE_RESTART_CLICKED = "in_app_update_restart_clicked";

    /**
     * UPDATE_TYPE is a key, and the two following constants hold its possible text values,
     * "immediate" and "flexible". Nothing in this class restricts the key to those two.
     */
    public static final String UPDATE_TYPE = "update_type";
    public static final String UPDATE_TYPE_IMMEDIATE= "immediate";
    public static final String UPDATE_TYPE_FLEXIBLE= "flexible";
    //P2P send Money
    public static final String NUMBER_ENTERED = "number entered";
    /**
     * The send-money values are spaced lowercase phrases. SEND_MONEY_BUTTON_CLICK_EVENT is a
     * prefix of SEND_MONEY_BUTTON_CLICK_EVENT_MERCHANT, so startsWith on the first matches both,
     * and the confirm pair behaves the same way.
     */
    public static final String SEND_MONEY_BUTTON_CLICK_EVENT = "send money button click event";
    public static final String SEND_MONEY_BUTTON_CLICK_EVENT_MERCHANT = "send money button click event for merchant";
    public static final String SEND_MONEY_CONFIRM_BUTTON_EVENT = "send money confirm button click event";
    public static final String SEND_MONEY_CONFIRM_BUTTON_EVENT_MERCHANT = "send money confirm button click event for merchant";
    public static final String SEND_MONEY_COMMENTS_ENTERED_EVENT = "send money comments entered event";
    public static final String SEND_MONEY_PENDING_EVENT = "send money pending event";
    public static final String SEND_MONEY_AMOUNT_ATTRIBUTE = "send money amount attribute";
    public static final String SEND_MONEY_BALANCE_ATTRIBUTE = "send money balance attribute";
    public static final String SEND_MONEY_BENEFICIARY_BUTTON_CLICK_EVENT = "send money beneficiary button click event";
    public static final String SEND_MONEY_BENEFICIARY_SUCCESS_EVENT = "send money beneficiary success event";
    public static final String SEND_MONEY_BENEFICIARY_FAILURE_EVENT = "send money beneficiary failure event";
    public static final String SEND_MONEY_BENEFICIARY_PENDING_EVENT = "send money beneficiary pending event";
    public static final String BENEFICIARY_SEND_MONEY_CONFIRM_BUTTON_EVENT = "beneficiary send money confirm button click event";
    public static final String BANK_BENEFICIARY_CLICK = "Bank beneficiary click";
    public static final String PAY_MERCHANT_BUTTON_CLICK_EVENT = "pay merchant button click event";
    public static final String PAY_MERCHANT_SUCCESS_EVENT = "pay merchant success event";
    public static final String PAY_MERCHANT_FAILURE_EVENT = "pay merchant failure event";
    public static final String PAY_MERCHANT_PENDING_EVENT = "pay merchant pending event";
    public static final String PAY_MERCHANT_AMOUNT_ATTRIBUTE = "pay merchant amount attribute";
    /**
     * PAY_MERCHANT_BALANCE_ATTRIBUTE holds "send money balance attribute", the same string as
     * SEND_MONEY_BALANCE_ATTRIBUTE. A receiver cannot tell from the key which flow set it.
     */
    public static final String PAY_MERCHANT_BALANCE_ATTRIBUTE = "send money balance attribute";
    /**
     * The P2M and P2P load-pay labels vary in one or two words, such as "p2m QR load pay success"
     * versus "p2p merchant QR load pay success". Aggregating all load-pay successes needs the five
     * literals listed together.
     */
    public static final String P2M_PROCEED_BY_CODE = "p2m by code proceed click event";
    public static final String P2M_MERCHANT_FETCH_FAILED = "p2m merchant fetch failed event";
    public static final String P2M_CODE_LOAD_PAY_SUCCESSFUL = "p2m merchant code load pay success";
    public static final String P2M_QR_LOAD_PAY_SUCCESSFUL = "p2m QR load pay success";
    public static final String P2P_LOAD_PAY_SUCCESSFUL = "p2p load pay success";
    public static final String P2P_BENEFICIARY_LOAD_PAY_SUCCESSFUL = "p2p beneficiary load pay success";
    public static final String P2P_MERCHANT_LOAD_PAY_SUCCESSFUL = "p2p merchant load pay success";
    public static final String P2P_MERCHANT_QR_LOAD_PAY_SUCCESSFUL = "p2p merchant QR load pay success";
    public static final String TAB_CHANGED_P2M_BY_PIN = "tab changed p2m by pin event";
    public static final String PIN_CODE_SHOWN = "pin shown";
    public static final String PIN_REGENERATE_CLICKED = "pin regenerate clicked event";

    //Contacts
    public static final String CONTACT_BACK_CLICK_EVENT = "contact back click event";
    /**
     * The contact labels are spaced lowercase phrases ending in "event", in line with the
     * send-money group.
     */
    public static final String CONTACT_KEYBOARD_DONE_CLICK_EVENT = "contact keyboard done click event";
    public static final String CONTACT_MOVING_FORWARD_EVENT = "contact moving forward event";
    public static final String CONTACT_CLICK_EVENT = "contact click event";

    /**
     * The session-start and secondary-page values start with "om_", like the OM_ lifecycle labels
     * earlier, but they sit apart from that block.
     */
    public static final String OM_SESSION_START_EVENT = "om_session_start_event";
    public static final String OM_SECONDARY_PAGE_WEB_APP = "om_secondary_page_web_app";
    //BBPS
    public static final String BBPS_BILL_PAYMENT_CLICK = "bbps_bill_payment_click";
    /**
     * The BBPS_ values all begin with "bbps_". BBPS_register_complaint breaks the uppercase naming
     * of the others, and references must use its exact mixed-case name.
     */
    public static final String BBPS_FETCH_BILLERS_AVAILABLE_FOR_BBPS = "bbps_fetch_billers_available_for_bbps";
    public static final String BBPS_FETCH_BILL_FOR_PARTICULAR_SERVICE = "bbps_fetch_bill_for_particular_service";
    public static final String BBPS_CALCULATE_TAX_CONVENIENCE_CHARGES_BASED_ON_AMOUNT = "bbps_calculate_tax_convenience_charges_based_on_amount";
    public static final String BBPS_CONFIRM_PAY_FROM_BILL_DISPLAY_CLICKED = "bbps_confirm_pay_from_bill_display_clicked";
    public static final String BBPS_CONFIRM_PAY_FROM_BILL_DISPLAY_ERROR = "bbps_confirm_pay_from_bill_display_error";
    public static final String BBPS_BILLER_SEARCH_OPTION_CLICKED = "bbps_biller_search_option_clicked";
    public static final String BBPS_OPERATOR_LIST_SCREEN_SEARCH_OPTION_CLICKED = "bbps_operator_list_screen_search_option_clicked";
    public static final String BBPS_register_complaint = "bbps_register_complaint";
    public static final String BBPS_OTP_VALIDATION_FOR_COMPLAINT_REGISTRATION = "bbps_otp_validation_for_complaint_registration";
    public static final String BBPS_TO_PAY_THE_BILL = "bbps_to_pay_the_bill";
    public static final String BBPS_SHOW_BILL_DETAILS_AND_STATUS_JUST_AFTER_BILL_PAYMENT = "bbps_show_bill_details_and_status_just_after_bill_payment";
    public static final String BBPS_PAYMENT_PENDING_SCREEN_DONE_CLICKED = "bbps_payment_pending_screen_done_clicked";
    public static final String BBPS_PAYMENT_PENDING_SCREEN_CLOSE_CLICKED = "bbps_payment_pending_screen_close_clicked";
    public static final String BBPS_EXCEPTION = "bbps_exception";
    public static final String BBPS_DOWNLOAD_INVOICE = "bbps_download_invoice";
    public static final String BBPS_CUSTOM_AMOUNT_POP_UP_LAUNCH = "bbps_custom_amount_popup_launch";
    public static final String BBPS_CUSTOM_AMOUNT_POP_UP_CONFIRM_CLICK = "bbps_custom_amount_popup_confirm_click";
    public static final String BBPS_CUSTOM_AMOUNT_POP_UP_CANCEL_CLICK = "bbps_custom_amount_popup_cancel_click";
    public static final String BBPS_SELECTED_SERVICE_OPERATOR_SCREEN_LAUNCH = "bbps_selected_service_operator_screen_launch";
    public static final String BBPS_SELECTED_SERVICE_OPERATOR_SCREEN_ERROR = "bbps_selected_service_operator_screen_error";
    public static final String BBPS_SELECTED_SERVICE_OPERATOR_SCREEN_BACK_CLICK = "bbps_selected_service_operator_screen_back_click";
    public static final String BBPS_POSTPAID_SEARCH_OPERATOR_SCREEN_LAUNCH_ERROR = "bbps_postpaid_search_operator_screen_launch_error";
    public static final String BBPS_POSTPAID_ADD_CONTACT_CLICKED = "bbps_postpaid_add_contact_clicked";
    public static final String BBPS_PROCESSING_PAYMENT_SCREEN_LAUNCH = "bbps_processing_payment_screen_launch";
    public static final String BBPS_PROCESSING_PAYMENT_SCREEN_ERROR = "bbps_processing_payment_screen_error";
    public static final String BBPS_SUCCESS_SCREEN_CLOSE_CLICKED = "bbps_success_screen_close_clicked";
    public static final String BBPS_SUCCESS_SCREEN_DOWNLOAD_RECEIPT_CLICKED = "bbps_success_screen_download_receipt_clicked";
    public static final String BBPS_SUCCESS_SCREEN_DONE_CLICKED = "bbps_success_screen_done_clicked";
    /**
     * BBPS_SUCCESS_PAYMENT_SCREEN_LAUNCH ("bbps_success_payment_screen_launch") and
     * BBPS_PAYMENT_SUCCESS_SCREEN_LAUNCH ("bbps_success_screen_launch") further down are different
     * strings. Their names are near mirror images, which makes them easy to swap.
     */
    public static final String BBPS_SUCCESS_PAYMENT_SCREEN_LAUNCH = "bbps_success_payment_screen_launch";
    public static final String BBPS_PAYMENT_FAILURE_SCREEN_LAUNCH_ERROR = "bbps_payment_failure_screen_launch_error";
    public static final String BBPS_PAYMENT_FAILURE_SCREEN_LAUNCH = "bbps_payment_failure_screen_launch";
    public static final String BBPS_FAILIURE_SCREEN_OKAY_CLICK = "bbps_failure_screen_okay_clicked";
    public static final String BBPS_PAYMENT_PENDING_SCREEN_LAUNCH = "bbps_payment_pending_screen_launch";
    public static final String BBPS_BILLDETAILS_SCREEN_CHANGE_AMOUNT_CLICKED = "bbps_billdetails_screen_change_amount_clicked";
    public static final String BBPS_BILLDETAILS_SCREEN_CHANGE_AMOUNT_I_CLICKED = "bbps_billdetails_screen_amount_i_clicked";
    public static final String BBPS_BILLDETAILS_SCREEN_BACK_CLICKED = "bbps_billdetails_screen_back_clicked";
    public static final String BBPS_BILLDETAILS_SCREEN_LAUNCH = "bbps_billdetails_screen_launch";
    public static final String BBPS_POSTPAID_ENTER_DETAIL_SCREEN_LAUNCH = "bbps_postpaid_enter_detail_screen_launch";
    public static final String BBPS_PAYMENT_SUCCESS_SCREEN_LAUNCH = "bbps_success_screen_launch";
    public static final String BBPS_ENTER_DETAILS_SCREEN_PAY_NOW_ERROR = "bbps_enter_details_screen_pay_now_error";
    /**
     * The name says "FROM_ENTER_DETAILS", but the value is
     * "bbps_pay_now_screen_confirm_pay_clicked". Only the value reaches a receiver.
     */
    public static final String BBPS_CONFIRM_PAY_FROM_ENTER_DETAILS_CLICKED = "bbps_pay_now_screen_confirm_pay_clicked";
    public static final String BBPS_ENTER_DETAIL_SCREEN_GET_BILL_DETAILS_CLICKED = "bbps_enter_detail_screen_get_bill_details_clicked";
    public static final String BBPS_ENTER_DETAIL_SCREEN_BACK_CLICK = "bbps_enter_detail_screen_back_click";
    public static final String BBPS_ENTER_DETAIL_SCREEN_ERROR = "bbps_enter_detail_screen_error";
    public static final String BBPS_ENTER_DETAIL_SCREEN_LAUNCH = "bbps_enter_detail_screen_launch";
    public static final String BBPS_SEARCH_OPERATOR_SCREEN_LAUNCH = "bbps_search_operator_screen_launch";
    public static final String BBPS_OPERATOR_SCREEN_CLOSE_CLICK = "bbps_search_operator_screen_close_click";
    public static final String BBPS_FASTAG_WHERE_TO_FIND_CLICKED = "bbps_fasTag_where_to_find_clicked";
    public static final String BBPS_FASTAG_WHERE_TO_FIND_SCREEN_LAUNCH = "bbps_fasTag_where_to_find_screen_launch";
    public static final String BBPS_SERVICE_SELECTED = "bbps_service_selected";
    public static final String BBPS_SEARCH_OPERATOR_SCREEN_SELECT_OPERATOR = "bbps_search_operator_screen_select_operator";
    public static final String BBPS_BILL_PAYMENT_PAGER_VIEW_LAUNCH = "bbps_bill_payment_pager_view_launch";
    /**
     * This value spells "lauch", while the neighbouring pager labels spell "launch". A search for
     * "pager_launch" therefore finds the back label but not this one.
     */
    public static final String BBPS_BILL_PAYMENT_PAGER_LAUNCH_ERROR = "bbps_bill_payment_pager_lauch_error";
    public static final String BBPS_BILL_PAYMENT_PAGER_LAUNCH_BACK = "bbps_bill_payment_pager_launch_back";

    //BBPS END

    //JUSPAY ADD MONEY
    public static final String JUSPAY = "juspay";
    /**
     * These values mix lowercase spaced phrases ("add ola money screen shown") with capitalised
     * ones ("Payment Successful", "Payment Abandoned"). NET_BANKING is "netbanking", one word,
     * unlike RECENTS_NET_BANKING later.
     */
    public static final String ADD_OLA_MONEY_SCREEN_SHOWN = "add ola money screen shown";
    public static final String MONTHLY_ADD_LIMIT_EXCEEDED = "monthly add limit exceeded";
    public static final String NET_BANKING = "netbanking";
    public static final String SAVING_NEW_CARD = "saving new card";
    public static final String CREDIT_CARD = "credit card";
    public static final String SAVED_CARD = "saved card";
    public static final String HAS_SAVED_CARDS = "has saved cards";
    public static final String CHOSE_OPTION_TO_SAVE_CARD = "chose option to save card";
    public static final String SAVE_CARD_CHECK_CLICKED = "save card check clicked";
    public static final String SAVE_CARD_CHECK_STATUS = "save card check status";
    public static final String KNOW_MORE_SAVE_CARD_CLICK_EVENT = "Know more save card clicked";
    public static final String MERCHANT_IDENTIFIED = "merchant identified";
    public static final String CVV_ENTER_SAVED_CARD = "cvv enter saved cards event";
    public static final String PAY_BUTTON_CLICKED = "pay button clicked";
    public static final String PAYMENT_ABANDONED = "Payment Abandoned";
    public static final String PAYMENT_SUCCESSFUL = "Payment Successful";
    public static final String PAYMENT_FAILURE = "payment failure";
    public static final String PAYMENT_SUMMARY = "payment summary";
    public static final String RETRY_PAYMENT = "retry payment";
    public static final String LOAD_MONEY_CANCELLED = "load money cancelled";
    public static final String ADD_OLA_MONEY = "Add ola money clicked";
    /**
     * FLOW_ADD_MONEY and FLOW_REPAYMENT are snake_case single terms, in the style of ATTR_FLOW's
     * key "flow". They are the only FLOW_ text values in this class.
     */
    public static final String FLOW_ADD_MONEY = "add_money";
    public static final String FLOW_REPAYMENT = "repayment";
    /**
     * The recent-method labels come in shown and clicked forms for three methods, and the
     * DASHBOARD_ versions prefix "dashboard ". The dashboard set has one "shown" label, for the
     * second method, against three "clicked" ones.
     */
    public static final String JUSPAY_ADD_MONEY_RECENT_CLICKED = "juspay add money recent clicked";
    public static final String PAYU_ADD_MONEY_RECENT_CLICKED = "payu add money recent clicked";
    public static final String UPI_ADD_MONEY_RECENT_CLICKED = "upi add money recent clicked";
    public static final String JUSPAY_ADD_MONEY_RECENT_SHOWN = "juspay add money recent shown";
    public static final String PAYU_ADD_MONEY_RECENT_SHOWN = "payu add money recent shown";
    public static final String UPI_ADD_MONEY_RECENT_SHOWN = "upi add money recent shown";
    public static final String DASHBOARD_JUSPAY_ADD_MONEY_RECENT_CLICKED = "dashboard juspay add money recent clicked";
    public static final String DASHBOARD_PAYU_ADD_MONEY_RECENT_CLICKED = "dashboard payu add money recent clicked";
    public static final String DASHBOARD_UPI_ADD_MONEY_RECENT_CLICKED = "dashboard upi add money recent clicked";
    public static final String DASHBOARD_PAYU_ADD_MONEY_RECENT_SHOWN = "dashboard payu add money recent shown";
    public static final String RECENT_ADD_MONEY_ATTRIBUTE = "recent add money attribute";
    public static final String OLA_MONEY_BANNER_CLICK = "OlaMoney Banner Click";
    public static final String OLA_MONEY_RECHARGE_SUCCESS = "OlaMoney Recharge Successful";
    public static final String OLA_MONEY_RECHARGE_FAILED = "OlaMoney Recharge Failed";
    public static final String OLA_MONEY_AMOUNT = "OlaMoney balance";
    public static final String OLA_MONEY_RECHARGE_VALUE = "Recharge Value";
    public static final String OLA_MONEY_VERIFY_NUMBER = "OlaMoney Verify Number clicked";
    public static final String OLA_MONEY_EXACT_RECHARGE_VALUE = "recharge value exact";
    public static final String OLA_MONEY_TRANSACTION_LIST = "Transaction list viewed";
    /**
     * Each bucket name carries the upper end of the range written in its value. For example,
     * OLA_AMOUNT_200 holds "ola money 100 to 200" and OLA_AMOUNT_100 holds "ola money zero to
     * 100". Whether an end point belongs to the lower or the upper bucket is not set by these
     * strings.
     */
    public static final String OLA_AMOUNT_0 = "ola money zero";
    public static final String OLA_AMOUNT_100 = "ola money zero to 100";
    public static final String OLA_AMOUNT_200 = "ola money 100 to 200";
    public static final String OLA_AMOUNT_500 = "ola money 200 to 500";
    public static final String OLA_AMOUNT_1000 = "ola money 500 to 1000";
    public static final String OLA_AMOUNT_GREATER_1000 = "ola money greater than 1000";
    /**
     * RECHARGE_AMOUNT is the key, and the four following constants are "less than N" labels for
     * 500, 1000, 2000 and 5000. This file defines no label above 5000.
     */
    public static final String RECHARGE_AMOUNT = "RechargeAmount";
    public static final String RECHARGE_AMOUNT_500 = "less than 500";
    public static final String RECHARGE_AMOUNT_1000 = "less than 1000";
    public static final String RECHARGE_AMOUNT_2000 = "less than 2000";
    public static final String RECHARGE_AMOUNT_5000 = "less than 5000";
    public static final String CURRENT_BALANCE = "current balance";
    public static final String BALANCE_ATTRIBUTE = "balance attribute";
    public static final String BALANCE_AFTER_LOAD_ATTRIBUTE = "balance after load attribute";
    public static final String CARD_AMOUNT_ATTRIBUTE = "payable through payu";
    public static final String USE_OLA_MONEY_BALANCE_CHECK_ATTRIBUTE = "use ola money balance check";
    public static final String LOGGED_OUT_ATTRIBUTE = "logged out";
    public static final String PROMO_CODE_CLICK_EVENT = "promo code click event";
    public static final String PROMO_CODE_APPLY_EVENT = "promo code apply event";
    public static final String PROMO_CODE_APPLY_SUCCESS_EVENT = "promo code apply success event";
    public static final String PROMO_CODE_APPLY_FAIL_EVENT = "promo code apply fail event";
    public static final String APPLIED_PROMO_CODE = "applied promo code";
    /**
     * The promo tile values are just "Tile Shown" and "Tile Clicked", with no promo text. They are
     * generic enough to equal labels chosen elsewhere for unrelated tiles.
     */
    public static final String PROMO_TILE_SHOWN = "Tile Shown";
    public static final String PROMO_TILE_CLICKED = "Tile Clicked";
    public static final String JUSPAY_RECHARGE_FAILURE = "Juspay Recharge Failed";
    public static final String JUSPAY_RECHARGE_SUCCESS = "Juspay Recharge Success";
    /**
     * UPI holds uppercase "UPI", while the recent-method labels above use lowercase "upi". The
     * three recharge-result labels after it share the prefix "UPI OlaMoney Recharge ".
     */
    public static final String UPI = "UPI";
    public static final String UPI_OM_RECHARGE_SUCCESS = "UPI OlaMoney Recharge Successful";
    public static final String UPI_OM_RECHARGE_FAILURE = "UPI OlaMoney Recharge Failed";
    public static final String UPI_OM_RECHARGE_PENDING = "UPI OlaMoney Recharge Pending";
    public static final String OLA_PAY = "ola pay";
    //Add/Pay money events
    public static final String BLOCKER_PAGE_ID = "Page id";
    /**
     * The key is just "Count". BLOCKER_PAGE_ID, on the line before, is "Page id"; both use
     * capitalised spaced words, unlike BLOCKER_SHOWN's snake_case.
     */
    public static final String BLOCKER_SHOWN_COUNT = "Count";

    //CREDIT APIs
    public static final String OLA_CREDIT_RECHARGE_SUCCESS = "ola credit recharge success";
    /**
     * The credit values are mostly lowercase spaced phrases. CREDIT_CONFIRMATION_EVENT and
     * CREDIT_DUE_API_SUCCESS use capitals inside ("Ola Credit", "Api"), and the API-failure pair
     * differs only by the "_top" suffix.
     */
    public static final String OLA_CREDIT_RECHARGE_FAILED = "ola credit recharge failed";
    public static final String OLA_CREDIT_BALANCE = "credit balance";
    public static final String OLA_CREDIT_LIMIT = "credit limit";
    public static final String CREDIT_ONBOARDING_ACCEPT_CLICK_EVENT = "credit onboarding accept click event";
    public static final String CREDIT_ONBOARDING_CARD_CLICK_EVENT = "credit onboarding card click event";
    public static final String CREDIT_DASHBOARD = "credit dashboard";
    public static final String CREDIT_ONBOARDING_ACCEPT_CONTINUE_CLICK_EVENT = "credit onboarding accept continue click event";
    /**
     * The name mentions onboarding launch, but the value is "credit carousel viewed". That value
     * contains CAROUSEL_VIEWED's text as a substring.
     */
    public static final String CREDIT_ONBOARDING_LAUNCHED_EVENT = "credit carousel viewed";
    public static final String CREDIT_ONBOARDING_DISMISS_CLICK_EVENT = "credit onboarding dismiss click event";
    public static final String CREDIT_ONBOARDING_DECLINE_CLICK_EVENT = "credit onboarding decline click event";
    public static final String CREDIT_ONBOARDING_SUCCESS_EVENT = "credit onboarding success event";
    public static final String CREDIT_ONBOARDING_FAILURE_EVENT = "credit onboarding failure event";
    public static final String CREDIT_ACTIVATION_SCREEN_SHOWN = "credit activation screen shown";
    public static final String CREDIT_CONFIRMATION_EVENT = "Ola Credit activation confirmation";
    public static final String CREDIT_INFO_PAGE_SHOW_EVENT = "credit info page show event";
    public static final String CREDIT_DUE_API_SUCCESS = "ola credit due Api success";
    public static final String CREDIT_DUE_API_FAILURE = "ola credit due Api Failure";
    public static final String CREDIT_DUE_API_FAILURE_TOP = "ola credit due Api Failure_top";
    public static final String CREDIT_PAYMENT_FAILURE = "credit payment failure";
    public static final String CREDIT_PAY_BY_OLA_MONEY_CLICK_EVENT = "credit pay by ola money click event";
    public static final String CREDIT_SECONDARY_TEXT = "credit secondary text";
    public static final String CREDIT_SEGMENT_TYPE = "credit segment type";
    /**
     * OLD_CREDIT_STATUS and NEW_CREDIT_STATUS are a pair of keys differing only in their first
     * word, and PP_TRANSACTION_HISTORY_CLICKED after them uses title case.
     */
    public static final String OLD_CREDIT_STATUS = "old credit status";
    public static final String NEW_CREDIT_STATUS = "new credit status";
    public static final String PP_TRANSACTION_HISTORY_CLICKED="Transaction History Clicked";

    public static final String CLEAR_OLA_CREDIT_CLICK_EVENT = "clear ola credit click event";
    /**
     * LOAD_PAY holds "load_and_pay". LOAD_AND_PAY_PREPAID and LOAD_AND_PAY_POSTPAID at the end
     * contain it after a leading underscore, so contains(LOAD_PAY) matches them too.
     */
    public static final String LOAD_PAY = "load_and_pay";
    public static final String LOAD_AND_PAY_DIALOG_SHOW_EVENT = "load and pay dialog show event";
    public static final String OUTSTANDING = "passthrough";
    public static final String USER_ID = "user_id";
    public static final String MERCHANT_ID = "merchant id";
    public static final String FLOW_ID = "flow_id";
    /**
     * The trailing whitespace after the semicolon lies outside the literal and has no effect on
     * the value.
     */
    public static final String GET_BALANCE_FAILED = "get balance failed";   
    public static final String LOAD_AND_PAY_CANCEL_EVENT = "load and pay cancel event";
    public static final String LOAD_AND_PAY_ADD_MONEY_EVENT = "load and pay add money event";
    public static final String LOAD_REQUIRED_ATTRIBUTE = "load required attribute";
    public static final String DIRECT = "direct_om";
    public static final String INSTRUMENT_FAILED = "instrument_failed";
    public static final String INSTRUMENT_SELECTED = "instrument_selected";
    public static final String CLEAR_DUES_CLICKED_WITH_ENABLED_CHECKBOX = "clear_dues_clicked_checkbox_on";
    public static final String CLEAR_DUES_CLICKED_WITH_DISABLED_CHECKBOX = "clear_dues_clicked_checkbox_off";
    public static final String DUES_EXISTS = "dues_exists";
    public static final String CONFIG_RESPONSE_SYNTAX_EXCEPTION = "config_response_syntax_exception";
    /**
     * This value and several below (PAYMENT_SUCCESSFUL_SUFFIX, PAYMENT_FAILED_SUFFIX,
     * INSUFFICIENT_BALANCE) start with an underscore and have no leading word. For example, "bbps"
     * + PAY_CLICKED is "bbps_pay_clicked", and "bbps" + PAYMENT_FAILED_SUFFIX is
     * "bbps_payment_failed".
     */
    public static final String PAY_CLICKED = "_pay_clicked";
    public static final String LOAD_COMPLETED = "load completed";
    public static final String PAY_AT_STORE_LAUNCHED = "pay at a store launched event";
    public static final String PAYMENT_SUCCESSFUL_SUFFIX = "_payment_successful";
    public static final String PAYMENT_FAILED_SUFFIX = "_payment_failed";
    public static final String LOAD_FAILED = "load failed";
    public static final String INSUFFICIENT_BALANCE = "_insufficient_balance";
    public static final String FROM_RECOVERY = "from recovery";
    public static final String BBPS_TIMEOUT = "bbps_timeout";
    /**
     * The name starts in lowercase, InformWebToFetchResult, unlike every other constant in the
     * outer class. References must use that exact casing, and its value is contained in
     * KYC_INFORM_FETCH_RESULT's value.
     */
    public static final String  InformWebToFetchResult= "informWebToFetchResult";
    /**
     * These four values also begin with an underscore. For example, "bill" + POLLING_SUCCESS gives
     * "bill_polling_success", and the failure partner gives "bill_polling_failure" under the same
     * rule.
     */
    public static final String INVALID_PAYMENT_REQUEST= "_invalid_payment_request";
    public static final String BILL_FETCH_FAILURE= "_bill_fetch_failed";
    public static final String POLLING_FAILURE= "_polling_failure";
    public static final String POLLING_SUCCESS= "_polling_success";
    public static final String CHANNEL = "channel";
    /**
     * The value begins with a space. For example, "bill pay" + FAIL_REASON_ATTRIBUTE gives "bill
     * pay selection fail reason attribute". The space belongs to the key, so trimming it changes
     * the string.
     */
    public static final String FAIL_REASON_ATTRIBUTE = " selection fail reason attribute";
    public static final String CHECKBOX_CHECKED_BY_USER = "consent_checked";
    public static final String CHECKBOX_UNCHECKED_BY_USER = "consent_unchecked";
    public static final String TIME_OUT = "time_out";

    /**
     * Each *_JUSPAY constant is its partner's value plus one more word after a space. For example,
     * RECENTS_SAVED_CARD is "Saved Card", and its partner starts with it, so startsWith("Saved
     * Card") matches both.
     */
    public static final String RECENTS_NET_BANKING = "Net Banking";
    public static final String RECENTS_NET_BANKING_JUSPAY = "Net Banking Juspay";
    public static final String RECENTS_SAVED_CARD = "Saved Card";
    public static final String RECENTS_SAVED_CARD_JUSPAY = "Saved Card Juspay";
    public static final String RECENTS_UPI = "Saved UPI";
    public static final String RECENTS_UPI_JUSPAY = "Saved UPI Juspay";
    /**
     * The PAYZAPP values are lowercase and share the word "payzapp". PAYZAPP itself is the bare
     * word and is a prefix of each of the others.
     */
    public static final String PAYZAPP = "payzapp";
    public static final String PAYZAPP_SELECTED = "payzapp selected";
    public static final String PAYZAPP_PAYMENT_ADD_BUTTON = "payzapp payment add button";
    public static final String PAYZAPP_OK = "payzapp ok";
    public static final String PAYZAPP_CANCEL = "payzapp cancel";
    public static final String PAYZAPP_CAPTURE_SUCCESS = "payzapp capture success";
    public static final String PAYZAPP_CAPTURE_FAILED = "payzapp capture failed";
    /**
     * SEND_MONEY_SUCCESS_EVENT and SEND_MONEY_FAILURE_EVENT complete the spaced send-money family
     * declared earlier. SEND_MONEY_PENDING_EVENT is defined further up.
     */
    public static final String SEND_MONEY_SUCCESS_EVENT = "send money success event";
    public static final String SEND_MONEY_FAILURE_EVENT = "send money failure event";

    public static final String OM_SCREEN = "om_screen";


    /**
     * The base show-event value is a prefix of the deep-linking variant on the next line. "credit
     * onboarding card show event from deep linking".startsWith(CREDIT_ONBOARDING_CARD_SHOW_EVENT)
     * is true.
     */
    public static final String CREDIT_ONBOARDING_CARD_SHOW_EVENT = "credit onboarding card show event";
    public static final String CREDIT_ONBOARDING_CARD_SHOW_EVENT_FROM_DEEP_LINKING = "credit onboarding card show event from deep linking";
    public static final String CREDIT_ONBOARDING_CARD_DISMISS_EVENT = "credit onboarding card dismiss event";

    //CREDIT RECOVERY ONBOARDING EVENTS
    public static final String CREDIT_RECOVERY_CARD_SHOW_EVENT = "credit recovery card show event";
    /**
     * The recovery-card labels share "credit recovery card " and end in "event". Only the middle
     * word differs.
     */
    public static final String CREDIT_RECOVERY_CARD_DISMISS_EVENT = "credit recovery card dismiss event";
    public static final String CREDIT_RECOVERY_CARD_CLICK_EVENT = "credit recovery card click event";


    //BEGIN PP events
    public static final String CREDIT_PAY_AND_LOAD_CLICK_BUTTON = "credit Pay and Load Click button";
    /**
     * The KEY_ values are bare category words. KEY_DATA_CARD is two words with a space, "data
     * card". RECENTS_DTH, RECENTS_ELECTRICITY_BILL_PAYMENT and RECENTS_GAS_BILL_PAYMENT below hold
     * the same strings as KEY_DTH, KEY_ELECTRICITY and KEY_GAS, so those pairs emit identical
     * text.
     */
    public static final String KEY_DATA_CARD="data card";
    public static final String KEY_MOBILE="mobile";
    public static final String KEY_DTH="dth";
    public static final String KEY_METRO="metro";
    public static final String KEY_ELECTRICITY="electricity";
    public static final String KEY_GAS="gas";
    public static final String KEY_WATER="water";
    public static final String KEY_LANDLINE="landline";
    public static final String KEY_BROADBAND="broadband";
    public static final String PICK_FROM_RECENT_DATA_CARD_BILLS="pick from recent data card bills";
    public static final String CLICK_ON_DASHBOARD_POSTPAID_RECENTS_DATA_CARD_BILL="click on dashboard postpaid recents data card bill";
    public static final String CLICK_ON_DASHBOARD_POSTPAID_RECENTS_MOBILE_BILL="click on dashboard postpaid recents mobile bill";
    public static final String CLICK_ON_DASHBOARD_RECENTS_PREPAID_MOBILE_RECHARGE="click on dashboard recents prepaid mobile recharge";
    public static final String CLICK_ON_DASHBOARD_RECENTS_PREPAID_DATA_CARD_RECHARGE="click on dashboard recents prepaid data card recharge";
    public static final String PICK_FROM_RECENT_MOBILE_BILLS="pick from recent mobile bills";
    public static final String PICK_FROM_RECENT_PREPAID_MOBILE_RECHARGE="pick from recent prepaid mobile recharge";
    public static final String PICK_FROM_RECENT_PREPAID_DATA_CARD_RECHARGE="pick from recent prepaid data card recharge";
    public static final String PICK_FROM_RECENT_P2P="pick from recent p2p";
    public static final String CLICK_ON_RECENT_TRANSACTIONS="click on recent transactions";
    public static final String DASHBOARD_RECENTS_CLICK="dashboard recents click";
    /**
     * DASHBOARD_RECENTS_TYPE repeats ATTR_TYPE's value "type". Either name produces the same key,
     * and editing one literal leaves the other unchanged.
     */
    public static final String DASHBOARD_RECENTS_TYPE="type";
    public static final String LOCAL_RECENTS_CLICK="local recents click";
    /**
     * RECENTS_P2P_TRANSFER is "mobile p2p". It begins with KEY_MOBILE's value "mobile", so
     * startsWith(KEY_MOBILE) matches it too.
     */
    public static final String RECENTS_P2P_TRANSFER="mobile p2p";
    public static final String RECENTS_DTH="dth";
    public static final String RECENTS_ELECTRICITY_BILL_PAYMENT="electricity";
    public static final String RECENTS_GAS_BILL_PAYMENT="gas";
    public static final String METRO_DASHBOARD_RECENT_CLICK="click on dashboard recent metro recharge";
    public static final String METRO_LOCAL_RECENT_CLICK="click on local recent metro recharge";
    public static final String CONFIRM_AND_PAY_POSTPAID_EVENT="confirm and pay postpaid event";
    public static final String CONFIRM_AND_PAY_EVENT_PREPAID="confirm and pay event prepaid";
    /**
     * This value and several below (CLICK_ON_CONTINUE, the operator and circle select events, the
     * result events, and both SELECTION_ entries) begin with a space. Appended to a word they give
     * one gap; for example, "dth" + RECHARGE_CIRCLE_CLICK_EVENT is "dth recharge circle click
     * event". Trimming them would change the key.
     */
    public static final String ENTER_PREPAID_AMOUNT_EVENT=" enter prepaid amount event";
    public static final String ENTER_POSTPAID_AMOUNT_EVENT="enter postpaid amount event";
    public static final String CLICK_ON_CONTINUE=" click on continue";
    public static final String AMOUNT_ATTRIBUTE="amount attribute";
    public static final String DUE_DATE="due date";
    public static final String BILL_PAY_OPERATOR_SELECT_CLICK_EVENT=" bill pay operator select click event";
    public static final String RECHARGE_OPERATOR_SELECT_CLICK_EVENT=" recharge operator select click event";
    public static final String BILL_PAY_OPERATOR_CLICK_EVENT=" bill pay operator click event";
    public static final String BILL_PAY_RESULT_EVENT=" bill pay result_event";
    public static final String RECHARGE_PAYMENT_SUCCESS=" Recharge Payment success";
    public static final String RECHARGE_RESULT_ATTRIBUTE=" recharge result attribute";
    public static final String RECHARGE_RESULT_EVENT=" recharge result_event";
    public static final String RECHARGE_CIRCLE_SELECT_CLICK_EVENT=" recharge circle select click event";
    public static final String RECHARGE_CIRCLE_CLICK_EVENT=" recharge circle click event";
    public static final String RECHARGE_OPERATOR_CLICK_EVENT=" recharge operator click event";
    /**
     * This value starts with an underscore instead of a space. "dth" +
     * RECHARGE_CARD_HELP_CLICK_EVENT gives "dth_recharge_card_help_click_event", joined by an
     * underscore unlike the space-led entries around it.
     */
    public static final String RECHARGE_CARD_HELP_CLICK_EVENT="_recharge_card_help_click_event";
    /**
     * The value already starts with "dth" and carries no leading separator, so unlike its
     * neighbours it is a complete label on its own.
     */
    public static final String RECHARGE_CONTINUE_CLICK_EVENT="dth recharge continue click event";
    public static final String RECHARGE_FULLSCREEN_VIEWED="recharge offer fullscreen viewed";
    public static final String RECHARGE_FULLSCREEN_CTA_CLICKED="recharge offer cta clicked";
    public static final String RECHARGE_FULLSCREEN_DISMISSED="recharge offer fullscreen dismissed";
    /**
     * The voucher labels use capitalised words, "Recharge Voucher Successful" and "Recharge
     * Voucher Failed". RECHARGE_PAYMENT_SUCCESS is " Recharge Payment success", with a leading
     * space and a lowercase last word.
     */
    public static final String RECHARGE_VOUCHER_SUCCESSFUL="Recharge Voucher Successful";
    public static final String RECHARGE_VOUCHER_FAILED="Recharge Voucher Failed";
    public static final String SELECTION_BACK_CLICK_EVENT=" selection back click event";
    public static final String SELECTION_BOTTOM_LIST_CLICK_PROVIDER_ATTRIBUTE=" selection bottom list click provider attribute";
    /**
     * The ENTERING_ labels are complete phrases without a leading separator, one per service type.
     * Their words do not reuse the KEY_ constants, so changing a KEY_ value leaves these
     * untouched.
     */
    public static final String ENTERING_DTH_RECHARGE_CARD_NUMBER_EVENT="entering dth recharge card number event";
    public static final String ENTERING_METRO_RECHARGE_CARD_NUMBER_EVENT="entering metro recharge card number event";
    public static final String ENTERING_ELECTRICITY_NUMBER_EVENT="entering electricity number event";
    public static final String ENTERING_GAS_NUMBER_EVENT="entering gas number event";
    public static final String ENTERING_WATER_NUMBER_EVENT="entering water number event";
    public static final String ENTERING_LANDLINE_NUMBER_EVENT="entering landline number event";
    public static final String ENTERING_BROADBAND_NUMBER_EVENT="entering braodband number event";
    /**
     * The selection labels vary in form: "metro select event", "electricity operator select event"
     * and "click on water provider". No single pattern covers all six, so each has to be matched
     * by its own literal.
     */
    public static final String METRO_SELECT_EVENT="metro select event";
    public static final String ELECTRICITY_OPERATOR_SELECT_EVENT="electricity operator select event";
    public static final String GAS_OPERATOR_SELECT_EVENT="gas operator select event";
    public static final String CLICK_ON_WATER_PROVIDER="click on water provider";
    public static final String CLICK_ON_LANDLINE_PROVIDER="click on landline provider";
    public static final String CLICK_ON_BROADBAND_PROVIDER="click on broadband provider";
    /**
     * These six values begin with an underscore. For example, KEY_MOBILE + DIRECT_PAY_PREPAID
     * gives "mobile_direct_pay_prepaid", and KEY_DATA_CARD + LOAD_AND_PAY_POSTPAID gives "data
     * card_load_and_pay_postpaid". The space inside "data card" is kept there.
     */
    public static final String DIRECT_PAY_PREPAID="_direct_pay_prepaid";
    public static final String DIRECT_PAY_POSTPAID="_direct_pay_postpaid";
    public static final String DIRECT_PAY_CONFIRM_PREPAID="_direct_pay_confirm_prepaid";
    public static final String DIRECT_PAY_CONFIRM_POSTPAID="_direct_pay_confirm_postpaid";
    public static final String LOAD_AND_PAY_PREPAID="_load_and_pay_prepaid";
    public static final String LOAD_AND_PAY_POSTPAID="_load_and_pay_postpaid";
}
