/*
 * Turns deep-link URIs into screen launches for the wallet screens. initDeeplinkData checks the
 * landing_page query parameter (and, for "omh", the secondary_page) against an accepted set and
 * stores accepted links in the OMSessionInfo singleton without launching anything.
 * showOMScreenIfNeeded later replays that stored link through handleDeeplink, with no activity or
 * fragment, and then clears it. handleDeeplink builds one Intent per recognised page, tags
 * analytics events through EventTagger or the session, and starts the intent through the fragment,
 * the activity or the constructor's context. getExtraBundle reads the same stored link, without
 * clearing it, to build a URL bundle for web_app links.
 */
package com.lorvinor.olamoneyrest.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.lorvinor.olamoneyrest.core.activities.AutoRechargeActivity;
import com.lorvinor.olamoneyrest.core.activities.CircleUtilityActivity;
import com.lorvinor.olamoneyrest.core.activities.OMPostpaidActivity;
import com.lorvinor.olamoneyrest.core.activities.OMTransactionsActivity;
import com.lorvinor.olamoneyrest.core.activities.OlaMoneyActivity;
import com.lorvinor.olamoneyrest.core.activities.OlaMoneyCarouselActivity;
import com.lorvinor.olamoneyrest.core.activities.P2PActivity;
import com.lorvinor.olamoneyrest.core.activities.PLPitchPageActivity;
import com.lorvinor.olamoneyrest.core.activities.RechargeOfferScreenActivity;
import com.lorvinor.olamoneyrest.core.activities.SendPayActivity;
import com.lorvinor.olamoneyrest.core.activities.SiScreenActivity;
import com.lorvinor.olamoneyrest.core.endpoints.Endpoint;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.fragments.OlaMoneyDashboard;
import com.lorvinor.olamoneyrest.models.RechargeTypeEnum;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Each instance is bound to the context given at construction; that context is the component
 * context of every Intent built here and the launcher used when no activity or fragment is
 * supplied.
 */
public class OlaMoneyScreenHandler {

    /**
     * Extra key set on every intent that handleDeeplink launches; its value is true only when the
     * deep link's host equals "internal", ignoring case.
     */
    public static final String ARG_INTERNAL = "is_internal";
    public static final String LAUNCH_OLA_MONEY = "launch_ola_money";
    /**
     * Bundle key shared by getWebAttributes, getInsuranceData and getExtraBundle, so callers read
     * the URL back under one name.
     */
    public static final String ATTR_URL = "url";
    public static final String AUTHORIZATION = "authorization";
    private static final String ARG_SUBSCRIPTION_TYPE = "subscription_type";
    private static final String ARG_THRESHOLD = "threshold";
    /**
     * Query parameter whose value picks the branch in both initDeeplinkData and handleDeeplink; it
     * is lower-cased before matching, so "OMH" and "omh" take the same branch.
     */
    private static final String DEEPLINK_QUERY_LANDING_PAGE = "landing_page";
    /**
     * The only landing page whose handling also reads a secondary_page parameter.
     */
    private static final String LANDING_PAGE_OLA_MONEY = "omh";
    private static final String LANDING_PAGE_BENEFICIARY = "beneficiary";
    private static final String LANDING_PAGE_SELECT = "select";
    private static final String LANDING_PAGE_OM_CREDIT = "om_credit";
    private static final String LANDING_PAGE_OM_CAROUSEL = "om_carousel";
    private static final String LANDING_PAGE_OM_SI_ONBOARDING = "om_si_onboarding";
    private static final String LANDING_PAGE_OM_SI_FULL_SCREEN = "om_si_screen";
    private static final String OM_POSTPAID_ONBOARDING_SCREEN = "screen_no";
    private static final String LANDING_PAGE_PROFILE = "profile";
    private static final String LANDING_PAGE_PAYMENT_LIMIT = "payment_limit";
    private static final String LANDING_PAGE_SETTINGS = "settings";
    private static final String LANDING_PAGE_OM_CARD = "om_card";
    /**
     * Name of the query parameter that the om_card branch parses as a boolean into the load_cards
     * extra.
     */
    private static final String SHOULD_FETCH_CARDS = "sfc";
    private static final String LANDING_PAGE_OM_OFFER_FULL_SCREEN = "om_recharge_offer_screen";

    /**
     * Set once in the constructor and never reassigned in this class.
     */
    private Context mContext;
    private OMSessionInfo mOMSessionInfo;
    private BiometricHelper biometricHelper;
    /**
     * campaign and channel are overwritten from the query on each personal-loan or
     * personal-loan-dropoff dispatch and read right after for event tagging.
     */
    String campaign;
    String channel;

