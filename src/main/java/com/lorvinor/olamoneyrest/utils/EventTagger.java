/*
 * Records user-interface and payment events by building a map of string attributes for each
 * occasion and handing it, with a fixed event name, to the OMSessionInfo singleton's tagEvent or
 * tagEventImmediate. Most in-app payment methods share one attribute layout: merchant id, amount,
 * action and flow_id. Some of them also emit a legacy event when a pass type is supplied. Helper
 * builders (fillAttrs, getCommonAttribute, getCreditCommonAttribute, getCreditProtectCA) produce
 * base maps that the public methods extend before tagging. Where a deep-link action is passed, its
 * presence decides whether the immediate tagging call is used.
 */
package com.lorvinor.olamoneyrest.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.lorvinor.olamoneyrest.core.activities.OMPostpaidActivity;
import com.lorvinor.olamoneyrest.core.dataextraction.DataUtils;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.models.RechargeTypeEnum;
import com.lorvinor.olamoneyrest.models.responses.BareBoneResponse;
import com.lorvinor.olamoneyrest.models.responses.CrossSellProduct;
import com.lorvinor.olamoneyrest.models.responses.UserConfigResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Has no fields and only static methods, so each call builds its own fresh attribute map; the only
 * state read comes from OMSessionInfo, OlaClient and the credit product data held statically by
 * OMPostpaidActivity.
 */
public class EventTagger {

    /**
     * The accessToken argument is recorded under "merchant id" and message under "flow_id", the
     * same pairing every in-app payment method below uses; null arguments become null map values
     * because HashMap accepts them.
     */
    public static void tagPaymentStartEvent(String accessToken, String amount, String message) {
        Map<String, String> eventAttribute = new HashMap<>();
        eventAttribute.put("merchant id", accessToken);
        eventAttribute.put("amount", amount);
        eventAttribute.put("flow_id", message);
        OMSessionInfo.getInstance().tagEvent("In_app_loading_screen_launch", eventAttribute);
    }

    /**
     * Carries only merchant id and flow_id, with no amount or action, so it can be tagged before
     * the amount is known.
     */
    public static void tagMerchantIdentifiedEvent(String accessToken, String message) {
        Map<String, String> eventAttribute = new HashMap<>();
        eventAttribute.put("merchant id", accessToken);
        eventAttribute.put("flow_id", message);
        OMSessionInfo.getInstance().tagEvent("merchant identified", eventAttribute);
    }

    /**
     * Same four-key layout as the other screen-launch tags; only the event name differs.
     */
    public static void tagPayScreenLaunchEvent(String accessToken, String amount, String action, String message) {
        Map<String, String> eventAttribute = new HashMap<>();
        eventAttribute.put("merchant id", accessToken);
        eventAttribute.put("amount", amount);
        eventAttribute.put("action", action);
        eventAttribute.put("flow_id", message);
        OMSessionInfo.getInstance().tagEvent("In_app_Pay_now_screen_launch", eventAttribute);
    }


    /**
     * Tags the direct load-or-clear screen with the same four attributes as the pay screen.
     */
    public static void tagLoadScreenLauch(String accessToken, String amount, String action, String message) {
        Map<String, String> eventAttribute = new HashMap<>();
        eventAttribute.put("merchant id", accessToken);
        eventAttribute.put("amount", amount);
        eventAttribute.put("action", action);
        eventAttribute.put("flow_id", message);
        OMSessionInfo.getInstance().tagEvent("In_app_Load_or_clear_direct_screen_launch", eventAttribute);
    }

    /**
     * A cancel on the load screen is reported under the cross-click event name, not under a
     * load-specific one.
     */
    public static void tagLoadCancelClicked(String accessToken, String amount, String action, String message) {
        Map<String, String> eventAttribute = new HashMap<>();
        eventAttribute.put("merchant id", accessToken);
        eventAttribute.put("amount", amount);
        eventAttribute.put("action", action);
        eventAttribute.put("flow_id", message);
        OMSessionInfo.getInstance().tagEvent("In_app_cross_clicked", eventAttribute);
    }

    /**
     * Fired when the bank selection sheet opens; attribute layout matches the load screen tags.
     */
    public static void tagBankSelectionSheetLaunch(String accessToken, String amount, String action, String message) {
        Map<String, String> eventAttribute = new HashMap<>();
        eventAttribute.put("merchant id", accessToken);
        eventAttribute.put("amount", amount);
        eventAttribute.put("action", action);
        eventAttribute.put("flow_id", message);
        OMSessionInfo.getInstance().tagEvent("In_app_bank_selection_sheet_launched", eventAttribute);
    }

    /**
     * Adds the chosen instrument under "instrument_selected" and picks the event name from the
     * action: for example action "clear_pp" gives the clear-due event, while "load" or null gives
     * the pay-amount event.
     */
    public static void tagPayWithPayUPayZappClicked(String accessToken, String amount, String action, String instInfo, String message) {
        Map<String, String> eventAttribute = new HashMap<>();
        eventAttribute.put("merchant id", accessToken);
        eventAttribute.put("amount", amount);
        eventAttribute.put("action", action);
        eventAttribute.put("instrument_selected", instInfo);
        eventAttribute.put("flow_id", message);
        // The constant is the receiver of equals, so a null action returns false and takes the
        // else branch instead of throwing.
        if ("clear_pp".equals(action)) {
            OMSessionInfo.getInstance().tagEvent("In_app_clear_due_clicked", eventAttribute);

        } else {
            OMSessionInfo.getInstance().tagEvent("In_app_Pay_amount_clicked", eventAttribute);

        }

    }

    /**
     * instInfo is recorded as "instrument_failed" and the parameter named instrumentfailed as
     * "failure_message"; the same "clear_pp" check as the click tag decides between the clear-dues
     * failure and the load-and-pay failure event.
     */
    public static void tagLoadFailure(String accessToken, String amount, String action, String instInfo, String instrumentfailed, String message) {
        Map<String, String> eventAttribute = new HashMap<>();
        eventAttribute.put("merchant id", accessToken);
        eventAttribute.put("amount", amount);
        eventAttribute.put("action", action);
        eventAttribute.put("instrument_failed", instInfo);
        eventAttribute.put("failure_message", instrumentfailed);
        eventAttribute.put("flow_id", message);
        if ("clear_pp".equals(action)) {
            OMSessionInfo.getInstance().tagEvent("In_app_clear_dues_failure_screen_launch", eventAttribute);
        } else {
            OMSessionInfo.getInstance().tagEvent("In_app_Load&Pay_bypass_failure_screen_launch", eventAttribute);
        }
    }
    /**
     * Tags a pay click that goes through UPI verification, in contrast to the saved-UPI tag below.
     */
    public static void tagNewUPIPayClicked(String accessToken, String amount, String action, String message) {
        Map<String, String> eventAttribute = new HashMap<>();
        eventAttribute.put("merchant id", accessToken);
        eventAttribute.put("amount", amount);
        eventAttribute.put("action", action);
        eventAttribute.put("flow_id", message);
        OMSessionInfo.getInstance().tagEvent("In_app_UPI_verify_pay_clicked", eventAttribute);
    }

    /**
     * Same attributes as the new-UPI tag but a different event name, so the two UPI paths stay
     * separable.
     */
    public static void tagSavedUPIPayClicked(String accessToken, String amount, String action, String message) {
        Map<String, String> eventAttribute = new HashMap<>();
        eventAttribute.put("merchant id", accessToken);
        eventAttribute.put("amount", amount);
        eventAttribute.put("action", action);
        eventAttribute.put("flow_id", message);
        OMSessionInfo.getInstance().tagEvent("In_app_UPI_pay_amount_clicked", eventAttribute);
    }

    /**
     * Reports leaving the UPI polling screen via back; no instrument or result is attached.
     */
    public static void tagUPIBackClicked(String accessToken, String amount, String action, String message) {
        Map<String, String> eventAttribute = new HashMap<>();
        eventAttribute.put("merchant id", accessToken);
        eventAttribute.put("amount", amount);
        eventAttribute.put("action", action);
        eventAttribute.put("flow_id", message);
        OMSessionInfo.getInstance().tagEvent("In_app_back_clicked_UPI_polling_screen", eventAttribute);
    }

    /**
     * Success counterpart of tagLoadFailure, but it keeps the instrument under
     * "instrument_selected" and does not branch on action.
     */
    public static void tagLoadSuccess(String accessToken, String amount, String action, String instInfo, String message) {
        Map<String, String> eventAttribute = new HashMap<>();
        eventAttribute.put("merchant id", accessToken);
        eventAttribute.put("amount", amount);
        eventAttribute.put("action", action);
        eventAttribute.put("instrument_selected", instInfo);
        eventAttribute.put("flow_id", message);
        OMSessionInfo.getInstance().tagEvent("In_app_load_success", eventAttribute);
    }

    /**
     * Tags a terms-and-conditions click on the credit screen with the standard four attributes.
     */
    public static void tagTncClicked(String accessToken, String amount, String action, String message) {
        Map<String, String> eventAttribute = new HashMap<>();
        eventAttribute.put("merchant id", accessToken);
        eventAttribute.put("amount", amount);
        eventAttribute.put("action", action);
        eventAttribute.put("flow_id", message);
        OMSessionInfo.getInstance().tagEvent("In_app_T&C_clicked_Zipcash", eventAttribute);
    }

