/*
 * Stores per-session state in a private SharedPreferences file, and keeps the install id in a
 * second common file. Primitive values are stored directly and model objects as Gson JSON strings.
 * Getters return null, 0 or false when a key was never written. Writes go through apply(), which
 * is asynchronous. Removals and clear() use commit(), so they have finished before the call
 * returns. The static interruption helpers open the same session file from a Context, so their
 * keys sit next to the instance data and are wiped by clear().
 */
package com.lorvinor.olamoneyrest.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lorvinor.olamoneyrest.models.Beneficiary;
import com.lorvinor.olamoneyrest.models.InterruptionStatus;
import com.lorvinor.olamoneyrest.models.SiStatusEnum;
import com.lorvinor.olamoneyrest.models.responses.ConfigResponse;
import com.lorvinor.olamoneyrest.models.responses.CreditProtectPayment;
import com.lorvinor.olamoneyrest.models.responses.SimBindingData;
import com.lorvinor.olamoneyrest.models.responses.UserConfigResponse;

import java.util.HashMap;

public class SessionSharedPreference {

    /**
     * These key strings are the on-disk names. Renaming one leaves the value already stored under
     * the old name unreachable.
     */
    private static final String ISFROM_JUSPAY = "is_from_juspay";
    private static final String ISFROM_PREPAID = "is_from_prepaid";
    private static final String IS_POST_PAID_PLUS_USER = "IS_POST_PAID_PLUS_USER";
    private static final String CROSS_SELL_PRODUCT = "Cross_sell_product";
    private static final String WALLET_BALANCE = "wallet_balance";
    private static final String CASH_BALANCE = "cash_balance";
    private static final String CASH_BALANCE_TEXT = "cash_balance_text";
    private static final String VOUCHER_BALANCE = "voucher_balance";
    private static final String OM_SHORTCUT_PINNED = "om_shortcut";
    private static final String OM_SHORTCUT_UPGRADE_DONE = "om_shortcut_upgrade_done";
    private static final String OM_SHORTCUT_DISMISS_COUNT = "om_shortcut_dismiss_count";
    private static final String OM_SHORTCUT_CANCEL_COUNT = "om_shortcut_cancel_count";
    private static final String TRANSACTION_ID_OTP = "transaction_ID";
    private static final String TRANSACTION_ID_OTP_POSTPAID = "transaction_id_postpaid";
    private static final String VOUCHER_BALANCE_TEXT = "voucher_balance_text";
    private static final String SERVICE_USABLE_BALANCE = "service_usable_balance";
    private static final String BILL_AMOUNT = "bill_amount";
    private static final String SI_STATUS = "si_status";
    private static final String FCM_TOKEN = "fcm_token";
    private static final String BENEFICIARY_LIST = "beneficiary_list";
    private static final String SESSION_PREF_FILE = "om_session";
    private static final String SHARED_PREF_NAME = "om-sdk-common";
    /**
     * This key lives in the common file, so clear() on the session file does not remove the
     * install id.
     */
    private static final String SHARED_PREF_ATTR_KEY = "om-sdk-common_install_id";
    private static final String USER_CONFIG_DETAIL = "kyc_detail";
    private static final String APP_CONFIG = "app_config";
    private static final String WALLET_PREFERNCE = "Wallet_preference";
    private static final String IN_APP_UDPATE_CHECK_TS = "in_app_update_check_timestamp";
    private static final String CLEVERTAP_PROFILE_POSTED = "clevertap_profile_posted";
    private static final String ANDROID_ID = "android_id";
    /**
     * Appended to the caller's key, so the key "promo" is stored as "promo_show_count" and
     * "promo_last_shown_time".
     */
    private static final String SHOW_COUNT_SUFFIX = "_show_count";
    private static final String LAST_SHOWN_TIME_SUFFIX = "_last_shown_time";
    private static final String IS_POST_PAID_USER = "IS_POST_PAID_USER";
    private static final String LOCAL_OPERATOR_VERSION = "local_operator_version";
    private static final String CREDIT_PAYMENT_DETAIL = "credit_payment_detail";
    private static final String SIM_BINDING_DATA = "sim_binding_data";
    private static final String ADVERTISEMENT_ID = "adertisingId";
    private static final String AFM_DATA = "afm_data";

    /**
     * mPref is the session file and mCommonPref is the common file. Both are opened once in the
     * constructor.
     */
    private SharedPreferences mPref, mCommonPref;

    public SessionSharedPreference(Context context) {
        mPref = context.getSharedPreferences(SESSION_PREF_FILE, Context.MODE_PRIVATE);
        mCommonPref = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
    }

    boolean isPostPaidPlusUser() {
        return mPref.getBoolean(IS_POST_PAID_PLUS_USER, false);
    }