    /**
     * The session singleton is fetched once here; getWebAttributes is static and fetches it
     * itself, and a few handleDeeplink branches call getInstance again for tagging.
     */
    public OlaMoneyScreenHandler(Context context) {
        mContext = context;
        mOMSessionInfo = OMSessionInfo.getInstance();
    }

    /**
     * Opens the screen for the deep link stored in the session, if there is one, and clears it.
     *
     * @return true if a stored deep link was handled
     */
    public boolean showOMScreenIfNeeded() {

        // The stored link is put there by initDeeplinkData, so only landing and secondary pages
        // that passed its filter reach this point.
        Uri deeplinkDataImmediate = mOMSessionInfo.getOlaMoneyDeepLinkData();
        if (deeplinkDataImmediate != null) {
            // Tagged before any launch, so the event is recorded even if handleDeeplink then
            // builds no intent for the link.
            mOMSessionInfo.tagEventImmediate("deeplink_invoked", new HashMap<String, String>() {
                {
                    put("deeplink", deeplinkDataImmediate.toString());
                }
            });

            Log.e("Biometric_22", "handleDeeplink_!");
            Log.e("getIntent", "135");
            // Passing null activity and fragment makes handleDeeplink start the intent through
            // mContext; -1 is ignored on that path, a non-null context turns show_biometric on,
            // and true adds the raw link as an extra and tags a second event.
            handleDeeplink(deeplinkDataImmediate, null, null, -1, true, mContext);
            // Cleared after dispatch so a second call returns false; if handleDeeplink throws,
            // this line is not reached and the link stays stored.
            mOMSessionInfo.setOlaMoneyDeepLinkData(null);
            return true;
        }
        return false;
    }

    /**
     * Returns bundle for web view
     *
     * @return Bundle for web view
     */
    public static Bundle getWebAttributes() {
        // Static, so it uses the session singleton directly instead of an instance field; the
        // token is read at call time, not cached.
        Bundle bundle = new Bundle();
        OMSessionInfo omSessionInfo = OMSessionInfo.getInstance();
        bundle.putString(AUTHORIZATION, omSessionInfo.getAccessToken());
        bundle.putString(ATTR_URL, "");
        return bundle;
    }

    /**
     * @return Bundle that launches the dashboard
     */
    private Bundle getBundleForDashboard() {
        Bundle extra = new Bundle();
        extra.putString("launch_state", "dashboard");
        return extra;
    }

    /**
     * Returns a bundle which contains the insurance web url
     *
     * @return Bundle for Insurance web app
     */
    public Bundle getInsuranceData() {
        // The insurance URL is a constant from Endpoint; only the url key is set in the returned
        // bundle.
        String insuranceUrl = Endpoint.INSURANCE_URL;
        Bundle bundle = new Bundle();
        bundle.putString(ATTR_URL, insuranceUrl);
        return bundle;
    }