    /**
     * passType is not placed in this map; it is only forwarded to tagOldPaymentStartedEvent, so
     * one call emits one event when passType is empty and two when it is present.
     */
    public static void tagDebitClicked(String accessToken, String amount, String action, String passType, String message) {
        Map<String, String> eventAttribute = new HashMap<>();
        eventAttribute.put("merchant id", accessToken);
        eventAttribute.put("amount", amount);
        eventAttribute.put("action", action);
        eventAttribute.put("flow_id", message);

        // The new event is tagged before the legacy one, so the two always arrive in this order
        // for a single click.
        OMSessionInfo.getInstance().tagEvent("In_app_Pay_now_clicked", eventAttribute);
        tagOldPaymentStartedEvent(amount, passType, message);
    }

    /**
     * Same double-emission pattern as tagDebitClicked: the activate-and-pay event, then a legacy
     * start event only if passType is non-empty.
     */
    public static void tagActivatePayClicked(String accessToken, String amount, String action, String passType, String message) {
        Map<String, String> eventAttribute = new HashMap<>();
        eventAttribute.put("merchant id", accessToken);
        eventAttribute.put("amount", amount);
        eventAttribute.put("action", action);
        eventAttribute.put("flow_id", message);
        OMSessionInfo.getInstance().tagEvent("In_app_Activate_and_Pay_clicked", eventAttribute);
        tagOldPaymentStartedEvent(amount, passType, message);
    }

    /**
     * Screen-launch tag only; unlike the activate-and-pay click it never triggers the legacy start
     * event.
     */
    public static void tagActivatePostpaidScreenLaunch(String accessToken, String amount, String action, String message) {
        Map<String, String> eventAttribute = new HashMap<>();
        eventAttribute.put("merchant id", accessToken);
        eventAttribute.put("amount", amount);
        eventAttribute.put("action", action);
        eventAttribute.put("flow_id", message);
        OMSessionInfo.getInstance().tagEvent("In_app_activate_pay_screen_launch", eventAttribute);

    }

    /**
     * Marks an automatic debit start and, like the manual debit click, may also emit the legacy
     * start event for a non-empty passType.
     */
    public static void tagAutoDebitStarted(String accessToken, String amount, String action, String passType, String message) {
        Map<String, String> eventAttribute = new HashMap<>();
        eventAttribute.put("merchant id", accessToken);
        eventAttribute.put("amount", amount);
        eventAttribute.put("action", action);
        eventAttribute.put("flow_id", message);
        OMSessionInfo.getInstance().tagEvent("In_app_auto_debit_initiated", eventAttribute);
        tagOldPaymentStartedEvent(amount, passType, message);
    }

    /**
     * Tags the screen offering a choice between clearing dues and load-and-pay.
     */
    public static void tagClearOrLoadScreenLaunchEvent(String accessToken, String amount, String action, String message) {
        Map<String, String> eventAttribute = new HashMap<>();
        eventAttribute.put("merchant id", accessToken);
        eventAttribute.put("amount", amount);
        eventAttribute.put("action", action);
        eventAttribute.put("flow_id", message);

        OMSessionInfo.getInstance().tagEvent("In_app_clear_dues_or_load&Pay_option_screen_launch", eventAttribute);
    }

    /**
     * Called when an accept or load screen launches.
     */
    public static void tagAcceptOrLoadScreenLaunchEvent(String accessToken, String amount, String action, String message) {
        // Same four attributes as the clear-or-load screen tag, under the activate-pay option
        // event name.
        Map<String, String> eventAttribute = new HashMap<>();
        eventAttribute.put("merchant id", accessToken);
        eventAttribute.put("amount", amount);
        eventAttribute.put("action", action);
        eventAttribute.put("flow_id", message);

        OMSessionInfo.getInstance().tagEvent("In_app_activate_pay_or_load&Pay_option_screen_launch", eventAttribute);
    }

    /**
     * transactionId is added only when non-null, so a missing id leaves the key absent rather than
     * present with a null value.
     */
    public static void tagDoneClickEvent(String accessToken, String amount, String action, String transactionId,
                                         String message) {
        Map<String, String> eventAttribute = new HashMap<>();
        eventAttribute.put("merchant id", accessToken);
        eventAttribute.put("amount", amount);
        eventAttribute.put("action", action);
        if (transactionId != null)
            eventAttribute.put("transaction_id", transactionId);
        eventAttribute.put("flow_id", message);
        OMSessionInfo.getInstance().tagEvent("In_app_payment_done_click", eventAttribute);

    }

    /**
     * Option-selection tag; paired with tagLoadClickEvent for the other choice on the same screen.
     */
    public static void tagClearClickEvent(String accessToken, String amount, String action, String message) {
        Map<String, String> eventAttribute = new HashMap<>();
        eventAttribute.put("merchant id", accessToken);
        eventAttribute.put("amount", amount);
        eventAttribute.put("action", action);
        eventAttribute.put("flow_id", message);
        OMSessionInfo.getInstance().tagEvent("In_app_clear_dues_Option_selected", eventAttribute);
    }

    /**
     * Load-and-pay counterpart of tagClearClickEvent with identical attributes.
     */
    public static void tagLoadClickEvent(String accessToken, String amount, String action, String message) {
        Map<String, String> eventAttribute = new HashMap<>();
        eventAttribute.put("merchant id", accessToken);
        eventAttribute.put("amount", amount);
        eventAttribute.put("action", action);
        eventAttribute.put("flow_id", message);
        OMSessionInfo.getInstance().tagEvent("In_app_Load_&_pay_option_selected", eventAttribute);
    }

    /**
     * Tags the result screen, where transaction_id and failure_reason appear only when non-null,
     * and then emits the legacy completion event. That legacy event is skipped entirely when
     * passType is null or empty.
     */
    public static void tagDebitResult(String accessToken, String amount, String action,
                                      String result, String transactionId, String failureReason, String passType, String message) {
        Map<String, String> eventAttribute = new HashMap<>();
        eventAttribute.put("merchant id", accessToken);
        eventAttribute.put("amount", amount);
        eventAttribute.put("action", action);
        eventAttribute.put("payment_status", result);
        if (transactionId != null)
            eventAttribute.put("transaction_id", transactionId);
        if (failureReason != null)
            eventAttribute.put("failure_reason", failureReason);
        eventAttribute.put("flow_id", message);

        OMSessionInfo.getInstance().tagEvent("In_app_payment_success_failure_screen_launch", eventAttribute);
        // Only the exact lowercase string "success" counts: "success" maps to true, while
        // "Success", "SUCCESS", "failed" or null all map to false and produce the legacy failure
        // event.
        boolean success = "success".equals(result);
        tagOldPaymentSuccessEvent(success, amount, accessToken, passType, message);
    }

    /**
     * Tags a retry click with the standard payment attributes.
     */
    public static void tagRetryClicked(String accessToken, String amount, String action, String message) {
        Map<String, String> eventAttribute = new HashMap<>();
        eventAttribute.put("merchant id", accessToken);
        eventAttribute.put("amount", amount);
        eventAttribute.put("action", action);
        eventAttribute.put("flow_id", message);

        OMSessionInfo.getInstance().tagEvent("In_app_retry_clicked", eventAttribute);
    }

    /**
     * Tags the case where postpaid payment cannot be offered, using the same attribute layout.
     */
    public static void tagPostpaidUnavailableEvent(String accessToken, String amount, String action, String message) {
        Map<String, String> eventAttribute = new HashMap<>();
        eventAttribute.put("merchant id", accessToken);
        eventAttribute.put("amount", amount);
        eventAttribute.put("action", action);
        eventAttribute.put("flow_id", message);
        OMSessionInfo.getInstance().tagEvent("In_app_postpaid_not_available", eventAttribute);
    }

    /**
     * Legacy start event that does nothing for a null or empty passType. Its amount key is "amount
     * attribute" and it carries no merchant id, unlike the in-app events.
     */
    private static void tagOldPaymentStartedEvent(String amount, String passType, String message) {
        if (!TextUtils.isEmpty(passType)) {
            Map<String, String> eventAttributes = new HashMap<>();
            eventAttributes.put("amount attribute", amount);
            eventAttributes.put("pass_type", passType);
            eventAttributes.put("flow_id", message);
            OMSessionInfo.getInstance().tagEvent("direct payment initiated", eventAttributes);
        }
    }

    /**
     * Legacy completion event: empty passType sends nothing, otherwise toSuccess picks between the
     * "payment complete" and "payment failure" names while the attributes stay the same.
     */
    private static void tagOldPaymentSuccessEvent(boolean toSuccess, String amount, String accessToken, String passType, String message) {
        if (!TextUtils.isEmpty(passType)) {
            Map<String, String> eventAttributes = new HashMap<>();
            eventAttributes.put("amount attribute", amount);
            eventAttributes.put("merchant id", accessToken);
            eventAttributes.put("pass_type", passType);
            eventAttributes.put("flow_id", message);
            if (toSuccess) {
                OMSessionInfo.getInstance().tagEvent("payment complete", eventAttributes);
            } else {
                OMSessionInfo.getInstance().tagEvent("payment failure", eventAttributes);
            }
        }
    }

    /**
     * Attribute-free tag; uses the single-argument tagEvent overload.
     */
    public static void tagPPDashboardLoadErrorShown() {
        OMSessionInfo.getInstance().tagEvent("Dashboard loading error shown");
    }