    void setPostPaidPlusUser(boolean isPostPaidPlusUser) {
        mPref.edit().putBoolean(IS_POST_PAID_PLUS_USER, isPostPaidPlusUser).apply();
    }

    /**
     * Unlike the boolean plus-user flag, this flag is stored as a String and reads back as null
     * until it is set.
     */
    void setPostPaidUser(String isPostPaidUser) {
        mPref.edit().putString(IS_POST_PAID_USER, isPostPaidUser).apply();
    }

    String isPostPaidUser() {
        return mPref.getString(IS_POST_PAID_USER, null);
    }

    /**
     * A missing or empty string gives null. Stored JSON that does not match UserConfigResponse
     * makes Gson throw, because nothing here catches the error.
     */
    public UserConfigResponse getConfigDetail() {
        final String config = mPref.getString(USER_CONFIG_DETAIL, null);
        if (TextUtils.isEmpty(config)) return null;
        return new Gson().fromJson(config, UserConfigResponse.class);
    }

    void setConfigDetail(UserConfigResponse userConfigDetail) {
        // A null argument leaves the previously stored config untouched.
        if (userConfigDetail != null) {
            String userConfig = new Gson().toJson(userConfigDetail, UserConfigResponse.class);
            mPref.edit().putString(USER_CONFIG_DETAIL, userConfig).apply();
        }
    }

    void setAppConfigResponse(ConfigResponse configResponse) {
        // Null is stored as an empty string, and getAppConfig reads that back as null, so passing
        // null in effect clears the config.
        mPref.edit().putString(APP_CONFIG, configResponse == null ? "" : new Gson().
                toJson(configResponse, ConfigResponse.class)).apply();
    }

    ConfigResponse getAppConfig() {
        final String config = mPref.getString(APP_CONFIG, null);
        if (TextUtils.isEmpty(config)) return null;
        return new Gson().fromJson(config, ConfigResponse.class);
    }

    /**
     * A key that was never recorded gives a status with count 0 and time 0. A null context gives
     * null.
     */
    static InterruptionStatus getScreenInterruptionStatus(Context context, String key) {
        if (context == null) return null;
        SharedPreferences pref = context.getSharedPreferences(SESSION_PREF_FILE, Context.MODE_PRIVATE);
        if (pref == null) return null;
        InterruptionStatus interruptionStatus = new InterruptionStatus();
        interruptionStatus.currentShowCount = pref.getInt(key + SHOW_COUNT_SUFFIX, 0);
        interruptionStatus.lastShownTime = pref.getLong(key + LAST_SHOWN_TIME_SUFFIX, 0L);
        return interruptionStatus;
    }

    static void setScreenInterruptionStatus(Context context, String key, int showCount, long lastShownTime) {
        if (context == null) return;
        SharedPreferences pref = context.getSharedPreferences(SESSION_PREF_FILE, Context.MODE_PRIVATE);
        if (pref == null) return;
        // The two values are written in separate edits, each applied on its own.
        pref.edit().putInt(key + SHOW_COUNT_SUFFIX, showCount).apply();
        pref.edit().putLong(key + LAST_SHOWN_TIME_SUFFIX, lastShownTime).apply();
    }

    boolean isOMShortcutPinnedOrDismissed() {
        return mPref.getBoolean(OM_SHORTCUT_PINNED, false);
    }

    void setOmShortcutPinnedOrDismissed(boolean isPinnedOrDismissed) {
        mPref.edit().putBoolean(OM_SHORTCUT_PINNED, isPinnedOrDismissed).apply();
    }

    int getOMShortcutDismissCount() {
        return mPref.getInt(OM_SHORTCUT_DISMISS_COUNT, 0);
    }

    /**
     * Only a count of exactly 7 sets the pinned-or-dismissed flag. A jump from 6 to 8 stores 8 but
     * leaves the flag as it was.
     */
    void setOmShortcutDismissCount(int count) {
        mPref.edit().putInt(OM_SHORTCUT_DISMISS_COUNT, count).apply();
        if (count == 7) {
            setOmShortcutPinnedOrDismissed(true);
        }
    }

    int getOMShortcutCloseCount() {
        return mPref.getInt(OM_SHORTCUT_CANCEL_COUNT, 0);
    }

    void setOMShortcutCloseCount(int count) {
        mPref.edit().putInt(OM_SHORTCUT_CANCEL_COUNT, count).apply();
        // Same rule as the dismiss count, but the threshold is exactly 3.
        if (count == 3) {
            setOmShortcutPinnedOrDismissed(true);
        }
    }

    boolean isOMShortcutUpgradeDone() {
        return mPref.getBoolean(OM_SHORTCUT_UPGRADE_DONE, false);
    }