    /**
     * Only records the link for a later showOMScreenIfNeeded call and never starts a screen; links
     * it rejects are either tagged or dropped silently.
     */
    public void initDeeplinkData(Uri deepLinkPath) {
        String landingPage;
        Log.e("getIntent", "initDeeplinkData");
        // A missing or empty landing_page fails the isEmpty check, so the link is neither stored
        // nor tagged, unlike handleDeeplink, which tags that case.
        landingPage = deepLinkPath.getQueryParameter(DEEPLINK_QUERY_LANDING_PAGE);
        if (!TextUtils.isEmpty(landingPage)) {
            // om_card is not among these cases, so it is tagged as incorrect here; its branch in
            // handleDeeplink also needs a calling activity, which the replay path never passes.
            switch (landingPage.toLowerCase()) {
                case LANDING_PAGE_OLA_MONEY:
                    String secondaryPage = deepLinkPath.getQueryParameter("secondary_page");
                    // Lower-casing with a fixed English locale makes the comparisons below
                    // case-insensitive; for example "P2P" becomes "p2p".
                    if (!TextUtils.isEmpty(secondaryPage)) {
                        secondaryPage = secondaryPage.toLowerCase(Locale.ENGLISH);
                    }
                    // An omh link with no secondary_page is neither stored nor tagged.
                    if (!TextUtils.isEmpty(secondaryPage)) {
                        if ("credit".equals(secondaryPage)
                                || "add_money".equals(secondaryPage)
                                || "bbps".equals(secondaryPage)
                                || "bbps_mobile_postpaid".equals(secondaryPage)
                                || "bbps_dth".equals(secondaryPage)
                                || "bbps_broadband".equals(secondaryPage)
                                || "bbps_gas".equals(secondaryPage)
                                || "bbps_electricity".equals(secondaryPage)
                                || "bbps_landline".equals(secondaryPage)
                                || "bbps_water".equals(secondaryPage)
                                || "bbps_cable_tv".equals(secondaryPage)
                                || "bbps_fasttag".equals(secondaryPage)
                                || "txn_history".equals(secondaryPage)
                                || "p2p".equals(secondaryPage)
                                || "p2m".equals(secondaryPage)
                                || "mobile_prepaid".equals(secondaryPage)
                                || "mobile_postpaid".equals(secondaryPage)
                                || "data_recharge".equals(secondaryPage)
                                || "data_bill".equals(secondaryPage)
                                || "metro_recharge".equals(secondaryPage)
                                || "dth".equals(secondaryPage)
                                || "electricity".equals(secondaryPage)
                                || "gas".equals(secondaryPage)
                                || "wallet_dashboard".equals(secondaryPage)
                                || "everyday_card_mgmt".equals(secondaryPage)
                                || "web_app".equals(secondaryPage)
                                || "personal-loan".equals(secondaryPage)
                                || "personal-loan-dropoff".equals(secondaryPage)
                                || "ar_setting".equals(secondaryPage)) {
                            // Storing replaces any earlier stored link; the URI is kept as
                            // received, with its original case.
                            mOMSessionInfo.setOlaMoneyDeepLinkData(deepLinkPath);
                        }
                    }
                    break;
                case LANDING_PAGE_OM_CAROUSEL:
                case LANDING_PAGE_SELECT:
                case LANDING_PAGE_OM_CREDIT:
                case LANDING_PAGE_OM_SI_FULL_SCREEN:
                case LANDING_PAGE_OM_OFFER_FULL_SCREEN:
                case LANDING_PAGE_OM_SI_ONBOARDING:
                case "clear_pp":
                    // These landing pages are stored without looking at any of their other
                    // parameters.
                    mOMSessionInfo.setOlaMoneyDeepLinkData(deepLinkPath);
                    break;

                default:
                    // Unrecognised landing pages are tagged with the full URI and not stored.
                    EventTagger.tagConfigEvent("om_incorrect_deeplink", deepLinkPath.toString());
            }
        }
    }

    /**
     * Always runs as an in-app call: fromExternalDeeplink is false and context is null, so
     * show_biometric is false and no "deeplink" extra or launch event is added.
     */
    public void handleDeeplink(Uri deepLinkPath, Activity activity,
                               Fragment fragment, int requestCode) throws UnsupportedOperationException {
        Log.e("getIntent", "237");
        handleDeeplink(deepLinkPath, activity, fragment, requestCode, false, null);

    }