    /**
     * Attribute-free tag for the retry after a dashboard load error.
     */
    public static void tagPPDashboardLoadErrorRetryClicked() {
        OMSessionInfo.getInstance().tagEvent("Dashboard loading error Retry clicked");
    }

    /**
     * The attribute map is produced by Utils.getEventAttribute from the source and deep-link
     * action; the same pattern is used for the combined and wallet dashboards below.
     */
    public static void tagPPDashboardSuccessfullyLoaded(String src, String deepLinkAction) {
        OMSessionInfo.getInstance().tagEvent("credit info page show event",
                Utils.getEventAttribute(src, deepLinkAction));
    }

    /**
     * Attribute-free tag when the clear-dues box is displayed.
     */
    public static void tagPPClearDuesBoxShown() {
        OMSessionInfo.getInstance().tagEvent("Clear Dues Box Shown");
    }

    /**
     * Sends "src" only for a non-empty entry point; null or "" falls back to the overload without
     * attributes.
     */
    public static void tagPPClearDuesClicked(String mEntryPoint) {

        if (!TextUtils.isEmpty(mEntryPoint)) {
            // Double-brace initialisation creates an anonymous HashMap subclass whose initializer
            // block captures mEntryPoint, which Java requires to be effectively final.
            Map<String, String> eventAttributes = new HashMap<String, String>() {
                {
                    put("src", mEntryPoint);
                }
            };
            OMSessionInfo.getInstance().tagEvent("clear ola credit click event", eventAttributes);
        } else {
            OMSessionInfo.getInstance().tagEvent("clear ola credit click event");
        }
    }

    public static void tagPPClearDuesPayBtnClicked() {
        OMSessionInfo.getInstance().tagEvent("credit pay by ola money click event");
    }

    /**
     * An empty or null direction tags the bare event; otherwise the direction travels as the only
     * attribute.
     */
    public static void tagPPClearDuesSuccess(String direction) {
        if (TextUtils.isEmpty(direction)) {
            OMSessionInfo.getInstance().tagEvent("ola credit due Api success");
        } else {
            Map<String, String> eventAttributes = new HashMap<String, String>() {
                {
                    put("direction", direction);
                }
            };
            OMSessionInfo.getInstance().tagEvent("ola credit due Api success", eventAttributes);
        }
    }

    /**
     * Empty or null message tags the bare event; otherwise the message is sent as the single
     * attribute keyed "direction".
     */
    public static void tagPPClearDuesFailure(String message) {
        if (TextUtils.isEmpty(message)) {
            OMSessionInfo.getInstance().tagEvent("ola credit due Api Failure");
        } else {
            Map<String, String> eventAttributes = new HashMap<String, String>() {
                {
                    put("direction", message);
                }
            };
            OMSessionInfo.getInstance().tagEvent("ola credit due Api Failure", eventAttributes);
        }
    }

    /**
     * Attribute-free failure tag, separate in name from the per-message failure tag above.
     */
    public static void tagPPHandleClearDuesFailure() {
        OMSessionInfo.getInstance().tagEvent("ola credit due Api Failure_top");
    }

    /**
     * Attribute-free tag for retry after a failed clear-dues attempt.
     */
    public static void tagPPClearDuesFailedRetryClicked() {
        OMSessionInfo.getInstance().tagEvent("Clear Dues failed & Retry Clicked");
    }

    /**
     * Attribute-free tag for opening transaction history.
     */
    public static void tagPPTxnHistoryClicked() {
        OMSessionInfo.getInstance().tagEvent("Transaction History Clicked");
    }

    /**
     * Attribute-free tag for the info icon.
     */
    public static void tagPPIIconClicked() {
        OMSessionInfo.getInstance().tagEvent("i icon clicked");
    }

    /**
     * Attribute-free tag for the bottom-sheet confirm button.
     */
    public static void tagPPOkayButtonBottomsheet() {
        OMSessionInfo.getInstance().tagEvent("Okay button in the bottomsheet");
    }

    /**
     * Each value is added only when non-empty, and the bare event is used when neither is present.
     * For example direction "upi" with an empty orderId sends just {direction=upi}, and two empty
     * values send no attributes.
     */
    public static void tagPPPaymentDirection(String direction, String orderId) {
        Map<String, String> eventAttributes = new HashMap<>();
        if (!TextUtils.isEmpty(direction)) {
            eventAttributes.put("direction", direction);
        }
        if (!TextUtils.isEmpty(orderId)) {
            eventAttributes.put("order id", orderId);
        }
        if (eventAttributes.isEmpty()) {
            OMSessionInfo.getInstance().tagEvent("Clear Dues payment started");
        } else {
            OMSessionInfo.getInstance().tagEvent("Clear Dues payment started", eventAttributes);
        }
    }

    /**
     * The payload must be non-null, since toString is called on it inside the initializer;
     * JSONObject.toString gives its compact JSON text, which is sent under "juspay_payload".
     */
    public static void tagStartingJusPayEvent(final JSONObject juspayPayload, final String transactionId) {
        Map<String, String> eventAttribute = new HashMap<>();
        OMSessionInfo.getInstance().tagEvent("juspay_sdk_payment_started", new HashMap<String, String>() {
            {
                put("juspay_payload", juspayPayload.toString());
                put("transaction_id", transactionId);
            }
        });
    }

    /**
     * Attribute-free tag for the fixed-cycle info link.
     */
    public static void tagFixedCycleClickedEvent() {
        OMSessionInfo.getInstance().tagEvent("Fixed cycle know more clicked");
    }

    /**
     * Builds the shared upsell attribute map, skipping any null or empty value. For example
     * ("card", "", null, "home") gives {type=card, Source=home}, and four empty inputs give an
     * empty map, which callers check before choosing an overload.
     */
    private static Map<String, String> fillAttrs(String type, String headerText, String sessionId, String source) {
        Map<String, String> map = new HashMap<>();
        if (!TextUtils.isEmpty(type)) {
            map.put("type", type);
        }
        if (!TextUtils.isEmpty(headerText)) {
            map.put("Header text", headerText);

        }
        if (!TextUtils.isEmpty(sessionId)) {
            map.put("Unique session id", sessionId);
        }
        if (!TextUtils.isEmpty(source)) {
            map.put("Source", source);
        }
        return map;
    }

    /**
     * Passes null for the session id, so this event never carries "Unique session id"; an empty
     * map falls back to the bare event.
     */
    public static void tagUpSellSectionShown(String type, String header, String source) {
        Map<String, String> map = fillAttrs(type, header, null, source);

        if (map.isEmpty()) {
            OMSessionInfo.getInstance().tagEvent("pp_dashboard_upsell_shown");
        } else {
            OMSessionInfo.getInstance().tagEvent("pp_dashboard_upsell_shown", map);
        }
    }

    /**
     * Same as the shown tag but with the session id included when non-empty.
     */
    public static void tagUpSellSectionClicked(String type, String header, String sessionId, String source) {
        Map<String, String> map = fillAttrs(type, header, sessionId, source);
        if (map.isEmpty()) {
            OMSessionInfo.getInstance().tagEvent("pp_dashboard_upsell_clicked");
        } else {
            OMSessionInfo.getInstance().tagEvent("pp_dashboard_upsell_clicked", map);
        }
    }

    /**
     * cardHeader fills the "Header text" slot of fillAttrs.
     */
    public static void tagUpSellIntrusionPopUp(String type, String cardHeader, String sessionId, String source) {
        Map<String, String> map = fillAttrs(type, cardHeader, sessionId, source);
        if (map.isEmpty()) {
            OMSessionInfo.getInstance().tagEvent("Intrusion_pop_up");
        } else {
            OMSessionInfo.getInstance().tagEvent("Intrusion_pop_up", map);
        }
    }

    /**
     * Package-private. The header is passed as null, and "Button" is added after fillAttrs, so a
     * non-empty button text alone is enough to make the map non-empty and select the attribute
     * overload.
     */
    static void tagUpSellIntrusionPopUpClick(String type, String sessionId, String source, String buttonText) {
        Map<String, String> map = fillAttrs(type, null, sessionId, source);
        if (!TextUtils.isEmpty(buttonText)) {
            map.put("Button", buttonText);
        }
        if (map.isEmpty()) {
            OMSessionInfo.getInstance().tagEvent("Intrusion_pop_up_click");
        } else {
            OMSessionInfo.getInstance().tagEvent("Intrusion_pop_up_click", map);
        }
    }


    /**
     * Uses all four fillAttrs slots; an empty result selects the bare event.
     */
    public static void tagUpgradeVerifyingBottomSheetLaunched(String type, String header, String sessionId, String source) {
        Map<String, String> map = fillAttrs(type, header, sessionId, source);
        if (map.isEmpty()) {
            OMSessionInfo.getInstance().tagEvent("upgrade_verifying_details_bottom_sheet_launched");
        } else {
            OMSessionInfo.getInstance().tagEvent("upgrade_verifying_details_bottom_sheet_launched", map);
        }
    }

    /**
     * Header is passed as null, so only type, session id and source can appear.
     */
    public static void tagUpSellFeedbackBottomSheetLaunch(String type, String sessionId, String source) {
        Map<String, String> map = fillAttrs(type, null, sessionId, source);
        if (map.isEmpty()) {
            OMSessionInfo.getInstance().tagEvent("feedback_bottomsheet_launch");
        } else {
            OMSessionInfo.getInstance().tagEvent("feedback_bottomsheet_launch", map);
        }
    }