    void markOmShortcutUpgradeDone() {
        mPref.edit().putBoolean(OM_SHORTCUT_UPGRADE_DONE, true).apply();
    }

    void setWalletBalance(double walletBalance) {
        // The value is narrowed to float, so precision is lost. For example, 1234567.89 is stored
        // as 1234567.875 and that is what the getter returns.
        mPref.edit().putFloat(WALLET_BALANCE, (float) walletBalance).apply();
    }

    void setBillAmount(double amount) {
        mPref.edit().putFloat(BILL_AMOUNT, (float) amount).apply();
    }

    double getBillAmount() {
        return mPref.getFloat(BILL_AMOUNT, 0);
    }

    void setJuspayData(boolean juspaySuccess) {
        mPref.edit().putBoolean(ISFROM_JUSPAY, juspaySuccess).apply();
    }

    void setPrepaidFlow(boolean isPrepaidFlow) {
        mPref.edit().putBoolean(ISFROM_PREPAID, isPrepaidFlow).apply();
    }

    boolean getPrepaidFlow() {
        return mPref.getBoolean(ISFROM_PREPAID, false);
    }

    boolean getJuspayData() {
        return mPref.getBoolean(ISFROM_JUSPAY, false);
    }

    void clearJuspay() {
        // commit() writes synchronously, so the flag is gone before any code that runs next.
        mPref.edit().remove(ISFROM_JUSPAY).commit();
    }

    void clearPrepaidData() {
        mPref.edit().remove(ISFROM_PREPAID).commit();
    }

    void setTrasactionId(String transactionId) {
        mPref.edit().putString(TRANSACTION_ID_OTP, transactionId).apply();
    }

    void setTrasactionIdForPostpaid(String transactionId) {
        mPref.edit().putString(TRANSACTION_ID_OTP_POSTPAID, transactionId).apply();
    }

    public String getTrasactionId() {
        return mPref.getString(TRANSACTION_ID_OTP, null);
    }

    public String getTrasactionIdForPostpaid() {
        return mPref.getString(TRANSACTION_ID_OTP_POSTPAID, null);
    }

    public double getWalletBalance() {
        return mPref.getFloat(WALLET_BALANCE, 0);
    }

    void setServiceUsableBalance(double serviceUsableBalance) {
        mPref.edit().putFloat(SERVICE_USABLE_BALANCE, (float) serviceUsableBalance).apply();
    }

    public double getServiceUsableBalance() {
        return mPref.getFloat(SERVICE_USABLE_BALANCE, 0);
    }

    void setWalletPrefernce(String walletPrefernce) {
        mPref.edit().putString(WALLET_PREFERNCE, walletPrefernce).apply();
    }

    public String  getWalletPrefernce() {
        return mPref.getString(WALLET_PREFERNCE, null);
    }

    void setCashBalance(double cashBalance) {
        mPref.edit().putFloat(CASH_BALANCE, (float) cashBalance).apply();
    }

    double getCashBalance() {
        return mPref.getFloat(CASH_BALANCE, 0);
    }

    void setCashBalanceText(String cashBalanceText) {
        mPref.edit().putString(CASH_BALANCE_TEXT, cashBalanceText).apply();
    }

    String getCashBalanceText() {
        return mPref.getString(CASH_BALANCE_TEXT, null);
    }

    void setVoucherBalance(double voucherBalance) {
        mPref.edit().putFloat(VOUCHER_BALANCE, (float) voucherBalance).apply();
    }

    double getVoucherBalance() {
        return mPref.getFloat(VOUCHER_BALANCE, 0);
    }

    void setVoucherBalanceText(String voucherText) {
        mPref.edit().putString(VOUCHER_BALANCE_TEXT, voucherText).apply();
    }

    String getVoucherBalanceText() {
        return mPref.getString(VOUCHER_BALANCE_TEXT, null);
    }

    void setSiStatus(SiStatusEnum isStatus) {
        // The enum constant's name is stored. A null argument throws NullPointerException on
        // name().
        mPref.edit().putString(SI_STATUS, isStatus.name()).apply();
    }

    SiStatusEnum getSiStatus() {
        String value = mPref.getString(SI_STATUS, null);
        // valueOf throws IllegalArgumentException if the stored name no longer matches any
        // SiStatusEnum constant.
        return value != null ? SiStatusEnum.valueOf(value) : null;
    }

    void setFCMToken(String token) {
        mPref.edit().putString(FCM_TOKEN, token).apply();
    }

    void setAfmJourneyID(HashMap<String, String> journeyID) {
        // The map is stored as a JSON object string and read back by getAfmJourneyID through a
        // TypeToken.
        final String hashData = new Gson().toJson(journeyID);
        mPref.edit().putString(AFM_DATA, hashData).apply();
        mPref.edit().apply();
    }