    /**
     * Opens the screen named by the deep link's landing page.
     */
    public void handleDeeplink(Uri deepLinkPath, Activity activity,
                               Fragment fragment, int requestCode, boolean fromExternalDeeplink, Context context)
            throws UnsupportedOperationException {
        // Stays null for branches that start their screen themselves or only have side effects; a
        // null intent skips the launch block at the end.
        Intent intent = null;
        String landingPage;
        landingPage = deepLinkPath.getQueryParameter(DEEPLINK_QUERY_LANDING_PAGE);
        boolean isInternal = "internal".equalsIgnoreCase(deepLinkPath.getHost());
        Log.e("getIntent", "handleDeeplink");

        // Always true; it is only passed to setDeeplinkPath in the bbps branches.
        Boolean deeplinkPathEnabled = true;
        boolean shouldShowBiometricScreen = true;

        // The context argument is only checked for null here: showOMScreenIfNeeded passes
        // mContext, so its launches get show_biometric true, while the four-argument overload
        // passes null and gets false.
        if (context != null) {
            shouldShowBiometricScreen = true;
        } else {
            shouldShowBiometricScreen = false;
        }

        // An empty or missing landing_page skips the whole dispatch and reaches the
        // om_incorrect_deeplink tag in the final else.
        if (!TextUtils.isEmpty(landingPage)) {
            switch (landingPage.toLowerCase()) {
                case LANDING_PAGE_OLA_MONEY:
                    String secondaryPage = deepLinkPath.getQueryParameter("secondary_page");
                    // Every omh link is tagged here before the secondary dispatch, including links
                    // whose secondary page is missing or unknown.
                    EventTagger.tagConfigEvent("om_landing_page_omh", deepLinkPath.toString());
                    if (!TextUtils.isEmpty(secondaryPage)) {
                        secondaryPage = secondaryPage.toLowerCase(Locale.ENGLISH);
                        // The bbps variants all open OlaMoneyActivity with launch_state equal to
                        // the secondary page name and set the session deeplink path flag;
                        // wallet_dashboard, everyday_card_mgmt and add_money open the same
                        // activity without setting that flag.
                        switch (secondaryPage) {
                            case "bbps":
                                // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the
                                // activity on the back stack instead of stacking a second copy
                                // above it.
                                intent = new Intent(mContext, OlaMoneyActivity.class)
                                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                intent.putExtra("show_biometric", shouldShowBiometricScreen);
                                intent.putExtra("launch_state", "bbps");
                                mOMSessionInfo.setDeeplinkPath(deeplinkPathEnabled);
                                break;
                            case "bbps_mobile_postpaid":
                                intent = new Intent(mContext, OlaMoneyActivity.class)
                                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                intent.putExtra("show_biometric", shouldShowBiometricScreen);
                                intent.putExtra("launch_state", "bbps_mobile_postpaid");
                                mOMSessionInfo.setDeeplinkPath(deeplinkPathEnabled);
                                break;
                            case "bbps_dth":
                                intent = new Intent(mContext, OlaMoneyActivity.class)
                                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                intent.putExtra("show_biometric", shouldShowBiometricScreen);
                                intent.putExtra("launch_state", "bbps_dth");
                                mOMSessionInfo.setDeeplinkPath(deeplinkPathEnabled);
                                break;
                            case "bbps_broadband":
                                intent = new Intent(mContext, OlaMoneyActivity.class)
                                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                intent.putExtra("show_biometric", shouldShowBiometricScreen);
                                intent.putExtra("launch_state", "bbps_broadband");
                                mOMSessionInfo.setDeeplinkPath(deeplinkPathEnabled);
                                break;
                            case "bbps_gas":
                                intent = new Intent(mContext, OlaMoneyActivity.class)
                                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                intent.putExtra("show_biometric", shouldShowBiometricScreen);
                                intent.putExtra("launch_state", "bbps_gas");
                                mOMSessionInfo.setDeeplinkPath(deeplinkPathEnabled);
                                break;
                            case "bbps_electricity":
                                intent = new Intent(mContext, OlaMoneyActivity.class)
                                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                intent.putExtra("show_biometric", shouldShowBiometricScreen);
                                intent.putExtra("launch_state", "bbps_electricity");
                                mOMSessionInfo.setDeeplinkPath(deeplinkPathEnabled);
                                break;
                            case "bbps_landline":
                                intent = new Intent(mContext, OlaMoneyActivity.class)
                                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                intent.putExtra("show_biometric", shouldShowBiometricScreen);
                                intent.putExtra("launch_state", "bbps_landline");
                                mOMSessionInfo.setDeeplinkPath(deeplinkPathEnabled);
                                break;
                            case "bbps_water":
                                intent = new Intent(mContext, OlaMoneyActivity.class)
                                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                intent.putExtra("show_biometric", shouldShowBiometricScreen);
                                intent.putExtra("launch_state", "bbps_water");
                                mOMSessionInfo.setDeeplinkPath(deeplinkPathEnabled);
                                break;
                            case "bbps_cable_tv":
                                intent = new Intent(mContext, OlaMoneyActivity.class)
                                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                intent.putExtra("show_biometric", shouldShowBiometricScreen);
                                intent.putExtra("launch_state", "bbps_cable_tv");
                                mOMSessionInfo.setDeeplinkPath(deeplinkPathEnabled);
                                break;
                            case "bbps_fasttag":
                                intent = new Intent(mContext, OlaMoneyActivity.class)
                                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                intent.putExtra("show_biometric", shouldShowBiometricScreen);
                                intent.putExtra("launch_state", "bbps_fasttag");
                                mOMSessionInfo.setDeeplinkPath(deeplinkPathEnabled);
                                break;
                            case "wallet_dashboard":
                                intent = new Intent(mContext, OlaMoneyActivity.class)
                                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                intent.putExtra("show_biometric", shouldShowBiometricScreen);
                                intent.putExtra("launch_state", "wallet_dashboard");
                                break;
                            case "everyday_card_mgmt":
                                intent = new Intent(mContext, OlaMoneyActivity.class)
                                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                intent.putExtra("show_biometric", shouldShowBiometricScreen);
                                // Unlike the other OlaMoneyActivity branches, the launch_state
                                // here differs from the secondary page name: "everyday_card_mgmt"
                                // maps to "everyday_card".
                                intent.putExtra("launch_state", "everyday_card");
                                break;
                            case "p2p":
                                intent = new Intent(mContext, P2PActivity.class);
                                // Copies amount, operator, number and name from the query when
                                // present; see addOperatorExtras.
                                addOperatorExtras(intent, deepLinkPath);
                                intent.putExtra("show_biometric", shouldShowBiometricScreen);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                break;
                            case "p2m":
                                intent = new Intent(mContext, SendPayActivity.class)
                                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                intent.putExtra("show_biometric", shouldShowBiometricScreen);
                                break;
                            case "mobile_prepaid":
                                intent = new Intent(mContext, CircleUtilityActivity.class);
                                // Prepaid and postpaid open the same activity and differ only in
                                // this type extra, TYPE_MOBILE_RECHARGE versus TYPE_MOBILE_BILL.
                                intent.putExtra("type", RechargeTypeEnum.TYPE_MOBILE_RECHARGE);
                                addOperatorExtras(intent, deepLinkPath);
                                intent.putExtra("show_biometric", shouldShowBiometricScreen);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                break;
                            case "mobile_postpaid":
                                intent = new Intent(mContext, CircleUtilityActivity.class);
                                intent.putExtra("type", RechargeTypeEnum.TYPE_MOBILE_BILL);
                                addOperatorExtras(intent, deepLinkPath);
                                intent.putExtra("show_biometric", shouldShowBiometricScreen);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                break;

                            case "add_money":
                                Log.e("getIntent", "aDDMONEY");
                                intent = new Intent(mContext, OlaMoneyActivity.class)
                                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                intent.putExtra("show_biometric", shouldShowBiometricScreen);
                                intent.putExtra("launch_state", "add_money");
                                break;
                            case "credit":
                                // With section=credit_history (any case) the transactions screen
                                // is started directly and the break leaves intent null, so no
                                // ARG_INTERNAL, no launch event and no request code apply.
                                String section = deepLinkPath.getQueryParameter("section");
                                if ("credit_history".equalsIgnoreCase(section)) {
                                    OMTransactionsActivity.start(mContext, false, true);
                                    break;
                                }
                                String clearPPanelAmount = deepLinkPath.getQueryParameter("clear_dues");
                                String sourceString = deepLinkPath.getQueryParameter("upsell_type");
                                String campaignId = deepLinkPath.getQueryParameter("path_id");
                                intent = new Intent(mContext, OMPostpaidActivity.class)
                                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                intent.putExtra("deeplink_data", deepLinkPath.toString());
                                intent.putExtra("show_biometric", shouldShowBiometricScreen);
                                // At most one of clear_dues, upsell_type and path_id is forwarded,
                                // in that order; a link with clear_dues=500 and path_id=x forwards
                                // only clear_dues, although the full URI still travels in
                                // deeplink_data.
                                if (!TextUtils.isEmpty(clearPPanelAmount)) {
                                    intent.putExtra("clear_dues", clearPPanelAmount);
                                } else if (!TextUtils.isEmpty(sourceString)) {
                                    intent.putExtra("upsell_type", sourceString);
                                    // web_url is forwarded only together with upsell_type, and
                                    // attr only when web_url is non-empty; the url variable is
                                    // reused to hold attr.
                                    String url = deepLinkPath.getQueryParameter("web_url");
                                    if (!TextUtils.isEmpty(url)) {
                                        intent.putExtra("web_url", url);
                                        url = deepLinkPath.getQueryParameter("attr");
                                        if (!TextUtils.isEmpty(url))
                                            intent.putExtra("attr", url);
                                    }
                                } else if (!TextUtils.isEmpty(campaignId)) {
                                    intent.putExtra("path_id", campaignId);
                                }
                                break;

                            case "personal-loan":
                                // The campaign variant of the event is used only when both
                                // parameters are non-null; empty values still count as present.
                                channel = deepLinkPath.getQueryParameter("channel");
                                campaign = deepLinkPath.getQueryParameter("campaign");
                                if (channel != null && campaign != null) {
                                    EventTagger.tagPLEventWithCompaign("PL_reg_upsell_clicked_cdb", "", "", mContext, OlaMoneyActivity.TAG, channel, campaign);
                                } else {
                                    EventTagger.tagPLEvent("PL_reg_upsell_clicked_cdb", "", "", mContext, OlaMoneyActivity.TAG);
                                }

                                // The same event is tagged in both personal-loan branches; only
                                // this one opens a screen.
                                intent = new Intent(mContext, PLPitchPageActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                intent.putExtra("show_biometric", shouldShowBiometricScreen);
                                break;

                            case "personal-loan-dropoff":
                                channel = deepLinkPath.getQueryParameter("channel");
                                campaign = deepLinkPath.getQueryParameter("campaign");
                                if (channel != null && campaign != null) {
                                    EventTagger.tagPLEventWithCompaign("PL_reg_upsell_clicked_cdb", "", "", mContext, OlaMoneyActivity.TAG, channel, campaign);
                                } else {
                                    EventTagger.tagPLEvent("PL_reg_upsell_clicked_cdb", "", "", mContext, OlaMoneyActivity.TAG);
                                }
                                // This branch builds no intent; the initiate call happens only
                                // when the caller passed an OlaMoneyDashboard fragment, otherwise
                                // only the event is tagged, and the instanceof test is already
                                // false for null.
                                if (fragment != null && fragment instanceof OlaMoneyDashboard) {
                                    ((OlaMoneyDashboard) fragment).callInitiateApi("OlaMoneyDashboard");
                                }
                                break;

                            case "ar_setting":
                                intent = new Intent(mContext, AutoRechargeActivity.class);
                                // The launch_state here is an enum constant rather than a string,
                                // and the receiving activity reads it under the same key.
                                intent.putExtra("launch_state", AutoRechargeActivity.AutoRechargeActivityEnum.settings);
                                intent.putExtra("show_biometric", shouldShowBiometricScreen);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                break;
                            case "txn_history":
                                // Like the credit_history section, this starts the screen directly
                                // and leaves intent null.
                                OMTransactionsActivity.start(mContext, false, true);
                                break;
                            case "web_app":
                                String path = deepLinkPath.getQueryParameter("path_id");
                                String customHost = deepLinkPath.getQueryParameter("custom_host");
                                EventTagger.tagConfigEvent("om_secondary_page_web_app", deepLinkPath.toString());
                                // An empty path_id leaves intent null, so only the web_app tag
                                // above is recorded.
                                if (!TextUtils.isEmpty(path)) {
                                    // The same normalisation appears in getExtraBundle, so a
                                    // change to one should be made in the other.
                                    if (mOMSessionInfo.isDebuggable() && !TextUtils.isEmpty(customHost)) {
                                        // Debuggable builds load a link with a custom host as it is
                                        EventTagger.tagConfigEvent("om_debuggable", path);
                                    } else { // Collapse repeated slashes, drop '@' and prefix the base URL
                                        // Worked example: path_id "a//b@c" becomes "a/bc", and the
                                        // next lines turn it into the client's base URL, a
                                        // separator and "a/bc".
                                        path = (path.replaceAll("[/]{2,}", "/").replace("@", ""));
                                        String baseUrl = OlaClient.getInstance(mContext).getBaseUrl();
                                        path = baseUrl + File.separator + path;
                                        EventTagger.tagConfigEvent("om_link_corrected", path);
                                    }
                                    // The double-brace map is an anonymous HashMap subclass
                                    // carrying source=deeplink; Utils builds the web app intent
                                    // from it and the path.
                                    intent = Utils.getOmWebAppActivityIntent(mContext, path, new HashMap<String, String>() {
                                        {
                                            String TAG_SOURCE = "source";
                                            String SOURCE_DEEP_LINK = "deeplink";

                                            put(TAG_SOURCE, SOURCE_DEEP_LINK);
                                        }
                                    });
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    intent.putExtra("show_biometric", shouldShowBiometricScreen);
                                }
                                break;
                            default:
                                EventTagger.tagUnknownDeeplink(deepLinkPath.toString());
                        }
                    }
                    break;
                case LANDING_PAGE_OM_CARD:
                    // Nothing launches unless context is non-empty and the caller is one of the
                    // two activity types; a null activity fails both instanceof tests, so the
                    // replay path never opens this page.
                    String cardContext = deepLinkPath.getQueryParameter("context");
                    if (!TextUtils.isEmpty(cardContext)) {
                        if (activity instanceof OlaMoneyActivity || activity instanceof OMPostpaidActivity) {
                            // Relaunches the caller's own class, so with CLEAR_TOP and SINGLE_TOP
                            // the running activity receives the new extras.
                            intent = new Intent(mContext, activity.getClass())
                                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                                    .putExtra("context", cardContext);
                            intent.putExtra("show_biometric", shouldShowBiometricScreen);
                            String sfc = deepLinkPath.getQueryParameter(SHOULD_FETCH_CARDS);
                            String source = deepLinkPath.getQueryParameter("source");
                            // Boolean.parseBoolean is true only for "true" in any case, so sfc=1
                            // or a missing sfc both give false.
                            intent.putExtra("load_cards", !TextUtils.isEmpty(sfc) ? Boolean.parseBoolean(sfc) : false)
                                    .putExtra("source", source);
                            String amount = deepLinkPath.getQueryParameter("amount");
                            if (!TextUtils.isEmpty(amount)) {
                                // The amount goes in as a double here, unlike addOperatorExtras,
                                // which keeps it as a string; an unparsable value such as "12a"
                                // leaves the extra unset and gives no error.
                                try {
                                    intent.putExtra("amount", Double.parseDouble(amount));
                                } catch (NumberFormatException ignored) {
                                }
                            }
                            // The two target activities expect launch_state with different types,
                            // a string for one and an integer for the other.
                            if (activity instanceof OlaMoneyActivity) {
                                intent.putExtra("launch_state", "om_card");
                            } else {
                                intent.putExtra("launch_state", 7);
                            }
                        }
                    }
                    break;
                case LANDING_PAGE_OM_CREDIT:
                case LANDING_PAGE_SELECT:
                    // Missing parameters come back as null from the Uri and are put as null extras
                    // rather than skipped.
                    String type = deepLinkPath.getQueryParameter(ARG_SUBSCRIPTION_TYPE);
                    String onboardingScreenNumber = deepLinkPath.getQueryParameter(OM_POSTPAID_ONBOARDING_SCREEN);
                    String version = deepLinkPath.getQueryParameter("version");
                    intent = new Intent(mContext, OMPostpaidActivity.class);
                    intent.putExtra("launch_state", 1);
                    intent.putExtra(ARG_SUBSCRIPTION_TYPE, type);
                    intent.putExtra("deeplink_data", deepLinkPath.toString());
                    intent.putExtra("show_biometric", shouldShowBiometricScreen);
                    intent.putExtra(OM_POSTPAID_ONBOARDING_SCREEN, onboardingScreenNumber);
                    intent.putExtra("version", version);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // The onboarding event is tagged only when neither activity nor fragment was
                    // passed, the same case in which mContext starts the screen.
                    if (activity == null && fragment == null) {
                        // A missing subscription type is reported as an empty string instead of
                        // null.
                        String segmentType = (type == null) ? "" : type;

                        final String tagSegmentType = "credit segment type";
                        Map<String, String> map = new HashMap<>();
                        map.put(tagSegmentType, segmentType);
                        OMSessionInfo.getInstance().tagEvent("credit onboarding card show event from deep linking", map);
                    }
                    break;
                case LANDING_PAGE_OM_CAROUSEL:
                    intent = new Intent(mContext, OlaMoneyCarouselActivity.class);
                    intent.putExtra("show_biometric", shouldShowBiometricScreen);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    break;
                case LANDING_PAGE_OM_SI_FULL_SCREEN:
                    intent = new Intent(mContext, SiScreenActivity.class);
                    intent.putExtra("show_biometric", shouldShowBiometricScreen);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    break;

                case LANDING_PAGE_OM_OFFER_FULL_SCREEN:
                    intent = new Intent(mContext, RechargeOfferScreenActivity.class);
                    intent.putExtra("show_biometric", shouldShowBiometricScreen);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    break;

                case "clear_pp":
                    intent = new Intent(mContext, OMPostpaidActivity.class)
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("launch_state", 3);
                    intent.putExtra("show_biometric", shouldShowBiometricScreen);
                    intent.putExtra("source", deepLinkPath.getQueryParameter("source"));
                    break;

                case LANDING_PAGE_OM_SI_ONBOARDING:
                    intent = new Intent(mContext, AutoRechargeActivity.class);
                    intent.putExtra("show_biometric", shouldShowBiometricScreen);
                    // Parsing fallback: threshold=250 gives 250, while "abc" or a missing value
                    // gives 0, and the long is always put as balance_threshold.
                    String threshHold = deepLinkPath.getQueryParameter(ARG_THRESHOLD);
                    long thresholdLong = 0;
                    if (!TextUtils.isEmpty(threshHold)) {
                        try {
                            thresholdLong = Long.parseLong(threshHold);
                        } catch (NumberFormatException ex) {
                            thresholdLong = 0;
                        }
                    }
                    intent.putExtra("balance_threshold", thresholdLong);
                    intent.putExtra("launch_state", AutoRechargeActivity.AutoRechargeActivityEnum.onboarding);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // As in the credit branch, the event fires only on the context-launched path.
                    if (activity == null && fragment == null) {
                        final String tagThreshold = "threshold";
                        Map<String, String> map = new HashMap<>();
                        map.put(tagThreshold, String.valueOf(thresholdLong));
                        OMSessionInfo.getInstance().tagEvent("Auto recharge deeplink trigger", map);
                    }
                    break;

                default:
                    // Unknown landing pages are tagged and leave intent null, so nothing starts.
                    EventTagger.tagUnknownDeeplink(deepLinkPath.toString());
            }
            if (intent != null) {
                // Applied after the switch so every intent built above carries the internal flag,
                // whichever branch made it.
                intent.putExtra(ARG_INTERNAL, isInternal);
                // The raw link is added as an extra and the launch event is tagged before the
                // start call, so the event is recorded even if starting fails.
                if (fromExternalDeeplink) {
                    intent.putExtra("deeplink", deepLinkPath.toString());
                    final Uri deepLink = deepLinkPath;
                    mOMSessionInfo.tagEventImmediate("launching_deeplink_screen", new HashMap<String, String>() {
                        {
                            put("deeplink", deepLink.toString());
                        }
                    });
                }
                // With no activity or fragment, the stored context starts the intent and
                // requestCode is ignored, so no result comes back.
                if (activity == null && fragment == null && mContext != null) {
                    mContext.startActivity(intent);
                    return;
                }
                // A fragment wins over an activity when both are passed; only a requestCode above
                // zero asks for a result, so 0 and -1 both start normally.
                if (fragment != null) {
                    if (requestCode > 0) {
                        fragment.startActivityForResult(intent, requestCode);
                    } else {
                        fragment.startActivity(intent);
                    }
                } else {
                    if (requestCode > 0) {
                        activity.startActivityForResult(intent, requestCode);
                    } else {
                        activity.startActivity(intent);
                    }
                }
            }
        } else {
            // Reached only when landing_page is missing or empty; the full URI is tagged as
            // incorrect.
            EventTagger.tagConfigEvent("om_incorrect_deeplink", deepLinkPath.toString());
        }
    }

    /**
     * Each parameter is copied only when non-empty, so absent keys are left out of the intent
     * rather than set to null; the operator value is stored under providerName.
     */
    private void addOperatorExtras(Intent intent, Uri deepLinkPath) {
        String amount = deepLinkPath.getQueryParameter("amount");
        if (!TextUtils.isEmpty(amount)) {
            intent.putExtra("amount", amount);
        }

        String operatorName = deepLinkPath.getQueryParameter("operator");
        if (!TextUtils.isEmpty(operatorName)) {
            intent.putExtra("providerName", operatorName);
        }

        String number = deepLinkPath.getQueryParameter("number");
        if (!TextUtils.isEmpty(number)) {
            intent.putExtra("number", number);
        }

        String name = deepLinkPath.getQueryParameter("name");
        if (!TextUtils.isEmpty(name)) {
            intent.putExtra("name", name);
        }
    }

    /**
     * Reads the stored link without clearing it and returns null unless the link is an omh link
     * with secondary_page web_app and a non-empty path_id; unlike handleDeeplink it tags no
     * events.
     */
    public Bundle getExtraBundle() {
        Uri deepLinkData = mOMSessionInfo.getOlaMoneyDeepLinkData();
        Bundle bundle = new Bundle();
        // Both page checks use equalsIgnoreCase on the raw parameter values, matching the
        // case-insensitive dispatch in handleDeeplink.
        if (deepLinkData != null && deepLinkData.getQueryParameter(DEEPLINK_QUERY_LANDING_PAGE).equalsIgnoreCase(LANDING_PAGE_OLA_MONEY)
                && deepLinkData.getQueryParameter("secondary_page").equalsIgnoreCase("web_app")) {
            String path = deepLinkData.getQueryParameter("path_id");
            String customHost = deepLinkData.getQueryParameter("custom_host");
            if (!TextUtils.isEmpty(path)) {
                if (!mOMSessionInfo.isDebuggable() || TextUtils.isEmpty(customHost)) { // Debuggable builds use a link with a custom host as it is
                    path = (path.replaceAll("[/]{2,}", "/").replace("@", ""));
                    String baseUrl = OlaClient.getInstance(mContext).getBaseUrl();
                    path = baseUrl + File.separator + path;
                }
                // The returned bundle holds only the url key, filled with the normalised path or,
                // in the debuggable case, the raw one.
                bundle.putString(ATTR_URL, path);
                return bundle;
            }
        }
        return null;
    }

}