    /**
     * The success variant includes the card header, unlike the launch and failure variants.
     */
    public static void tagUpSellFeedbackBottomSheetSuccess(String type, String card_header, String sessionId, String source) {
        Map<String, String> map = fillAttrs(type, card_header, sessionId, source);
        if (map.isEmpty()) {
            OMSessionInfo.getInstance().tagEvent("feedback_bottomsheet_launch_success");
        } else {
            OMSessionInfo.getInstance().tagEvent("feedback_bottomsheet_launch_success", map);
        }
    }

    /**
     * Failure counterpart of the feedback launch tag with the same three possible keys.
     */
    public static void tagUpSellFeedbackBottomSheetFailure(String type, String sessionId, String source) {
        Map<String, String> map = fillAttrs(type, null, sessionId, source);
        if (map.isEmpty()) {
            OMSessionInfo.getInstance().tagEvent("feedback_bottomsheet_launch_failure");
        } else {
            OMSessionInfo.getInstance().tagEvent("feedback_bottomsheet_launch_failure", map);
        }
    }

    /**
     * Here the source argument fills the "type" slot and baseSource fills "Source". "Page Name" is
     * always put, even when null, so the map is never empty and no bare-event fallback is needed.
     */
    public static void tagLandingPageKyc(String checkResourceId, String source, String sessionId, String baseSource) {
        Map<String, String> map = fillAttrs(source, null, sessionId, baseSource);
        map.put("Page Name", checkResourceId);
        OMSessionInfo.getInstance().tagEvent("Landed on page", map);
    }

    /**
     * Same attribute construction as tagLandingPageKyc under a cross-click event name.
     */
    public static void tagCrossClickedKYC(String checkResourceId, String source, String sessionId, String baseSource) {
        Map<String, String> map = fillAttrs(source, null, sessionId, baseSource);
        map.put("Page Name", checkResourceId);
        OMSessionInfo.getInstance().tagEvent("Clicked cross", map);
    }

    /**
     * Same attribute construction, tagged when the review screen opens.
     */
    public static void tagReviewScreenLaunch(String checkResourceId, String source, String sessionId, String baseSource) {
        Map<String, String> map = fillAttrs(source, null, sessionId, baseSource);
        map.put("Page Name", checkResourceId);
        OMSessionInfo.getInstance().tagEvent("review_screen_launched", map);
    }

    /**
     * Same attribute construction, tagged on back from the review screen.
     */
    public static void tagBackFromReviewScreen(String checkResourceId, String source, String sessionId, String baseSource) {
        Map<String, String> map = fillAttrs(source, null, sessionId, baseSource);
        map.put("Page Name", checkResourceId);
        OMSessionInfo.getInstance().tagEvent("review_screen_back_clicked", map);
    }

    /**
     * Same attribute construction, tagged on a retake click.
     */
    public static void tagRetakeButtonClickedKyc(String checkResourceId, String source, String sessionId, String baseSource) {
        Map<String, String> map = fillAttrs(source, null, sessionId, baseSource);
        map.put("Page Name", checkResourceId);
        OMSessionInfo.getInstance().tagEvent("Retake Button clicked", map);
    }

    /**
     * Same attribute construction, tagged when a page is submitted and the flow advances.
     */
    public static void tagSubmittedMovedToNextKyc(String checkResourceId, String source, String sessionId, String baseSource) {
        Map<String, String> map = fillAttrs(source, null, sessionId, baseSource);
        map.put("Page Name", checkResourceId);
        OMSessionInfo.getInstance().tagEvent("Submitted & moved to next page", map);
    }

    /**
     * Extends the page attributes with "error reason"; both extra keys are put unconditionally,
     * nulls included.
     */
    public static void tagSubmitErrorShown(String page, String source, String sessionId, String baseSource, String errorAttr) {
        Map<String, String> map = fillAttrs(source, null, sessionId, baseSource);
        map.put("Page Name", page);
        map.put("error reason", errorAttr);
        OMSessionInfo.getInstance().tagEvent("submit_error_shown", map);
    }

    /**
     * Combined-dashboard counterpart of tagPPDashboardSuccessfullyLoaded, with attributes from
     * Utils.getEventAttribute.
     */
    public static void tagCDSuccessfullyLoaded(String src, String deepLinkAction) {
        OMSessionInfo.getInstance().tagEvent("combined_dashboard_page_show_event",
                Utils.getEventAttribute(src, deepLinkAction));
    }

    /**
     * errorReason is stored even when null, so the attribute overload is always used.
     */
    public static void tagCDLoadErrorShown(String errorReason) {
        Map<String, String> eventAttrs = new HashMap<>();
        eventAttrs.put("error reason", errorReason);
        OMSessionInfo.getInstance().tagEvent("combined_dashboard_loading_error_shown", eventAttrs);
    }

    /**
     * Attribute-free retry tag for the combined dashboard.
     */
    public static void tagCDLoadErrorRetryClicked() {
        OMSessionInfo.getInstance().tagEvent("combined_dashboard_loading_error_retry_clicked");
    }

    /**
     * A null or empty map selects the bare event; otherwise the caller's own map object is passed
     * straight to tagEvent without copying.
     */
    public static void tagCDTileClicked(HashMap<String, String> cardTagParams) {
        if (cardTagParams == null || cardTagParams.isEmpty()) {
            OMSessionInfo.getInstance().tagEvent("combined_dashboard_tile_clicked");
        } else {
            OMSessionInfo.getInstance().tagEvent("combined_dashboard_tile_clicked", cardTagParams);
        }
    }

    /**
     * Same null-or-empty fallback as the tile click tag.
     */
    public static void tagCDTileViewed(HashMap<String, String> cardTagParams) {
        if (cardTagParams == null || cardTagParams.isEmpty()) {
            OMSessionInfo.getInstance().tagEvent("combined_dashboard_tile_viewed");
        } else {
            OMSessionInfo.getInstance().tagEvent("combined_dashboard_tile_viewed", cardTagParams);
        }
    }

    /**
     * Same null-or-empty fallback, for the tile info button.
     */
    public static void tagCDTileInfoClicked(HashMap<String, String> cardTagParams) {
        if (cardTagParams == null || cardTagParams.isEmpty()) {
            OMSessionInfo.getInstance().tagEvent("combined_dashboard_tile_info_clicked");
        } else {
            OMSessionInfo.getInstance().tagEvent("combined_dashboard_tile_info_clicked", cardTagParams);
        }
    }

    /**
     * The boolean becomes its text form, for example true is sent as dues_exists "true".
     */
    public static void tagSIDeleteClicked(boolean showDuesWarning) {
        Map<String, String> eventAttrs = new HashMap<>();
        eventAttrs.put("dues_exists", String.valueOf(showDuesWarning));
        OMSessionInfo.getInstance().tagEvent("si_delete_clicked", eventAttrs);
    }

    /**
     * Attribute-free tag, one of a requested/success/failure trio for deletion.
     */
    public static void tagDeleteJuspaySIRequested() {
        OMSessionInfo.getInstance().tagEvent("si_delete_requested");
    }

    /**
     * Attribute-free success tag of the deletion trio.
     */
    public static void tagDeleteJuspaySISuccess() {
        OMSessionInfo.getInstance().tagEvent("si_delete_success");
    }

    /**
     * Attribute-free failure tag of the deletion trio.
     */
    public static void tagDeleteJuspaySIFailure() {
        OMSessionInfo.getInstance().tagEvent("si_delete_failure");
    }

    /**
     * Package-private; currentCount is converted with String.valueOf, so a count of 2 is sent as
     * "2".
     */
    static void tagInterruptionShown(String pageId, int currentCount) {
        Map<String, String> map = new HashMap<>();
        map.put("Page id", pageId);
        map.put("Count", String.valueOf(currentCount));
        OMSessionInfo.getInstance().tagEvent("blocker_shown", map);
    }

    /**
     * Attribute-free tag for a launch through the home-screen shortcut.
     */
    public static void tagLauchedFromShortcutEvent() {
        OMSessionInfo.getInstance().tagEvent("combined_dashboard_launched_from_shortcut");
    }

    /**
     * dismissCount is recorded as the shown counter and shortcutDismissCount as the close counter,
     * both as decimal strings.
     */
    public static void tagShortcutSnackbarShown(int dismissCount, int shortcutDismissCount) {
        Map<String, String> eventAttribute = new HashMap<>();
        eventAttribute.put("shortcut_toast_shown_counter", String.valueOf(dismissCount));
        eventAttribute.put("shortcut_toast_close_counter", String.valueOf(shortcutDismissCount));
        OMSessionInfo.getInstance().tagEvent("ofs_shortcut_toast_load", eventAttribute);
    }

    /**
     * Adds the delay under "shortcut_toast_duration" as a decimal string, for example 3000 becomes
     * "3000", alongside the two counters.
     */
    public static void tagShortcutAdded(long delay, int dismissCount, int shortcutDismissCount) {
        Map<String, String> eventAttribute = new HashMap<>();
        eventAttribute.put("shortcut_toast_duration", String.valueOf(delay));
        eventAttribute.put("shortcut_toast_shown_counter", String.valueOf(dismissCount));
        eventAttribute.put("shortcut_toast_close_counter", String.valueOf(shortcutDismissCount));
        OMSessionInfo.getInstance().tagEvent("ofs_shortcut_add_click", eventAttribute);
    }