    public HashMap<String, String> getAfmJourneyID() {
        String data = mPref.getString(AFM_DATA, null);
        if (data != null) {
            Gson gson = new Gson();
            try {
                // The anonymous TypeToken keeps the generic type, so Gson builds a HashMap of
                // String to String. Any parse error is swallowed and gives null.
                return gson.fromJson(data, new TypeToken<HashMap<String, String>>() {
                }.getType());
            }catch (Exception e){
                return null;
            }
        }
        return null;
    }

    String getFCMToken() {
        return mPref.getString(FCM_TOKEN, null);
    }

    void setBeneficiaryList(Beneficiary[] beneficiaryList) {
        mPref.edit().putString(BENEFICIARY_LIST, new Gson().toJson(beneficiaryList, Beneficiary[].class)).apply();
    }

    Beneficiary[] getBeneficiaryList() {
        // Defaults to an empty string, so a missing list and an empty stored string both give
        // null.
        final String beneficiaryData = mPref.getString(BENEFICIARY_LIST, "");
        if (TextUtils.isEmpty(beneficiaryData)) return null;
        try {
            return new Gson().fromJson(beneficiaryData, Beneficiary[].class);
        } catch (JsonSyntaxException jse) {
            return null;
        }
    }

    String getInstallId() {
        // When no id has been saved, the getter returns the literal "not-found" rather than null,
        // so callers must check for that string.
        return mCommonPref.getString(SHARED_PREF_ATTR_KEY, "not-found");
    }

    void saveInstallId(String id) {
        mCommonPref.edit().putString(SHARED_PREF_ATTR_KEY, id).apply();
    }

    void setUpdateCheckTimeStamp(long milis) {
        mPref.edit().putLong(IN_APP_UDPATE_CHECK_TS, milis).apply();
    }

    long getLastUpdateCheckTimeStamp() {
        // Returns 0 when no check has been recorded, so any elapsed-time comparison treats the
        // check as long overdue.
        return mPref.getLong(IN_APP_UDPATE_CHECK_TS, 0);
    }

    void markClevertapProfilePosted() {
        mPref.edit().putBoolean(CLEVERTAP_PROFILE_POSTED, true).apply();
    }

    void setAndroidID(String androidID){
        mPref.edit().putString(ANDROID_ID,androidID).apply();
    }

    String getAndroidID(){
        return mPref.getString(ANDROID_ID,null);
    }

    boolean isClevertapProfilePosted() {
        return mPref.getBoolean(CLEVERTAP_PROFILE_POSTED, false);
    }

    public void clear() {
        // Wipes every key in the session file synchronously, including the interruption counters.
        // The install id in the common file is kept.
        mPref.edit().clear().commit();
    }

    public String getLocalOperatorListVersion() {
        // Returns an empty string, not null, when no version has been saved.
        return mPref.getString(LOCAL_OPERATOR_VERSION, "");
    }

    public void saveLocalListVersion(String version) {
        mPref.edit().putString(LOCAL_OPERATOR_VERSION, version).apply();
    }

    public CreditProtectPayment getCreditPaymentDetail() {
        final String config = mPref.getString(CREDIT_PAYMENT_DETAIL, null);
        if (TextUtils.isEmpty(config)) return null;
        return new Gson().fromJson(config, CreditProtectPayment.class);
    }

    public void setCreditPaymentDetail(CreditProtectPayment creditProtectPayment) {
        if (creditProtectPayment != null) {
            String creditPaymentDetail = new Gson().toJson(creditProtectPayment, CreditProtectPayment.class);
            mPref.edit().putString(CREDIT_PAYMENT_DETAIL, creditPaymentDetail).apply();
        }
    }

    public void setSimBindingStatus(SimBindingData _simBindingData) {
        // A null argument is ignored and the earlier binding data is kept. Use clearSimBindingData
        // to remove it.
        if (_simBindingData != null) {
            String simBindingData = new Gson().toJson(_simBindingData, SimBindingData.class);
            mPref.edit().putString(SIM_BINDING_DATA, simBindingData).apply();
        }
    }

    public SimBindingData getSimBindingStatus() {
        final String config = mPref.getString(SIM_BINDING_DATA, null);
        if (TextUtils.isEmpty(config)) return null;
        return new Gson().fromJson(config, SimBindingData.class);
    }

    public void clearSimBindingData() {
        mPref.edit().remove(SIM_BINDING_DATA).commit();
    }

    public void setAdvertismentId(String id){
        mPref.edit().putString(ADVERTISEMENT_ID,id).apply();
    }

    public String getId(){
        // Never returns null. A missing or empty id comes back as "".
        String id=mPref.getString(ADVERTISEMENT_ID, "");
        return TextUtils.isEmpty(id)?"":id;
    }
}