    /**
     * Same three attributes as the add tag, under the close event name.
     */
    public static void tagShortcutClosed(long delay, int dismissCount, int shortcutDismissCount) {
        Map<String, String> eventAttribute = new HashMap<>();
        eventAttribute.put("shortcut_toast_duration", String.valueOf(delay));
        eventAttribute.put("shortcut_toast_shown_counter", String.valueOf(dismissCount));
        eventAttribute.put("shortcut_toast_close_counter", String.valueOf(shortcutDismissCount));
        OMSessionInfo.getInstance().tagEvent("ofs_shortcut_close_click", eventAttribute);
    }

    /**
     * Confirmation tag with only the two counters and no duration.
     */
    public static void tagShortcutAddConfirmed(int dismissCount, int shortcutDismissCount) {
        Map<String, String> eventAttribute = new HashMap<>();
        eventAttribute.put("shortcut_toast_shown_counter", String.valueOf(dismissCount));
        eventAttribute.put("shortcut_toast_close_counter", String.valueOf(shortcutDismissCount));
        OMSessionInfo.getInstance().tagEvent("ofs_shortcut_confirm_click", eventAttribute);
    }

    /**
     * A null or empty parameter map selects the bare event; otherwise the caller's map is used as
     * given.
     */
    public static void tagWDTileClicked(HashMap<String, String> tagParameters) {
        if (tagParameters == null || tagParameters.isEmpty()) {
            OMSessionInfo.getInstance().tagEvent("wallet_dashboard_tile_clicked");
        } else {
            OMSessionInfo.getInstance().tagEvent("wallet_dashboard_tile_clicked", tagParameters);
        }
    }

    /**
     * Postpaid counterpart of the wallet tile tag with the same fallback.
     */
    public static void tagPPTileClicked(HashMap<String, String> tagParameters) {
        if (tagParameters == null || tagParameters.isEmpty()) {
            OMSessionInfo.getInstance().tagEvent("postpaid_dashboard_tile_clicked");
        } else {
            OMSessionInfo.getInstance().tagEvent("postpaid_dashboard_tile_clicked", tagParameters);
        }
    }


    /**
     * Attribute-free tag for opening a recent transaction from the postpaid dashboard.
     */
    public static void tagrecentTxnClickOnPpDashboard_page() {

        OMSessionInfo.getInstance().tagEvent("transaction_details_screen_page_launch_web");
    }

    /**
     * Nothing is tagged at all when url is null or empty; type is stored under "Source" without a
     * check, so it can be null.
     */
    public static void tagHelpItemClicked(String url, String type) {

        if (!TextUtils.isEmpty(url)) {
            Map<String, String> eventAttribute = new HashMap<>();
            eventAttribute.put("item_name", url);
            eventAttribute.put("Source", type);
            OMSessionInfo.getInstance().tagEvent("help_item_clicked", eventAttribute);
        }

    }


    /**
     * Like tagHelpItemClicked, this sends nothing for an empty url.
     */
    public static void tagTXAdditionSectionClicked(String url) {

        if (!TextUtils.isEmpty(url)) {
            Map<String, String> eventAttribute = new HashMap<>();
            eventAttribute.put("item_name", url);
            OMSessionInfo.getInstance().tagEvent("tx_item_clicked", eventAttribute);
        }

    }

    /**
     * Unlike the help and tx tags, an empty item name still sends the event, just without
     * attributes.
     */
    public static void tagEverydayCardManagementTileClicked(String item_name) {
        if (!TextUtils.isEmpty(item_name)) {
            Map<String, String> eventAttribute = new HashMap<>();
            eventAttribute.put("item_name", item_name);


            OMSessionInfo.getInstance().tagEvent("everyday_card_settings_tile_clicked", eventAttribute);
        } else {
            OMSessionInfo.getInstance().tagEvent("everyday_card_settings_tile_clicked");

        }
    }

    /**
     * Wallet-dashboard counterpart of the other page-show tags.
     */
    public static void tagWDSuccessfullyLoaded(String src, String deepLinkAction) {
        OMSessionInfo.getInstance().tagEvent("wallet_dashboard_page_show_event",
                Utils.getEventAttribute(src, deepLinkAction));
    }

    /**
     * errorReason is stored unconditionally, nulls included.
     */
    public static void tagWDLoadErrorShown(String errorReason) {
        Map<String, String> eventAttrs = new HashMap<>();
        eventAttrs.put("error reason", errorReason);
        OMSessionInfo.getInstance().tagEvent("wallet_dashboard_loading_error_shown", eventAttrs);
    }

    /**
     * Attribute-free retry tag for the wallet dashboard.
     */
    public static void tagWDLoadErrorRetryClicked() {
        OMSessionInfo.getInstance().tagEvent("wallet_dashboard_loading_error_retry_clicked");
    }


    /**
     * The checks test only for null, so empty strings are kept. If both arguments are null an
     * empty map is still passed to the attribute overload.
     */
    public static void tagUrlClickEvent(String url, String type) {

        Map<String, String> eventAttribute = new HashMap<>();

        if (url != null)
            eventAttribute.put("link", url);
        if (type != null) {
            eventAttribute.put("Source", type);
        }
        OMSessionInfo.getInstance().tagEvent("text_link_clicked", eventAttribute);
    }

    /**
     * Without a response, no status or msg keys appear. With one, null status or message fields
     * become "" so both keys are always present; context and tracking_id are added only when
     * non-null.
     */
    public static void tagUploadResult(String tag, String context,
                                       BareBoneResponse response) {
        Map<String, String> eventAttribute = new HashMap<>();
        if (response != null) {
            eventAttribute.put("status", response.status != null ? response.status : "");
            eventAttribute.put("msg", response.message != null ? response.message : "");
        }
        if (context != null)
            eventAttribute.put("context", context);
        if (tag != null)
            eventAttribute.put("tracking_id", tag);
        OMSessionInfo.getInstance().tagEvent("upload_result", eventAttribute);
    }

    /**
     * Each of the three values is added only when non-null.
     */
    public static void tagUploadError(String tag, String context, String msg) {
        Map<String, String> eventAttribute = new HashMap<>();

        if (msg != null)
            eventAttribute.put("msg", msg);
        if (context != null)
            eventAttribute.put("context", context);
        if (tag != null)
            eventAttribute.put("tracking_id", tag);
        OMSessionInfo.getInstance().tagEvent("upload_error", eventAttribute);
    }

    /**
     * The tracking id is recorded under "transaction_id", not under "tracking_id" as in the upload
     * tags.
     */
    public static void tagUploadWorkerStatus(String status, String trackingId) {
        Map<String, String> eventAttribute = new HashMap<>();
        if (status != null)
            eventAttribute.put("status", status);
        if (trackingId != null)
            eventAttribute.put("transaction_id", trackingId);
        OMSessionInfo.getInstance().tagEvent("data_worker_status", eventAttribute);
    }

    /**
     * Records the elapsed time and message count as decimal strings and the device build
     * fingerprint under "Source".
     */
    public static void tagDataExtractionResults(long timeInMills, int totalSms) {

        Map<String, String> eventAttribute = new HashMap<>();
        eventAttribute.put("time", String.valueOf(timeInMills));
        eventAttribute.put("sms_count", String.valueOf(totalSms));

        if (Build.FINGERPRINT != null)
            eventAttribute.put("Source", Build.FINGERPRINT);
        OMSessionInfo.getInstance().tagEvent("data_read_time", eventAttribute);

    }

    /**
     * Also writes the response message to the platform log at error level before tagging;
     * responseStatus is sent as "flow".
     */
    public static void tagJuspayResult(String responseStatus, String transactionId, String message) {
        Map<String, String> eventAttribute = new HashMap<>();
        eventAttribute.put("flow", responseStatus);
        eventAttribute.put("transaction_id", transactionId);
        eventAttribute.put("juspay_response", message);
        Log.e("Justpay : response", message);
        OMSessionInfo.getInstance().tagEvent("juspay_response_received", eventAttribute);

    }

    /**
     * Position becomes a decimal string, for example 0 gives "0"; ctaName is sent under "context".
     */
    public static void tagCardShown(int pos, String ctaName, String cardName) {
        Map<String, String> eventAttribute = new HashMap<>();
        eventAttribute.put("Banner position", String.valueOf(pos));
        eventAttribute.put("context", ctaName);
        eventAttribute.put("Banner name", cardName);
        OMSessionInfo.getInstance().tagEvent("payment_status_page_banner_shown", eventAttribute);

    }

    /**
     * Click counterpart of tagCardShown with the same three attributes.
     */
    public static void tagCardClicked(int pos, String ctaName, String cardName) {
        Map<String, String> eventAttribute = new HashMap<>();
        eventAttribute.put("Banner position", String.valueOf(pos));
        eventAttribute.put("context", ctaName);
        eventAttribute.put("Banner name", cardName);
        OMSessionInfo.getInstance().tagEvent("payment_status_page_banner_clicked", eventAttribute);
    }

    /**
     * The flag becomes "true" or "false" under "loading_cards", using the same double-brace map
     * pattern as the clear-dues tags.
     */
    public static void tagPaymentStatusPageLaunch(boolean isLoadingCards) {
        OMSessionInfo.getInstance().tagEvent("payment_status_page_launched", new HashMap<String, String>() {{
            put("loading_cards", String.valueOf(isLoadingCards));
        }});
    }

    /**
     * The outcome selects between two attribute-free event names instead of being sent as an
     * attribute.
     */
    public static void tagPaymentStatusPageCardsLoaded(boolean success) {
        if (success) {
            OMSessionInfo.getInstance().tagEvent("payment_status_page_card_load_success");
        } else {
            OMSessionInfo.getInstance().tagEvent("payment_status_page_card_load_failure");
        }
    }

    /**
     * The message is stored under "device_info".
     */
    public static void tagOMSessionStartEvent(String message) {
        Map<String, String> eventAttribute = new HashMap<>();
        eventAttribute.put("device_info", message);
        OMSessionInfo.getInstance().tagEvent("om_session_start_event", eventAttribute);
    }

    /**
     * The update type is sent as the only attribute.
     */
    public static void tagInAppUpdateAvailableShown(String type) {
        Map<String, String> eventAttribute = new HashMap<>();
        eventAttribute.put("update_type", type);
        OMSessionInfo.getInstance().tagEvent("in_app_update_available_shown", eventAttribute);
    }

    /**
     * Attribute-free tag when the update prompt is dismissed.
     */
    public static void tagInAppUpdateAvailableIgnored() {
        OMSessionInfo.getInstance().tagEvent("in_app_update_available_ignored");
    }

    /**
     * Attribute-free tag for the download click.
     */
    public static void tagInAppUpdateDownloadClicked() {
        OMSessionInfo.getInstance().tagEvent("in_app_update_download_clicked");
    }

    /**
     * Same single attribute as the available-shown tag.
     */
    public static void tagInAppUpdateDownloadStarted(String type) {
        Map<String, String> eventAttribute = new HashMap<>();
        eventAttribute.put("update_type", type);
        OMSessionInfo.getInstance().tagEvent("in_app_update_download_started", eventAttribute);
    }

    /**
     * Attribute-free tag when the install prompt appears.
     */
    public static void tagInAppUpdateInstallShown() {
        OMSessionInfo.getInstance().tagEvent("in_app_update_install_shown");
    }

    /**
     * Attribute-free tag when the install prompt is dismissed.
     */
    public static void tagInAppUpdateInstallIgnored() {
        OMSessionInfo.getInstance().tagEvent("in_app_update_install_ignored");
    }

    /**
     * Attribute-free tag for the restart click that finishes an update.
     */
    public static void tagInAppUpdateRestartClicked() {
        OMSessionInfo.getInstance().tagEvent("in_app_update_restart_clicked");
    }

    /**
     * The error code is stored under "error reason" next to the page name.
     */
    public static void tagAuthFailureEvent(String errorCode, String pageName) {
        Map<String, String> eventAttribute = new HashMap<>();
        eventAttribute.put("error reason", errorCode);
        eventAttribute.put("Page Name", pageName);
        OMSessionInfo.getInstance().tagEvent("auth_token_request_failed", eventAttribute);
    }

    /**
     * Tags a process call that arrived before initialisation, keyed by transaction id.
     */
    public static void tagJuspayProcessBeforeInit(String transactionId) {
        Map<String, String> eventAttribute = new HashMap<>();
        eventAttribute.put("transaction_id", transactionId);
        OMSessionInfo.getInstance().tagEvent("juspay_process_called_before_init", eventAttribute);
    }

    /**
     * The numeric code becomes a decimal string, for example 401 gives "401".
     */
    public static void tagJuspayAuthApiFailure(final int resultCode, String errorMessage) {
        Map<String, String> eventAttribute = new HashMap<>();
        eventAttribute.put("error_code", String.valueOf(resultCode));
        eventAttribute.put("error reason", errorMessage);
        OMSessionInfo.getInstance().tagEvent("juspay_init_failed", eventAttribute);
    }

    /**
     * Adds the app name from the session singleton so the same deep link can be told apart across
     * host apps.
     */
    public static void tagUnknownDeeplink(String deeplink) {

        OMSessionInfo sessionInfo = OMSessionInfo.getInstance();

        HashMap<String, String> param = new HashMap<>();
        param.put("deeplink", deeplink);
        param.put("app_name", sessionInfo.getAppName());

        sessionInfo.tagEvent("unknown_deeplink_received", param);

    }

    /**
     * Each optional value is added only when non-empty and app_name is always added. An empty or
     * null deep-link action uses tagEvent; for example "open_help" uses tagEventImmediate.
     */
    public static void tagLaunchingWebpageEvent(String deepLinkAction, String url) {
        OMSessionInfo sessionInfo = OMSessionInfo.getInstance();

        HashMap<String, String> label = new HashMap<>();
        if (!TextUtils.isEmpty(deepLinkAction))
            label.put("deeplink", deepLinkAction);
        if (!TextUtils.isEmpty(url))
            label.put("web_url", url);
        label.put("app_name", sessionInfo.getAppName());

        // The deep-link check is repeated here to pick the tagging call, so the presence of the
        // "deeplink" key and the choice of call always agree.
        if (TextUtils.isEmpty(deepLinkAction))
            sessionInfo.tagEvent("launching_web_page", label);
        else
            sessionInfo.tagEventImmediate("launching_web_page", label);
    }

    /**
     * Same deep-link rule as tagLaunchingWebpageEvent, without a URL.
     */
    public static void tagWebActivityLaunched(String deepLinkAction) {
        OMSessionInfo sessionInfo = OMSessionInfo.getInstance();

        HashMap<String, String> label = new HashMap<>();
        if (!TextUtils.isEmpty(deepLinkAction))
            label.put("deeplink", deepLinkAction);
        label.put("app_name", sessionInfo.getAppName());

        if (TextUtils.isEmpty(deepLinkAction))
            sessionInfo.tagEvent("web_screen_launched", label);
        else
            sessionInfo.tagEventImmediate("web_screen_launched", label);
    }

    /**
     * Always uses tagEvent; the URL is added only when non-empty.
     */
    public static void tagWebViewLoadingStarted(String loadingUrl) {
        OMSessionInfo sessionInfo = OMSessionInfo.getInstance();

        HashMap<String, String> label = new HashMap<>();
        if (!TextUtils.isEmpty(loadingUrl))
            label.put("web_url", loadingUrl);
        label.put("app_name", sessionInfo.getAppName());
        sessionInfo.tagEvent("webview_loading_started", label);
    }

    /**
     * Mirror of the loading-started tag for the finish callback.
     */
    public static void tagWebViewLoadingFinished(String loadedUrl) {
        OMSessionInfo sessionInfo = OMSessionInfo.getInstance();

        HashMap<String, String> label = new HashMap<>();
        if (!TextUtils.isEmpty(loadedUrl))
            label.put("web_url", loadedUrl);
        label.put("app_name", sessionInfo.getAppName());
        sessionInfo.tagEvent("webview_loading_finished", label);
    }

    /**
     * Tags leaving the web view; same attribute rule as the loading tags.
     */
    public static void tagFinishingWebView(String loadedUrl) {
        OMSessionInfo sessionInfo = OMSessionInfo.getInstance();

        HashMap<String, String> label = new HashMap<>();
        if (!TextUtils.isEmpty(loadedUrl))
            label.put("web_url", loadedUrl);
        label.put("app_name", sessionInfo.getAppName());
        sessionInfo.tagEvent("exit_webview_click", label);
    }

    /**
     * The error code is always sent as a decimal string, and the failing URL is stored under
     * "page". The deep-link rule picks the tagging call as in the other web tags.
     */
    public static void tagWebPageLoadError(String deepLinkAction, int errorCode, String failingUrl) {
        OMSessionInfo sessionInfo = OMSessionInfo.getInstance();

        HashMap<String, String> label = new HashMap<>();
        if (!TextUtils.isEmpty(deepLinkAction))
            label.put("deeplink", deepLinkAction);
        label.put("error_code", String.valueOf(errorCode));
        if (!TextUtils.isEmpty(failingUrl))
            label.put("page", failingUrl);
        label.put("app_name", sessionInfo.getAppName());

        if (TextUtils.isEmpty(deepLinkAction))
            sessionInfo.tagEvent("web_screen_load_error", label);
        else
            sessionInfo.tagEventImmediate("web_screen_load_error", label);
    }

    /**
     * Writes "deeplink" into the caller's own raw HashMap, so the caller sees that key afterwards.
     * The map must be non-null whenever deepLinkAction is non-empty.
     */
    public static void tagWebEvent(String eventName, HashMap eventParams, String deepLinkAction) {
        OMSessionInfo sessionInfo = OMSessionInfo.getInstance();
        if (!TextUtils.isEmpty(deepLinkAction))
            eventParams.put("deeplink", deepLinkAction);

        if (TextUtils.isEmpty(deepLinkAction))
            sessionInfo.tagEvent(eventName, eventParams);
        else
            sessionInfo.tagEventImmediate(eventName, eventParams);
    }

    /**
     * Same body as tagWebEvent: it mutates the caller's map and picks the tagging call by
     * deep-link presence.
     */
    public static void tagConfigEvent(String eventName, HashMap eventParams, String deepLinkAction) {
        OMSessionInfo sessionInfo = OMSessionInfo.getInstance();
        if (!TextUtils.isEmpty(deepLinkAction))
            eventParams.put("deeplink", deepLinkAction);

        if (TextUtils.isEmpty(deepLinkAction))
            sessionInfo.tagEvent(eventName, eventParams);
        else
            sessionInfo.tagEventImmediate(eventName, eventParams);
    }

    /**
     * Unlike the map overload, "deeplink" is put even when the action is null or empty, and
     * app_name is always added.
     */
    public static void tagConfigEvent(String eventName, String deepLinkAction) {
        OMSessionInfo sessionInfo = OMSessionInfo.getInstance();

        HashMap<String, String> eventParams = new HashMap<>();
        eventParams.put("deeplink", deepLinkAction);
        eventParams.put("app_name", sessionInfo.getAppName());

        if (TextUtils.isEmpty(deepLinkAction))
            sessionInfo.tagEvent(eventName, eventParams);
        else
            sessionInfo.tagEventImmediate(eventName, eventParams);
    }

    /**
     * Always uses tagEventImmediate, with app_name as the only attribute.
     */
    public static void tagImmediateConfigEvents(String eventName) {
        OMSessionInfo sessionInfo = OMSessionInfo.getInstance();

        HashMap<String, String> eventParams = new HashMap<>();
        eventParams.put("app_name", sessionInfo.getAppName());

        sessionInfo.tagEventImmediate(eventName, eventParams);
    }

    /**
     * Builds the base map for the bill-payment and API-failure tags. message is the key OlaClient
     * uses to look up the flow id. Only user_id, flow_id and session_id are null-guarded to "",
     * while location and app_version are stored as returned.
     */
    public static Map<String, String> getCommonAttribute(Context context, String message) {
        Map<String, String> eventAttribute = new HashMap<>();
        OMSessionInfo sessionInfo = OMSessionInfo.getInstance();
        OlaClient client = OlaClient.getInstance(context);

        // All lookups are done first, so every attribute in one map comes from the same moment of
        // session state.
        String flowId = client.getFlowId(message);
        String sessionId = client.getSessionId();
        String userId = sessionInfo.getUserId();
        String timestamp = getCurrentTimestampString();
        String location = DataUtils.getLocation(context);

        // The null guards make these three keys always carry a string, for example a missing user
        // id becomes "".
        eventAttribute.put("user_id", userId == null ? "" : userId);
        eventAttribute.put("flow_id", flowId == null ? "" : flowId);
        eventAttribute.put("session_id", sessionId == null ? "" : sessionId);
        eventAttribute.put("timestamp", timestamp);
        eventAttribute.put("user_device_model", Build.MODEL);
        eventAttribute.put("device_os", "Android");
        eventAttribute.put("device_os_version", String.valueOf(Build.VERSION.RELEASE));
        eventAttribute.put("location", location);
        eventAttribute.put("app_version", sessionInfo.getAppVersionName());
        // The tenant is chosen by whether the session reports the cabs app; any other host is
        // labelled OMAPP.
        if (sessionInfo.isThisCabsApp()) {
            eventAttribute.put("tenant", "CABSAPP");
        } else {
            eventAttribute.put("tenant", "OMAPP");
        }
        return eventAttribute;
    }

    /**
     * The context parameter is not read. "product" is present only when OMPostpaidActivity holds
     * credit product data, and is "" when that product has no code. "user" and "source" are always
     * "pp".
     */
    private static Map<String, String> getCreditCommonAttribute(Context context) {
        Map<String, String> eventAttribute = new HashMap<>();

        // The static getter is called twice, so both calls read the same shared product held by
        // OMPostpaidActivity.
        if (OMPostpaidActivity.getCreditProductData() != null) {
            CrossSellProduct.Product creditProduct = OMPostpaidActivity.getCreditProductData();
            if (creditProduct.productCode != null) {
                eventAttribute.put("product", creditProduct.productCode);
            } else {
                eventAttribute.put("product", "");
            }
        }
        eventAttribute.put("user", "pp");
        eventAttribute.put("source", "pp");
        return eventAttribute;
    }

    /**
     * Unlike getCreditCommonAttribute, this adds product, premium and source only when both code
     * and amount are non-null. The "user" value follows the session's postpaid-plus flag.
     */
    private static Map<String, String> getCreditProtectCA(Context context) {
        Map<String, String> eventAttribute = new HashMap<>();

        if (OMPostpaidActivity.getCreditProductData() != null) {
            CrossSellProduct.Product creditProduct = OMPostpaidActivity.getCreditProductData();
            // A product with a code but no amount contributes nothing, so the map may hold only
            // "user".
            if (creditProduct.productCode != null && creditProduct.amount != null) {
                eventAttribute.put("product", creditProduct.productCode);
                eventAttribute.put("premium", creditProduct.amount);
                eventAttribute.put("source", "pp");
            }

        }

        // Postpaid-plus users are labelled "pp+" and all others "pp".
        if (OMSessionInfo.getInstance().isPostPaidPlusUser()) {
            eventAttribute.put("user", "pp+");
        } else {
            eventAttribute.put("user", "pp");
        }

        return eventAttribute;
    }

    /**
     * Milliseconds since the Unix epoch as a decimal string; getCommonAttribute stores it as
     * "timestamp".
     */
    public static String getCurrentTimestampString() {
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * The common attributes are built first, but the event is sent only when rechargeTypeEnum is
     * non-null; a null enum sends nothing. The service name is the string resource named by the
     * enum's mHeaderResId.
     */
    public static void tagBBPSServiceEvent(String name, RechargeTypeEnum rechargeTypeEnum, Context context, String message) {
        Map<String, String> eventAttribute = getCommonAttribute(context, message);
        if (rechargeTypeEnum != null) {
            eventAttribute.put("service_name", context.getString(rechargeTypeEnum.mHeaderResId));
            // Logs the full attribute map at error level before tagging.
            Log.e("BBPSEventTag", name + " : "+ eventAttribute);
            OMSessionInfo.getInstance().tagEvent(name, eventAttribute);
        }
    }

    /**
     * The status is compared ignoring case. "SUCCESS" gives the success screen event, "fail" the
     * failure event, and any other value such as "failed" the pending event. A null status throws
     * from equalsIgnoreCase.
     */
    public static void tagBBPSBillPaymentStatus(String billPaymentStatus, String billTransactionId, RechargeTypeEnum rechargeTypeEnum, Context context, String message) {
        Map<String, String> eventAttribute = getCommonAttribute(context, message);
        if (rechargeTypeEnum != null) {
            eventAttribute.put("service_name", context.getString(rechargeTypeEnum.mHeaderResId));
        }
        eventAttribute.put("transaction_id", billTransactionId);
        String eventName = null;

        // payment_status is normalised to a fixed spelling, so "SUCCESS" input is sent as
        // "Success".
        if (billPaymentStatus.equalsIgnoreCase("Success")) {
            eventName = "bbps_success_screen_launch";
            eventAttribute.put("payment_status", "Success");
        } else if (billPaymentStatus.equalsIgnoreCase("Fail")) {
            eventName = "bbps_payment_failure_screen_launch";
            eventAttribute.put("payment_status", "Fail");
        } else {
            eventName = "bbps_payment_pending_screen_launch";
            eventAttribute.put("payment_status", "Pending");
        }
        Log.e("BBPSEventTag", eventName + " : "+ eventAttribute);

        OMSessionInfo.getInstance().tagEvent(eventName, eventAttribute);

    }

    /**
     * Private helper behind three public tags. kycTag is "minikyc" only when KYC details exist and
     * mark a non-full KYC, and ppPlusTag follows the postpaid-plus flag. A constant "error"
     * attribute is also added.
     */
    private static void tagBBPSBillPaymentOpenLaunch(String name, Context context, String mFlowkey) {
        OMSessionInfo sessionInfo = OMSessionInfo.getInstance();
        String kycTag = "fullkyc";
        String ppPlusTag = "false";
        // A null KYC detail is treated as full KYC because the null check short-circuits before
        // the field read.
        if ((sessionInfo.getKycDetail() != null && sessionInfo.getKycDetail().isNotFullKyc)) {
            kycTag = "minikyc";
        }

        if (sessionInfo.isPostPaidPlusUser()) {
            ppPlusTag = "true";
        }
        Map<String, String> eventAttribute = getCommonAttribute(context, mFlowkey);
        eventAttribute.put("wallet_kyc_status", kycTag);
        eventAttribute.put("PP_Plus_status", ppPlusTag);
        eventAttribute.put("error", "error");
        Log.e("BBPSEventTag", name + " : "+ eventAttribute);

        sessionInfo.tagEvent(name, eventAttribute);

    }

    /**
     * Computes the same flags as tagBBPSBillPaymentOpenLaunch with conditional expressions, so the
     * two helpers produce the same attribute set.
     */
    private static void tagBBPSBillPaymentPageError(String name, Context context, String message) {
        OMSessionInfo sessionInfo = OMSessionInfo.getInstance();

        String kycTag = sessionInfo.getKycDetail() != null && sessionInfo.getKycDetail().isNotFullKyc ? "minikyc" : "fullkyc";
        String ppPlusTag = sessionInfo.isPostPaidPlusUser() ? "true" : "false";

        Map<String, String> eventAttribute = getCommonAttribute(context, message);
        eventAttribute.put("wallet_kyc_status", kycTag);
        eventAttribute.put("PP_Plus_status", ppPlusTag);
        eventAttribute.put("error", "error");
        Log.e("BBPSEventTag", name + " : "+ eventAttribute.toString());

        sessionInfo.tagEvent(name, eventAttribute);

    }


    /**
     * Delegates with a fixed event name to the open-launch helper.
     */
    public static void tagBBPSBillPaymentClick(Context context, String message) {
        tagBBPSBillPaymentOpenLaunch("bbps_bill_payment_click", context, message);
    }

    /**
     * Delegates with the pager view launch name.
     */
    public static void tagBBPSBillPaymentPagerViewLaunch(Context context, String message) {
        tagBBPSBillPaymentOpenLaunch("bbps_bill_payment_pager_view_launch", context, message);
    }

    /**
     * Delegates with the pager back name.
     */
    public static void tagBBPSBillPaymentPagerLaunchBack(Context context, String message) {
        tagBBPSBillPaymentOpenLaunch("bbps_bill_payment_pager_launch_back", context, message);
    }

    /**
     * Uses the page-error helper with its own event name.
     */
    public static void tagBBPSBillPaymentLaunchError(Context context, String message) {
        tagBBPSBillPaymentPageError("bbps_bill_payment_pager_lauch_error", context, message);
    }


    /**
     * Unlike tagBBPSServiceEvent, this tags even when the enum is null, just without
     * "service_name"; the operator name is stored unconditionally.
     */
    public static void tagBBPSOperatorScreen(String eventName, RechargeTypeEnum rechargeTypeEnum, String operatorName, Context context,
                                             String mMessage) {
        Map<String, String> eventAttribute = getCommonAttribute(context, mMessage);
        if (rechargeTypeEnum != null) {
            eventAttribute.put("service_name", context.getString(rechargeTypeEnum.mHeaderResId));
        }
        eventAttribute.put("operator_name", operatorName);
        Log.e("BBPSEventTag", eventName + " : "+ eventAttribute);

        OMSessionInfo.getInstance().tagEvent(eventName, eventAttribute);

    }


    /**
     * Sends the credit base attributes unchanged under the caller's event name.
     */
    public static void tagCREDITProtectEvetns(String eventName, Context context) {

        Map<String, String> eventAttribute = getCreditCommonAttribute(context);
        Log.e("creditEventTag", eventName + " " +eventAttribute);
        OMSessionInfo.getInstance().tagEvent(eventName, eventAttribute);
    }

    /**
     * Adds the benefits type as "cta" to the credit base attributes.
     */
    public static void tagCREDItItemClicked(String eventName, Context context, String benefitsType) {

        Map<String, String> eventAttribute = getCreditCommonAttribute(context);
        eventAttribute.put("cta", benefitsType);
        Log.e("creditEventTag", eventName + " " +eventAttribute);
        OMSessionInfo.getInstance().tagEvent(eventName, eventAttribute);
    }

    /**
     * Fixed-name wrapper over tagCREDItItemClicked.
     */
    public static void tagCREDITBenefitsEvents(String benefitsType, Context context) {
        tagCREDItItemClicked("cross_sell_banner_details_clicked",context,benefitsType);
    }


    /**
     * Fixed-name wrapper over tagCREDItItemClicked for the benefits view.
     */
    public static void tagCrossCellCREDITViewDetailsClicked(String type, Context context) {
        tagCREDItItemClicked("ps_blocker_benefits_view",context,type);
    }

    /**
     * Uses getCreditProtectCA, so premium and the postpaid-plus label can appear, unlike the
     * item-click tags.
     */
    public static void tagCREDITPaymentEvents(String eventName, Context context) {

        Map<String, String> eventAttribute = getCreditProtectCA(context);
        Log.e("creditEventTag", eventName + " " + eventAttribute);
        OMSessionInfo.getInstance().tagEvent(eventName, eventAttribute);
    }

    /**
     * Adds the Type argument under "context" to the credit protect attributes.
     */
    public static void tagGenericCreditEvents(String eventName, Context context, String Type) {

        Map<String, String> eventAttribute = getCreditProtectCA(context);
        eventAttribute.put("context", Type);
        Log.e("creditEventTag", eventName + " " + eventAttribute);
        OMSessionInfo.getInstance().tagEvent(eventName, eventAttribute);
    }

    /**
     * Adds the status to the credit protect attributes.
     */
    public static void tagCREDITPaymentResponse(String eventName, Context context, String status) {

        Map<String, String> eventAttribute = getCreditProtectCA(context);
        eventAttribute.put("status", status);
        Log.e("creditEventTag", eventName + " " + eventAttribute);
        OMSessionInfo.getInstance().tagEvent(eventName, eventAttribute);
    }

    /**
     * Fixed-name wrapper that sends type as the status.
     */
    public static void tagCREDITPaymentStatusEvent(String type, Context context) {
        tagCREDITPaymentResponse("ps_payment_response",context,type);

    }

    /**
     * Carries only the user label, "pp+" or "pp", taken from the session's postpaid-plus flag.
     */
    public static void tagCREDITConsentEvent(String eventName) {
        Map<String, String> eventAttribute = new HashMap<>();
        if (OMSessionInfo.getInstance().isPostPaidPlusUser()) {
            eventAttribute.put("user", "pp+");
        } else {
            eventAttribute.put("user", "pp");
        }
        Log.e("creditConsentTag", eventName + " " +eventAttribute);
        OMSessionInfo.getInstance().tagEvent(eventName, eventAttribute);
    }


    /**
     * Always tags, adding "service_name" only for a non-null enum and the error message
     * unconditionally on top of the common attributes.
     */
    public static void tagBBPSError(String name, RechargeTypeEnum rechargeTypeEnum, String error_message, Context context, String mFlowkey) {
        OMSessionInfo sessionInfo = OMSessionInfo.getInstance();
        Map<String, String> eventAttribute = getCommonAttribute(context, mFlowkey);
        if (rechargeTypeEnum != null) {
            eventAttribute.put("service_name", context.getString(rechargeTypeEnum.mHeaderResId));
        }
        eventAttribute.put("error", error_message);

        if (sessionInfo.isThisCabsApp()) {
            eventAttribute.put("tenant", "CABSAPP");
        } else {
            eventAttribute.put("tenant", "OMAPP");
        }

        OMSessionInfo.getInstance().tagEvent(name, eventAttribute);
    }

    /**
     * A null error message becomes "Something went wrong", while an empty one is kept. The URL is
     * stored as "requestURL" even when null.
     */
    public static void tagApiFailiure(String name, String url, String error_message, Context context, String message) {

        Map<String, String> eventAttribute = getCommonAttribute(context, message);
        if(error_message!=null)
        eventAttribute.put("error", error_message);
        else
        eventAttribute.put("error", "Something went wrong");

        eventAttribute.put("requestURL",url);
        Log.e("Event", eventAttribute.toString());
        OMSessionInfo.getInstance().tagEvent(name, eventAttribute);
    }

    /**
     * Returns the same constant for the four listed states and null for any other value. A null
     * argument throws NullPointerException, because Java switches on an enum call ordinal on it.
     */
    public static UserConfigResponse.State getstate(UserConfigResponse.State state) {
        switch (state) {
            case pp_whitelisted:
                return UserConfigResponse.State.pp_whitelisted;
            case pp_to_pp_plus_whitelisted:
                return UserConfigResponse.State.pp_to_pp_plus_whitelisted;
            case non_pp_to_pp_plus_whitelisted:
                return UserConfigResponse.State.non_pp_to_pp_plus_whitelisted;
            case hybrid_whitelisted:
                return UserConfigResponse.State.hybrid_whitelisted;
            default:
                return null;

        }
    }


    /**
     * Builds its attributes directly instead of through getCommonAttribute, so none of the values
     * are null-guarded and keys differ, for example "OS" and "device". An empty deep link selects
     * tagEvent, otherwise tagEventImmediate.
     */
    public static void tagPLEvent(String eventname, String deeplink, String source, Context context,String FlowKey) {

        OMSessionInfo sessionInfo = OMSessionInfo.getInstance();

        HashMap<String, String> param = new HashMap<>();
        OlaClient client = OlaClient.getInstance(context);

        param.put("Source", source);
        param.put("flow_id", client.getFlowId(FlowKey));
        param.put("user_id", sessionInfo.getUserId());
        param.put("session_id", client.getSessionId());
        param.put("OS", String.valueOf(Build.VERSION.RELEASE));
        param.put("app_version", sessionInfo.getAppVersionName());
        param.put("device", Build.MODEL);

        if (sessionInfo.isThisCabsApp()) {
            param.put("tenant", "CABSAPP");
        } else {
            param.put("tenant", "OMAPP");
        }


        if (TextUtils.isEmpty(deeplink))
            sessionInfo.tagEvent(eventname, param);
        else
            sessionInfo.tagEventImmediate(eventname, param);

    }

    /**
     * Same as tagPLEvent plus channel and campaign, which are stored even when null.
     */
    public static void tagPLEventWithCompaign(String eventname, String deeplink, String source, Context context,String FlowKey,String channel,String campaign) {

        OMSessionInfo sessionInfo = OMSessionInfo.getInstance();

        HashMap<String, String> param = new HashMap<>();
        OlaClient client = OlaClient.getInstance(context);

        param.put("Source", source);
        param.put("flow_id", client.getFlowId(FlowKey));
        param.put("user_id", sessionInfo.getUserId());
        param.put("session_id", client.getSessionId());
        param.put("OS", String.valueOf(Build.VERSION.RELEASE));
        param.put("app_version", sessionInfo.getAppVersionName());
        param.put("device", Build.MODEL);
        param.put("channel", channel);
        param.put("campaign", campaign);

        if (sessionInfo.isThisCabsApp()) {
            param.put("tenant", "CABSAPP");
        } else {
            param.put("tenant", "OMAPP");
        }

        if (TextUtils.isEmpty(deeplink))
            sessionInfo.tagEvent(eventname, param);
        else
            sessionInfo.tagEventImmediate(eventname, param);

    }



}
