/*
 * Keeps one process-wide session object for the payments module, which caches user, balance,
 * token, config and shortcut state in front of two preference stores: one for the session and one
 * for auth. Most getters return the in-memory field. When that field still holds its default
 * (null, 0, false or -1), they read the preference store instead, and setters usually write both.
 * Builder.build(Context) must run first: it creates or reuses the singleton, applies app identity,
 * registers callbacks with the shared client and sets the base URL. The no-argument getInstance()
 * throws until that has happened. Cached user config drives derived results such as the KYC
 * detail, promo tiles, block details, soft-block texts and the removal of recents for disabled
 * services.
 */
package com.lorvinor.olamoneyrest.utils;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;

import androidx.room.Room;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorvinor.customer.auth.AuthManager;
import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.DataConnectivityChangesReceiver;
import com.lorvinor.olamoneyrest.core.activities.PermissionActivity;
import com.lorvinor.olamoneyrest.core.dataextraction.DataUtils;
import com.lorvinor.olamoneyrest.core.endpoints.NetworkClient;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.database.OlaMoneyDB;
import com.lorvinor.olamoneyrest.interfaces.AnalyticsInterface;
import com.lorvinor.olamoneyrest.interfaces.OMAuthManager;
import com.lorvinor.olamoneyrest.interfaces.OlaMoneyActionHandler;
import com.lorvinor.olamoneyrest.models.Beneficiary;
import com.lorvinor.olamoneyrest.models.BlockDetail;
import com.lorvinor.olamoneyrest.models.JuspayAuthDetail;
import com.lorvinor.olamoneyrest.models.KYCDetail;
import com.lorvinor.olamoneyrest.models.OMAttributes;
import com.lorvinor.olamoneyrest.models.PaymentToken;
import com.lorvinor.olamoneyrest.models.PostpaidFlowAttributes;
import com.lorvinor.olamoneyrest.models.PromoTile;
import com.lorvinor.olamoneyrest.models.RecentsEnum;
import com.lorvinor.olamoneyrest.models.RecentsRecord;
import com.lorvinor.olamoneyrest.models.SiStatusEnum;
import com.lorvinor.olamoneyrest.models.SoftBlockConfig;
import com.lorvinor.olamoneyrest.models.SoftBlockUiConfig;
import com.lorvinor.olamoneyrest.models.WebUrlConfig;
import com.lorvinor.olamoneyrest.models.enums.DeviceLockStatus;
import com.lorvinor.olamoneyrest.models.enums.InAppUpdateStatus;
import com.lorvinor.olamoneyrest.models.responses.AccountSummary;
import com.lorvinor.olamoneyrest.models.responses.ConfigResponse;
import com.lorvinor.olamoneyrest.models.responses.CreditProtectPayment;
import com.lorvinor.olamoneyrest.models.responses.CrossSellProduct;
import com.lorvinor.olamoneyrest.models.responses.JuspayStatusResponse;
import com.lorvinor.olamoneyrest.models.responses.RecentsTransactionsResponse;
import com.lorvinor.olamoneyrest.models.responses.SimBindingData;
import com.lorvinor.olamoneyrest.models.responses.UserConfigResponse;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

public class OMSessionInfo {

    /**
     * Attribute key that every tagEvent-family method adds to the event attributes with the value
     * "true".
     */
    private static final String IS_OM_EVENT = "isOmEvent";

    /**
     * Volatile so that the double-checked locking in getInstance(Context) hands other threads a
     * fully constructed instance rather than a partly initialised one.
     */
    private static volatile OMSessionInfo sOMSessionInfo;

    /**
     * Names of the flavours that isStaging counts as staging; filled inside isStaging itself.
     */
    private static final Set<String> flavours = new HashSet<>();

    /**
     * Always the application context (assigned in the constructor), which is why getApplication()
     * can cast it to Application.
     */
    private static Context sContext;

    /**
     * Session preference store: balances, config, shortcut state, tokens for push and similar
     * values. Created in the constructor.
     */
    private static SessionSharedPreference mSharedPref;
    /**
     * Auth preference store holding the access and refresh tokens, their expiry values and the
     * user ids.
     */
    private static AuthSharedPreference mAuthSharedPref;
    private static RecentsHelper sRecentHelper;
    /**
     * Assigned only in onPostDataInitiation, so it is null until Builder.build has completed its
     * callback step.
     */
    NetworkClient mNetworkClient;

    @InAppUpdateStatus
    private int mInAppUpdateStatus;

    private String mFCMToken;

    /**
     * Filled lazily by getmAfmJourneyID. setAfmJourneyID writes only to preferences, so a map that
     * is already loaded here is not refreshed by it.
     */
    private HashMap<String, String> mAfmJourneyID;

    private String mName;
    @SuppressWarnings("unused")
    private static String requestID = "requestID";

    public static boolean isFromBG = false;

    //SIMBindingData
    private SimBindingData simBindingData;

    private String mPhoneNumber;
    private String mTransactionId;

    private String mTransactionIdPostpaid;

    /**
     * Cached balances. Apart from the wallet balance, their getters treat 0 or null as "not loaded
     * yet" and reread preferences, so a real balance of 0 is read from storage on every call.
     */
    private double mWalletBalance;
    private double mCashBalance;
    private double mServiceUsableBalance;
    private String mCashBalanceText;
    private double mVoucherBalance;
    private String mVoucherBalanceText;
    private SiStatusEnum mSiStatusEnum;
    private boolean mPayzappEnabled;
    private boolean mSignedUpInIndia;
    private boolean mNumberVerified;
    private JuspayStatusResponse mPaymentStatus;
    private boolean mOMTransactionDone;
    private List<PaymentToken> mPaymentTokens;
    private AnalyticsInterface mAnalyticsInterface;
    private OMAttributes mOMAttributes;

    private JuspayAuthDetail mJuspayAuthDetail;

    private CrossSellProduct mCreditProtectDetail;
    private CreditProtectPayment mcreditProtectPayment;

    private FirebaseAnalytics mFirebaseAnalytics;
    private UserConfigResponse mUserConfigDetail;


    private RequestManager mImageLoader;

    private String mAppName;
    private String mVersionName;
    private int mVersionCode;
    private int mLauncherIconRes;
    private String mAndroidID;
    private boolean isFromDeeplink = false;
    private boolean mIsRefreshedCalled;
    private boolean mIsShortcutPinnedOrDismissed;
    private boolean mIsShortcutUpgraded;
    /**
     * -1 means "not yet read from preferences". After the first read it holds the stored count.
     */
    private int mShortcutDismissCount = -1;
    private int mShortcutCloseCount = -1;
    private boolean mIsClevertapProfilePosted;
    private boolean mNewAppEnabled;
    private OlaMoneyDB mOlaMoneyDB;


    private AccountSummary mAccountSummary;

    private Uri mDeeplinkData;   //for handling deep link

    private String mInstallId;
    private String mAdvertisingId;
    private String mImei;
    private String mAccessToken;
    private long mAccessTokenExpiryDate;
    private long mAccessTokenExpiryFromNow;
    private long mAccessTokenExpiryFromServer;
    private String mRefreshToken;
    private String mUserId;
    private String mEncryptedUserId;
    private String mExternalUserId;
    private String mSecondaryEncUserId;
    private String mBaseUrl;
    private LocationManager mLocationManager;
    private boolean mIsDebuggable;
    private BroadcastReceiver mDataConnReceiver;
    private ConfigResponse mAppConfigResponse;
    /**
     * Starts as UNKNOWN until something sets a known lock state.
     */
    private DeviceLockStatus mDeviceLockStatus = DeviceLockStatus.UNKNOWN;

    private long mLastUpdateCheckTs;

    private OMAuthManager omAuthManager;


    private Beneficiary[] mBeneficiaries;


    /**
     * Number of this module's activities currently in the stack. The step from 0 to 1 tags a
     * session-start event.
     */
    private int mOMActivityCountInStack;

    /**
     * Shared client, assigned in the constructor and told about this instance. Auth,
     * action-handler and logout calls all go through it.
     */
    private static OlaClient sOlaClient;

    /**
     * Runs once, from getInstance(Context). A null context throws IllegalArgumentException before
     * any static state is touched. After that it stores the application context, links the client
     * back to this instance, creates both preference stores and the recents helper, and starts the
     * advertising-id lookup.
     */
    private OMSessionInfo(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context passed was null");
        }
        sContext = context.getApplicationContext();
        sOlaClient = OlaClient.getInstance(context);
        sOlaClient.setSessionInfo(this);
        mSharedPref = new SessionSharedPreference(context);
        mAuthSharedPref = new AuthSharedPreference(context);
        sRecentHelper = new RecentsHelper(context);
        // The lookup runs on its own thread, so the advertising id may not be in preferences yet
        // when getAdvertisingId is first called.
        loadAdvertisingId(context);
        mLocationManager = (LocationManager) sContext.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Double-checked locking. The outer check skips the lock once the instance exists, and the
     * inner check stops two racing threads from both constructing one. Once created, the context
     * argument of later calls is ignored.
     */
    private static OMSessionInfo getInstance(Context context) {
        if (sOMSessionInfo == null) {
            synchronized (OMSessionInfo.class) {
                if (sOMSessionInfo == null) {
                    sOMSessionInfo = new OMSessionInfo(context);
                }
            }
        }
        return sOMSessionInfo;
    }

    /**
     * Throws NullPointerException until Builder.build has created the singleton, so any code that
     * calls this must run after build.
     */
    public static OMSessionInfo getInstance() {
        if (sOMSessionInfo != null) {
            return sOMSessionInfo;
        }
        throw new NullPointerException("Session info is null");
    }

    /**
     * Builds the Room database lazily on first use with the application context.
     * fallbackToDestructiveMigration means a schema version change with no migration drops and
     * recreates the tables, which loses their stored rows.
     */
    public OlaMoneyDB getDatabaseInstance() {
        if (mOlaMoneyDB == null) {
            mOlaMoneyDB = Room.databaseBuilder(getApplication().getApplicationContext(),
                    OlaMoneyDB.class, "OlaMoneyDatabase")
                    .fallbackToDestructiveMigration()
                    .build();
        }
        return mOlaMoneyDB;
    }


    /**
     * Writes the field and the preference copy. getSimBindingData reads only the preference copy,
     * so the binding data survives a process restart.
     */
    public void setSimBindingStatus(SimBindingData simBindingData) {
        this.simBindingData = simBindingData;
        mSharedPref.setSimBindingStatus(simBindingData);
    }

    public SimBindingData getSimBindingData() {
        return mSharedPref.getSimBindingStatus();
    }

    /**
     * Clears the preference copy, which is the one getSimBindingData reads.
     */
    public void clearSimBindingData() {
        mSharedPref.clearSimBindingData();
    }

    /**
     * Called by build only after the callbacks are registered. It links the client to this
     * instance again and takes the NetworkClient singleton.
     */
    void onPostDataInitiation() {
        sOlaClient.setSessionInfo(this);
        mNetworkClient = NetworkClient.Companion.getInstance();
    }

    public Application getApplication() {
        return (Application) sContext;
    }

    /**
     * Returns true only for "debug" and "qa". Any other flavour, such as "release", or null gives
     * false, because HashSet.contains(null) is false when no null was added.
     */
    private static boolean isStaging(final String flavour) {
        flavours.add("debug");
        flavours.add("qa");
        return flavours.contains(flavour);
    }

    public void setDebuggable(Boolean isDebuggable) {
        mIsDebuggable = isDebuggable;
    }

    public boolean isDebuggable() {
        return mIsDebuggable;
    }

    /**
     * For the host app named "CabsAPP", this disables the PermissionActivity component so it can
     * no longer be launched. DONT_KILL_APP keeps the running process alive while the change is
     * applied.
     */
    private void setAppName(String appName) {
        mAppName = appName;
        if ("CabsAPP".equals(appName)) {
            String activity = PermissionActivity.class.getCanonicalName();
            // getCanonicalName can return null, so the relative class name acts as a fallback;
            // ComponentName resolves a leading dot against the package name.
            if (TextUtils.isEmpty(activity)) {
                activity = ".core.activities.PermissionActivity";
            }
            ComponentName c = new ComponentName(sContext.getPackageName(), activity);
            sContext.getPackageManager().setComponentEnabledSetting(
                    c, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        }
    }

    public String getAppName() {
        return mAppName;
    }

    public boolean isThisCabsApp() {
        return "CabsAPP".equals(mAppName);
    }

    private void setAppVersionName(String versionName) {
        mVersionName = versionName;
    }

    public String getAppVersionName() {
        return mVersionName;
    }

    private void setAppVersionCode(int versionCode) {
        mVersionCode = versionCode;
    }

    private void setDeviceID(String AndroidID) {
        mAndroidID = AndroidID;

    }

    public int getAppVersionCode() {
        return mVersionCode;
    }


    /**
     * Returns a single space instead of null when no id is set, so callers always get a non-null
     * string.
     */
    public String getAndroidId() {
        if (mAndroidID != null) {
            return mAndroidID;
        } else {
            return " ";
        }
    }

    public String getIPAddress() {

        WifiManager wm = (WifiManager) sContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
    }

    /**
     * Returns "longitude,latitude", longitude first. For example, latitude 12.9 and longitude 77.6
     * give "77.6,12.9". It returns an empty string when coarse location permission is missing,
     * there is no location manager, there is no last known fix, or a SecurityException is thrown.
     */
    public String getLocation() {
        String location = "";
        try {
            if (PermissionUtil.isPermissionGranted(sContext, Manifest.permission.ACCESS_COARSE_LOCATION)) {

                if (mLocationManager != null) {
                    Location l = PermissionUtil.getLastKnownLocation(sContext, mLocationManager);
                    if (l != null) {
                        location = "" + l.getLongitude() + "," + l.getLatitude();
                    }
                }
            }
        } catch (SecurityException e) {
            // Do nothing
        }
        return location;
    }

    /**
     * Reports the platform and API level, for example "Android:33" on API 33.
     */
    public String getDeviceType() {
        return "Android:" + Build.VERSION.SDK_INT;
    }

    private void setLauncherIconRes(int launcherIconRes) {
        mLauncherIconRes = launcherIconRes;
    }

    public int getLauncherIconRes() {
        return mLauncherIconRes;
    }

    public void setNewAppEnabled(boolean newAppEnabled) {
        mNewAppEnabled = newAppEnabled;
    }

    public boolean isNewAppEnabled() {
        return mNewAppEnabled;
    }


    /**
     * The auth manager, the OM auth manager and the action handler are registered with the shared
     * client. The analytics callback stays on this instance, where the tagEvent methods use it.
     */
    private void setCallbacks(AuthManager authManager, OlaMoneyActionHandler actionHandler, AnalyticsInterface iAnalytics,
                              OMAuthManager mOmAuthManager) {
        sOlaClient.registerAuthManager(authManager);
        sOlaClient.registerOMAuthManager(mOmAuthManager);
        sOlaClient.registerActionHandler(actionHandler);
        mAnalyticsInterface = iAnalytics;
        omAuthManager = mOmAuthManager;
    }

    private void setBaseUrl(String baseUrl) {
        mBaseUrl = baseUrl;
    }

    public String getBaseUrl() {
        return mBaseUrl;
    }

    /**
     * For CabsAPP, the install id is a random UUID kept in session preferences. "not-found" is the
     * value the store returns when nothing is saved, so the first run generates and saves an id
     * and later runs reuse it. Other apps take the id from InstallationUtils, and any exception
     * there leaves mInstallId null.
     */
    private void loadInstallId() {
        if (isThisCabsApp()) {
            String installationId = mSharedPref.getInstallId();
            if (installationId.equals("not-found")) {
                mInstallId = UUID.randomUUID().toString();
                mSharedPref.saveInstallId(mInstallId);
            } else {
                mInstallId = installationId;
            }
        } else {
            try {
                mInstallId = InstallationUtils.id(sContext);
            } catch (Exception e) {
                // ignored
            }
        }
    }


    /**
     * The Play services advertising-id call blocks, so it runs on a new thread. Its result goes
     * only to session preferences, where getAdvertisingId picks it up. Every exception, checked or
     * runtime, goes to handleException.
     */
    private void loadAdvertisingId(final Context context) {
        Thread advIdThread = new Thread(() -> {
            try {

                AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);

                mSharedPref.setAdvertismentId(adInfo.getId());
                Log.d("setmethod", adInfo.getId());


            } catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
                handleException(e);
            } catch (Exception e) {
                handleException(e);
            }

 
        });

        advIdThread.start();
    }

    /**
     * Logs the message only in debuggable builds; otherwise the exception is dropped without a
     * trace.
     */
    private void handleException(Exception e) {
        if (isDebuggable()) {
            if (e != null && e.getMessage() != null) {
                Log.d("epk", e.getMessage());
            } else {
                Log.d("epk", "Exception is null");
            }
        }
    }

    /**
     * On API 26 and above this uses getImei, and on older levels getDeviceId. Both throw
     * SecurityException without the phone-state permission, and that exception is caught here.
     * When no value is available, the method returns the literal text "IMEI not available".
     */
    private String getImeiNumber(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                String imei = telephonyManager.getImei();
                if (imei != null && !imei.isEmpty()) {
                    Log.d("IMEI", imei);
                    return imei;
                }
            } catch (SecurityException e) {
                // Handle the security exception
                e.printStackTrace();
            }

        } else {
            try {
                String imei = telephonyManager.getDeviceId();
                if (imei != null && !imei.isEmpty()) {
                    Log.d("IMEI", imei);
                    return imei;
                }
            } catch (SecurityException e) {
                // Handle the security exception
                e.printStackTrace();
            }


        }

        return "IMEI not available";
    }


    /**
     * Registers at most one connectivity receiver. A second call while one is held does nothing.
     * The receiver is seeded with the current connectivity state so it can tell real changes from
     * the initial broadcast.
     */
    public void registerReceiver(Context context) {
        if (mDataConnReceiver == null) {
            mDataConnReceiver = new DataConnectivityChangesReceiver(Utils.hasDataConnectivity(context));
            context.registerReceiver(mDataConnReceiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    /**
     * Unregisters the auth manager and action handler from the client and drops the analytics
     * callback, so every tagEvent call does nothing until build registers callbacks again. The
     * null check means the receiver is unregistered only if registerReceiver actually created one.
     */
    public void deinit() {
        sOlaClient.unregisterAuthManager();
        sOlaClient.unregisterActionHandler();
        mAnalyticsInterface = null;
        omAuthManager = null;
        if (mDataConnReceiver != null) {
            sContext.unregisterReceiver(mDataConnReceiver);
        }
        mDataConnReceiver = null;
    }

    /**
     * Sends the event with the immediate flag false. For CabsAPP it also passes the client's
     * connect URL; other apps use the three-argument form.
     */
    public void tagEvent(String eventName) {
        if (mAnalyticsInterface != null) {
            Map<String, String> attributes = new HashMap<>();
            attributes.put(IS_OM_EVENT, "true");
            if (isThisCabsApp()) {
                mAnalyticsInterface.tagEvent(eventName, attributes, false, sOlaClient.getConnectUrl());
            } else {
                mAnalyticsInterface.tagEvent(eventName, attributes, false);
            }
        }
    }

    /**
     * Adds the isOmEvent key to the caller's own map, so the map must be non-null and mutable
     * whenever an analytics callback is set. An immutable map throws
     * UnsupportedOperationException.
     */
    public void tagEvent(String eventName, Map<String, String> attributes) {
        if (mAnalyticsInterface != null) {
            attributes.put(IS_OM_EVENT, "true");
            if (isThisCabsApp()) {
                mAnalyticsInterface.tagEvent(eventName, attributes, false, sOlaClient.getConnectUrl());
            } else {
                mAnalyticsInterface.tagEvent(eventName, attributes, false);
            }
        }
    }

    /**
     * Same routing as tagEvent, but with the immediate flag true.
     */
    public void tagEventImmediate(String eventName) {
        if (mAnalyticsInterface != null) {
            Map<String, String> attributes = new HashMap<>();
            attributes.put(IS_OM_EVENT, "true");
            if (isThisCabsApp()) {
                mAnalyticsInterface.tagEvent(eventName, attributes, true, sOlaClient.getConnectUrl());
            } else {
                mAnalyticsInterface.tagEvent(eventName, attributes, true);
            }
        }
    }

    public void tagEventImmediate(String eventName, Map<String, String> attributes) {
        if (mAnalyticsInterface != null) {
            attributes.put(IS_OM_EVENT, "true");
            if (isThisCabsApp()) {
                mAnalyticsInterface.tagEvent(eventName, attributes, true, sOlaClient.getConnectUrl());
            } else {
                mAnalyticsInterface.tagEvent(eventName, attributes, true);
            }
        }
    }

    /**
     * Always passes the client's public connect URL, whatever the host app, unlike the other
     * immediate variants, which use the connect URL only for CabsAPP.
     */
    public void tagEventImmediateNoAuth(String eventName) {
        if (mAnalyticsInterface != null) {
            Map<String, String> attributes = new HashMap<>();
            attributes.put(IS_OM_EVENT, "true");
            mAnalyticsInterface.tagEvent(eventName, attributes, true, sOlaClient.getConnectPublicUrl());
        }
    }

    public void tagEventImmediateNoAuth(String eventName, Map<String, String> attributes) {
        if (mAnalyticsInterface != null) {
            attributes.put(IS_OM_EVENT, "true");
            mAnalyticsInterface.tagEvent(eventName, attributes, true, sOlaClient.getConnectPublicUrl());
        }
    }

    /**
     * Removes X-SESSION-ID from the caller's bundle before logging. Firebase is only set up when
     * isThisCabsApp() returned false during build(); otherwise the event is dropped.
     */
    public void tagFirebaseEvent(String eventName, Bundle bundle) {
        if (bundle != null) {
            bundle.remove("X-SESSION-ID");
        }
        if (mFirebaseAnalytics != null) {
            mFirebaseAnalytics.logEvent(eventName, bundle);
        }
    }

    /**
     * When the field is empty, it takes the phone number from the client's session info. A null
     * result becomes "", so this never returns null and keeps asking the client while the value is
     * empty.
     */
    public String getPhoneNumber() {
        if (TextUtils.isEmpty(mPhoneNumber)) {
            Object sessionPhoneNumber = sOlaClient.getSessionInfo(6);
            if (sessionPhoneNumber != null) {
                mPhoneNumber = String.valueOf(sessionPhoneNumber);
            }
        }
        if (mPhoneNumber == null) {
            mPhoneNumber = "";
        }
        return mPhoneNumber;
    }

    /**
     * Same lazy fill as getPhoneNumber, but with no empty-string fallback, so this can return
     * null.
     */
    public String getName() {
        if (TextUtils.isEmpty(mName)) {
            Object sessionName = sOlaClient.getSessionInfo(5);
            if (sessionName != null) {
                mName = String.valueOf(sessionName);
            }
        }
        return mName;
    }

    /**
     * A non-null link is also tagged at once through the public-URL path, with its full URI string
     * under "deeplink". The double-brace map is an anonymous HashMap subclass, and
     * tagEventImmediateNoAuth adds isOmEvent to it.
     */
    public void setOlaMoneyDeepLinkData(Uri deeplinkData) {
        mDeeplinkData = deeplinkData;
        if (deeplinkData != null) {
            tagEventImmediateNoAuth("deeplink_received", new HashMap<String, String>() {
                {
                    put("deeplink", deeplinkData.toString());
                }
            });
        }
    }

    public void setDeeplinkPath(Boolean fromDeepLink) {
        isFromDeeplink = fromDeepLink;
    }

    public boolean getIfDeeplinkPresent() {
        return isFromDeeplink;
    }


    public Uri getOlaMoneyDeepLinkData() {
        return mDeeplinkData;
    }

    /**
     * The argument must be non-null, because its plus-user flag is read and persisted before any
     * null check. The later check guards only the nested credit field, which is saved as the
     * postpaid status.
     */
    public void setAccountSummary(AccountSummary accountSummary) {
        mAccountSummary = accountSummary;
        mSharedPref.setPostPaidPlusUser(accountSummary.isPPplusUser);

        if (mAccountSummary != null && mAccountSummary.userAttributes != null &&
                mAccountSummary.userAttributes.credit != null) {
            mSharedPref.setPostPaidUser(mAccountSummary.userAttributes.credit);
        }

    }

    /**
     * Prefers the in-memory summary and falls back to the persisted flag, for example after a
     * process restart before a new summary arrives.
     */
    public boolean isPostPaidPlusUser() {
        if (mAccountSummary != null) {
            return mAccountSummary.isPPplusUser;
        } else {
            return mSharedPref.isPostPaidPlusUser();
        }

    }

    /**
     * True only when the stored credit status equals "accepted", ignoring case. For example,
     * "ACCEPTED" gives true, while "pending" or a missing value gives false.
     */
    public boolean isPostPaidUser() {

        return mSharedPref.isPostPaidUser() != null && (mSharedPref.isPostPaidUser().equalsIgnoreCase("accepted"));
    }


    /**
     * Reads only the in-memory summary, with no preference fallback, and throws a checked
     * Exception when no summary has been set in this process.
     */
    public String getKycDone() throws Exception {

        if (mAccountSummary != null) {
            return mAccountSummary.kycDone;
        } else {
            throw new Exception("mAccountSummary not initialized");
        }

    }

    /**
     * getWalletBalance always rereads preferences, so the value written here is what callers see
     * even after a restart.
     */
    public void setOlaWalletBalance(double newWalletBalance) {
        mWalletBalance = newWalletBalance;
        mSharedPref.setWalletBalance(newWalletBalance);
    }

    public void setTransactionId(String trasactionId) {
        mTransactionId = trasactionId;
        mSharedPref.setTrasactionId(trasactionId);

    }

    public void setTransactionIdForPostpaid(String trasactionId) {
        mTransactionIdPostpaid = trasactionId;
        mSharedPref.setTrasactionIdForPostpaid(trasactionId);

    }

    /**
     * Always rereads preferences and overwrites the field, so the field only mirrors the last
     * read.
     */
    public String getTransactionIdForPostpaid() {
        mTransactionIdPostpaid = mSharedPref.getTrasactionIdForPostpaid();
        return mTransactionIdPostpaid;
    }


    public String getTransactionId() {
        mTransactionId = mSharedPref.getTrasactionId();
        return mTransactionId;
    }


    /**
     * Unlike the other balances, the wallet balance is reread on every call rather than only when
     * the field is 0.
     */
    public double getWalletBalance() {
        mWalletBalance = mSharedPref.getWalletBalance();
        return mWalletBalance;
    }

    public void setCashBalance(double cashBalance) {
        mCashBalance = cashBalance;
        mSharedPref.setCashBalance(cashBalance);
    }

    /**
     * 0 counts as unloaded. After clearSharedPreferences both the field and the store are cleared,
     * so this returns whatever the cleared store reports.
     */
    public double getCashBalance() {
        if (mCashBalance == 0) {
            mCashBalance = mSharedPref.getCashBalance();
        }
        return mCashBalance;
    }

    public void setCashBalanceText(String cashBalanceText) {
        mCashBalanceText = cashBalanceText;
        mSharedPref.setCashBalanceText(cashBalanceText);
    }

    public String getCashBalanceText() {
        if (mCashBalanceText == null) {
            mCashBalanceText = mSharedPref.getCashBalanceText();
        }
        return mCashBalanceText;
    }

    public void setVoucherBalance(double voucherBalance) {
        mVoucherBalance = voucherBalance;
        mSharedPref.setVoucherBalance(voucherBalance);
    }

    public double getVoucherBalance() {
        if (mVoucherBalance == 0) {
            mVoucherBalance = mSharedPref.getVoucherBalance();
        }
        return mVoucherBalance;
    }

    public void setVoucherBalanceText(String voucherBalanceText) {
        mVoucherBalanceText = voucherBalanceText;
        mSharedPref.setVoucherBalanceText(voucherBalanceText);
    }

    public String getVoucherBalanceText() {
        if (mVoucherBalanceText == null) {
            mVoucherBalanceText = mSharedPref.getVoucherBalanceText();
        }
        return mVoucherBalanceText;
    }

    public void setServiceUsableBalance(double serviceUsableBalance) {
        mServiceUsableBalance = serviceUsableBalance;
        mSharedPref.setServiceUsableBalance(serviceUsableBalance);
    }

    public double getServiceUsableBalance() {
        if (mServiceUsableBalance == 0) {
            mServiceUsableBalance = mSharedPref.getServiceUsableBalance();
        }
        return mServiceUsableBalance;
    }

    public void setWalletPreference(String pref) {
        mSharedPref.setWalletPrefernce(pref);
    }

    public String getWalletPrefernce() {
        mSharedPref.getWalletPrefernce();
        return mSharedPref.getWalletPrefernce();
    }

    public void setSiStatus(SiStatusEnum status) {
        mSiStatusEnum = status;
        mSharedPref.setSiStatus(status);
    }

    /**
     * Loads from preferences once, then keeps the cached status until setSiStatus or
     * clearSharedPreferences changes it.
     */
    public SiStatusEnum getSiStatus() {
        if (mSiStatusEnum == null) {
            mSiStatusEnum = mSharedPref.getSiStatus();
        }
        return mSiStatusEnum;
    }

    public void setPayzappEnabled(boolean enabled) {
        mPayzappEnabled = enabled;
    }

    public boolean isPayzappEnabled() {
        return mPayzappEnabled;
    }

    public boolean isOMTransactionDone() {
        return mOMTransactionDone;
    }

    public void setOMTransactionDone(boolean done) {
        mOMTransactionDone = done;
    }

    public void savePaymentTokens(List<PaymentToken> tokens) {
        mPaymentTokens = tokens;
    }

    public List<PaymentToken> getPaymentTokens() {
        return mPaymentTokens;
    }

    /**
     * false counts as unknown, so the client is asked again until the answer is true.
     * Boolean.valueOf(String) gives true only for "true" in any case; for example "yes" gives
     * false. Once true, the value stays cached until clearSharedPreferences.
     */
    public boolean isSignedUpFromIndia() {
        if (!mSignedUpInIndia) {
            Object signupIndia = sOlaClient.getSessionInfo(4);
            if (signupIndia != null) {
                mSignedUpInIndia = Boolean.valueOf(String.valueOf(signupIndia));
            }
        }
        return mSignedUpInIndia;
    }

    /**
     * Same lazy rule as isSignedUpFromIndia: only a client value that reads as "true" is cached,
     * and anything else is asked again on the next call.
     */
    public boolean isNumberVerified() {
        if (!mNumberVerified) {
            Object numberVerified = sOlaClient.getSessionInfo(7);
            if (numberVerified != null) {
                mNumberVerified = Boolean.valueOf(String.valueOf(numberVerified));
            }
        }
        return mNumberVerified;
    }

    /**
     * When attributes already exist and the update has no segment type, six credit fields are
     * merged into the existing object and its other fields are kept. In every other case the new
     * object replaces the old one. A null argument with existing attributes throws
     * NullPointerException on the segmentType read.
     */
    public void setOmAttributes(OMAttributes attributes) {
        if (mOMAttributes != null && attributes.segmentType == null) {
            // no segment type: only the credit fields are updated
            mOMAttributes.credit = attributes.credit;
            mOMAttributes.startDate = attributes.startDate;
            mOMAttributes.creditLimit = attributes.creditLimit;
            mOMAttributes.outBalance = attributes.outBalance;
            mOMAttributes.billingCycle = attributes.billingCycle;
            mOMAttributes.cardShow = attributes.cardShow;
        } else {
            mOMAttributes = attributes;
        }
    }

    public OMAttributes getOmAttributes() {
        return mOMAttributes;
    }

    /**
     * The recents helper is given the application context.
     */
    public List<RecentsRecord> getRecentsList(RecentsEnum recentsEnum, boolean isPayzappMigration) {
        return sRecentHelper.getRecents(sContext, recentsEnum, isPayzappMigration);
    }

    public void clearOldRecentsIfExists() {
        sRecentHelper.clearOldDataIfExists();
    }

    /**
     * Passes the disabled services so the helper can leave them out. The list is null when no user
     * config is in memory.
     */
    public void saveRecents(RecentsTransactionsResponse response) {
        sRecentHelper.saveRecentsAndPostSuccess(sContext, response, getDisabledServiceRecents());
    }

    public void removeRecents(RecentsEnum... disabledServices) {
        sRecentHelper.removeRecents(disabledServices);
    }

    public boolean getRecentShownPreference(RecentsEnum recentsEnum) {
        return sRecentHelper.getRecentsShownPreference(recentsEnum);
    }

    public String getRecentImageBasePath() {
        return sRecentHelper.getRecentImageBasePath();
    }

    /**
     * Reads mUserConfigDetail directly, without loading from preferences, so it returns null until
     * config has been set or loaded by another getter. It starts from the all_service array,
     * removes each enabled name, then maps the rest to RecentsEnum and skips names with no
     * mapping. For example, all [A,B,C] with enabled [A,C] gives [B]. When every service is
     * enabled, the result is null.
     */
    public List<RecentsEnum> getDisabledServiceRecents() {
        if (mUserConfigDetail == null) {
            return null;
        }
        ArrayList<String> servicesAsStringList = new ArrayList<>(Arrays.asList(sContext.getResources().getStringArray(R.array.all_service)));
        if (mUserConfigDetail != null && mUserConfigDetail.enabledServices != null) {
            for (int i = 0; i < mUserConfigDetail.enabledServices.size(); i++) {
                servicesAsStringList.remove(mUserConfigDetail.enabledServices.get(i));
            }
        }
        List<RecentsEnum> disabledServices = null;
        if (!servicesAsStringList.isEmpty()) {
            disabledServices = new ArrayList<>();
            for (String aService : servicesAsStringList) {
                RecentsEnum recentsEnum = RecentsEnum.getRecentsEnumForService(aService);
                if (recentsEnum != null) {
                    disabledServices.add(recentsEnum);
                }
            }
        }
        return disabledServices;
    }

    /**
     * Run by setConfigDetail after new config is stored, so recents for services that config no
     * longer enables are dropped at once.
     */
    private void removeDisabledServiceRecents() {
        List<RecentsEnum> disabledServices = getDisabledServiceRecents();
        if (disabledServices != null && !disabledServices.isEmpty()) {
            sRecentHelper.removeRecents(disabledServices.toArray(new RecentsEnum[0]));
        }
    }


    public boolean isRefreshedCalled() {
        return mIsRefreshedCalled;
    }

    /**
     * One-way flag. Nothing in this class sets it back to false, not even clearSharedPreferences.
     */
    public void refreshCompleted() {
        this.mIsRefreshedCalled = true;
    }

    public void setFCMToken(String token) {
        mFCMToken = token;
        mSharedPref.setFCMToken(token);
    }

    public void setAfmJourneyID(HashMap<String, String> journeyID) {

        mSharedPref.setAfmJourneyID(journeyID);
    }

    /**
     * Always rereads preferences and overwrites the field.
     */
    public String getFCMToken() {
        mFCMToken = mSharedPref.getFCMToken();
        return mFCMToken;
    }


    public HashMap<String, String> getmAfmJourneyID() {
        if (mAfmJourneyID == null) {
            mAfmJourneyID = mSharedPref.getAfmJourneyID();
        }

        return mAfmJourneyID;
    }

    public String getInstallId() {
        return mInstallId;
    }

    /**
     * Reloads from preferences when the field is an empty string, or when it is null and
     * preferences hold a value. This picks up the id saved later by the background lookup, while a
     * value from setAdvertisingId takes precedence once set.
     */
    public String getAdvertisingId() {
        Log.d("advert", "firstcall");
        if ((mAdvertisingId != null && mAdvertisingId.equals("")) || (mAdvertisingId == null && mSharedPref.getId() != null)) {
            mAdvertisingId = mSharedPref.getId();
        }
        return mAdvertisingId;
    }

    public String getmImeiNumber() {
        if (mImei != null) {
            return mImei;
        } else {
            return "";
        }
    }

    /**
     * Returns the result of the auth preference write. Whether this is the CabsAPP host is passed
     * through, and getAccessToken passes the same flag when reading it back.
     */
    public boolean setAccessToken(String accessToken) {
        mAccessToken = accessToken;
        return mAuthSharedPref.setAccessToken(isThisCabsApp(), accessToken);
    }

    public void setRequestID(String requestID) {
        mAccessToken = "accessToken";
    }

    /**
     * Always rereads auth preferences with the same host-app flag used by setAccessToken, so the
     * field only mirrors the last read.
     */
    public String getAccessToken() {
        mAccessToken = mAuthSharedPref.getAccessToken(isThisCabsApp());
        return mAccessToken;
    }


    /**
     * Stores the flag in auth preferences only. getAppStatus reads it back from there on every
     * call.
     */
    public void setAppStatus(Boolean value) {

        Log.e("getIntent_status_Set", value + "");
        mAuthSharedPref.setBGData(value);
    }

    public Boolean getAppStatus() {

        Log.e("getIntent_status_get", mAuthSharedPref.getBGData() + "");
        return mAuthSharedPref.getBGData();
    }

    public void setAccessTokenExpiryDate(long expiryDateStamp) {
        mAccessTokenExpiryDate = expiryDateStamp;
        mAuthSharedPref.setAccessTokenExpiryDate(expiryDateStamp);
    }

    /**
     * 0 counts as unloaded, so a stored expiry is read once and then cached. The two expiry-length
     * getters below follow the same rule.
     */
    public long getAccessTokenExpiryDate() {
        if (mAccessTokenExpiryDate == 0) {
            mAccessTokenExpiryDate = mAuthSharedPref.getAccessTokenExpiryDate();
        }
        return mAccessTokenExpiryDate;
    }

    public void setAccessTokenExpiryFromNow(long expiresIn) {
        mAccessTokenExpiryFromNow = expiresIn;
        mAuthSharedPref.setAccessTokenFromNow(expiresIn);
    }

    public long getAccessTokenExpiryFromNow() {
        if (mAccessTokenExpiryFromNow == 0) {
            mAccessTokenExpiryFromNow = mAuthSharedPref.getAccessTokenFromNow();
        }
        return mAccessTokenExpiryFromNow;
    }

    public void setAccessTokenExpiryFromServer(long expiresIn) {
        mAccessTokenExpiryFromServer = expiresIn;
        mAuthSharedPref.setAccessTokenFromServer(expiresIn);
    }

    public long getAccessTokenExpiryFromServer() {
        if (mAccessTokenExpiryFromServer == 0) {
            mAccessTokenExpiryFromServer = mAuthSharedPref.getAccessTokenFromServer();
        }
        return mAccessTokenExpiryFromServer;
    }

    public void setRefreshToken(String refreshToken) {
        mRefreshToken = refreshToken;
        // A login stores a new session: the refused calls of the one before no longer count.
        OlaClient.setRefreshCount(0);
        mAuthSharedPref.setRefreshToken(refreshToken);
    }

    /**
     * Lazy load from auth preferences; null stays null when nothing is stored.
     */
    public String getRefreshToken() {
        if (mRefreshToken == null) {
            mRefreshToken = mAuthSharedPref.getRefreshToken();
        }
        return mRefreshToken;
    }

    private void setUserId(String userId) {
        mUserId = userId;
    }

    public String getUserId() {
        return mUserId;
    }

    /**
     * A null id is ignored. Otherwise the encrypted id is stored in memory and in auth
     * preferences, and the clear user id is derived from it so getUserId stays in step.
     */
    public void setEncryptedUserId(String userId) {
        if (userId != null) {
            mEncryptedUserId = userId;
            mAuthSharedPref.setEncryptedUserId(userId);
            setUserId(OlaMoneyHelper.getClearUserId(userId));
        }
    }

    public void setExternalUserId(String externalUserId) {
        if (externalUserId != null) {
            mExternalUserId = externalUserId;
            mAuthSharedPref.setExternalUserId(externalUserId);
        }
    }

    /**
     * Lazy load from auth preferences when the field is null.
     */
    public String getExternalUserId() {
        if (mExternalUserId == null) {
            mExternalUserId = mAuthSharedPref.getExternalUserid();
        }
        return mExternalUserId;
    }

    /**
     * Loading from preferences also derives the clear user id. getUserId does no loading itself,
     * so it returns null until setEncryptedUserId or this method has run in the process.
     */
    public String getEncryptedUserId() {
        if (mEncryptedUserId == null) {
            mEncryptedUserId = mAuthSharedPref.getEncryptedUserId();
            setUserId(OlaMoneyHelper.getClearUserId(mEncryptedUserId));
        }
        return mEncryptedUserId;
    }

    public void setSecondaryEncUserId(String secondaryId) {
        mSecondaryEncUserId = secondaryId;
        mAuthSharedPref.setSecondaryEncUserId(secondaryId);
    }

    public String getSecondaryEncUserId() {
        if (mSecondaryEncUserId == null) {
            mSecondaryEncUserId = mAuthSharedPref.getSecondaryEncUserId();
        }
        return mSecondaryEncUserId;
    }


    /**
     * Persists first, then caches. getBeneficiaryList falls back to preferences when the cache is
     * empty.
     */
    void setBeneficiaryList(Beneficiary[] beneficiaries) {
        mSharedPref.setBeneficiaryList(beneficiaries);
        mBeneficiaries = beneficiaries;
    }

    Beneficiary[] getBeneficiaryList() {
        if (mBeneficiaries == null) {
            mBeneficiaries = mSharedPref.getBeneficiaryList();
        }
        return mBeneficiaries;
    }

    public void setAppConfigResponse(ConfigResponse response) {
        mAppConfigResponse = response;
        mSharedPref.setAppConfigResponse(response);
    }

    /**
     * Lazy load used by the app-config getters below. If nothing is stored, the field stays null
     * and the getters return their defaults.
     */
    private void initializeAppConfig() {
        if (mAppConfigResponse == null) {
            mAppConfigResponse = mSharedPref.getAppConfig();
        }
    }

    /**
     * Returns null when there is no app config in memory or in preferences.
     */
    public String getBBPSImagePath() {
        initializeAppConfig();
        if (mAppConfigResponse != null) {
            return mAppConfigResponse.bbpsImagePath;
        } else {
            return null;
        }
    }

    public String getLocalOperatorListVersion() {
        return mSharedPref.getLocalOperatorListVersion();
    }

    /**
     * Saves the operator list version from user config, or "" when none is known, as the local
     * version.
     */
    public void saveLocalListVersion() {
        mSharedPref.saveLocalListVersion(getLatestOperatorVersion());
    }

    public String getBBPSComplaintListVersion() {
        initializeAppConfig();
        if (mAppConfigResponse != null) {
            return mAppConfigResponse.bbpsComplaintListVersion;
        } else {
            return null;
        }
    }

    /**
     * Returns 0 when there is no app config.
     */
    public int getMillisForComplaintRegistration() {
        initializeAppConfig();
        if (mAppConfigResponse != null) {
            return mAppConfigResponse.millisForComplaintRegistration;
        } else {
            return 0;
        }
    }


    /**
     * Null config is ignored. Promo tiles are trimmed to the first three before the config is
     * persisted, so the stored and cached copies both hold at most three. For example, five tiles
     * lose indices 3 and 4. The new config is then cached, and recents for services it does not
     * enable are removed.
     */
    public void setConfigDetail(UserConfigResponse configDetail) {
        if (configDetail == null) {
            return;
        }
        // keep only the first three promo tiles
        if (configDetail.promoTiles != null && configDetail.promoTiles.size() > 3) {
            int i = 0;
            Iterator<PromoTile> promoTileIterator = configDetail.promoTiles.iterator();
            while (promoTileIterator.hasNext()) {
                promoTileIterator.next();
                // i counts from 0, so i > 2 removes the fourth tile onward. Removing through the
                // iterator avoids ConcurrentModificationException during the loop.
                if (i > 2) {
                    promoTileIterator.remove();
                }
                i++;
            }

        }

        if (configDetail.promoTiles != null && configDetail.promoTiles.size() > 3) {
            int i = 0;
            Iterator<PromoTile> promoTileIterator = configDetail.promoTiles.iterator();
            while (promoTileIterator.hasNext()) {
                promoTileIterator.next();
                if (i > 2) {
                    promoTileIterator.remove();
                }
                i++;
            }

        }

        // Persisted before caching; removeDisabledServiceRecents then reads the newly cached
        // config.
        mSharedPref.setConfigDetail(configDetail);
        mUserConfigDetail = configDetail;
        removeDisabledServiceRecents();
    }

    /**
     * Lazy load used by the user-config getters. When nothing is stored, the field stays null and
     * those getters return null or their defaults.
     */
    private void initializeUserConfig() {
        if (mUserConfigDetail == null) {
            mUserConfigDetail = mSharedPref.getConfigDetail();
        }
    }

    public void setAmount(Double amount) {
        mSharedPref.setBillAmount(amount);
    }

    public void isFromJuspay(boolean data) {
        mSharedPref.setJuspayData(data);
    }


    public void isFromPrepaid(boolean data) {
        mSharedPref.setPrepaidFlow(data);
    }


    public boolean getisFromPrepaid() {
        return mSharedPref.getPrepaidFlow();
    }

    public boolean getJuspayData() {
        return mSharedPref.getJuspayData();
    }

    public void clearJuspayData() {
        mSharedPref.clearJuspay();
    }

    public double getBill() {
        return Double.valueOf(mSharedPref.getBillAmount());
    }

    /**
     * Lazy load from session preferences for getCreditProtectPayment.
     */
    private void initializeCreditPaymentDetail() {
        if (mcreditProtectPayment == null) {
            mcreditProtectPayment = mSharedPref.getCreditPaymentDetail();
        }
    }

    /**
     * @return The KYCDEtail pojo built using promotion tiles.
     */
    public KYCDetail getKycDetail() {
        // When config has a kycDetail, that object itself is filled, not a copy, so values from
        // the tile stay on the cached config. Only the first promo tile whose type is "kyc",
        // ignoring case, is used. With no such tile, the detail keeps its own values. Returns null
        // when there is no config.
        initializeUserConfig();
        if (mUserConfigDetail != null) {
            KYCDetail kycDetail = mUserConfigDetail.kycDetail != null ? mUserConfigDetail.kycDetail : new KYCDetail();
            if (mUserConfigDetail.promoTiles != null) {
                for (PromoTile promoTile : mUserConfigDetail.promoTiles) {
                    if ("kyc".equalsIgnoreCase(promoTile.promoType)) {
                        kycDetail.kycRequired = true;
                        kycDetail.kycActionUrl = promoTile.selfServeUrl;
                        kycDetail.attr = promoTile.attr;
                        kycDetail.kycHeader = promoTile.header;
                        kycDetail.kycActionText = promoTile.actionText;
                        kycDetail.kycMessage = promoTile.text;
                        break;
                    }
                }
            }
            return kycDetail;
        }

        return null;
    }


    /**
     * @return The promotile tiles list.
     */
    public List<PromoTile> getPromotionTiles() {
        initializeUserConfig();
        if (mUserConfigDetail != null) {
            return mUserConfigDetail.promoTiles;
        }

        return null;
    }


    /**
     * Returns the first "kyc" tile from the cached config itself, with kycRequired set on it, so
     * the flag stays on the cached tile. With no such tile it returns a new empty PromoTile, and
     * with no config it returns null.
     */
    public PromoTile getKycTile() {
        initializeUserConfig();
        if (mUserConfigDetail != null) {
            PromoTile promoTile = new PromoTile();
            if (mUserConfigDetail.promoTiles != null) {
                for (PromoTile tempTile : mUserConfigDetail.promoTiles) {
                    if ("kyc".equalsIgnoreCase(tempTile.promoType)) {
                        promoTile = tempTile;
                        promoTile.kycRequired = true;
                        break;
                    }
                }
            }

            return promoTile;
        }

        return null;
    }

    /**
     * The block-detail getters return the matching field of user config, or null when no config is
     * in memory or in preferences.
     */
    BlockDetail getAddMoneyBlockDetail() {
        initializeUserConfig();
        if (mUserConfigDetail != null) {
            return mUserConfigDetail.addMoneyBlockDetail;
        }

        return null;
    }

    BlockDetail getP2PBlockDetail() {
        initializeUserConfig();
        if (mUserConfigDetail != null) {
            return mUserConfigDetail.sendMoneyBlockDetail;
        }

        return null;
    }

    BlockDetail getServicePaymentBlockDetail() {
        initializeUserConfig();
        if (mUserConfigDetail != null) {
            return mUserConfigDetail.servicePaymentBlockDetail;
        }

        return null;
    }

    BlockDetail getRemitBlockDetail() {
        initializeUserConfig();
        if (mUserConfigDetail != null) {
            return mUserConfigDetail.remitBlockDetail;
        }

        return null;
    }

    /**
     * The summary must be non-null. Returns false when it has no soft-block attributes, when there
     * is no config, or when config has no soft-block map. Otherwise it copies the display limit,
     * picks the config for the summary's soft-block state and builds the UI texts, then returns
     * true. It still returns true when that state is missing from the map, in which case no UI
     * texts are built.
     */
    public boolean fillSoftBlockConfigIfExists(AccountSummary accountSummary) {
        initializeUserConfig();
        if (accountSummary.softBlockAttributes == null || mUserConfigDetail == null) {
            return false;
        }
        accountSummary.softBlockAttributes.softBlockDisplayLimit = mUserConfigDetail.softBlockDisplayLimit;
        if (mUserConfigDetail.softBlockConfigMap != null) {
            accountSummary.softBlockAttributes.softBlockConfig =
                    mUserConfigDetail.softBlockConfigMap.get(accountSummary.softBlockAttributes.softBlockState);
            updateSoftblockMessages(accountSummary);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Does nothing unless the summary has soft-block attributes, app info and a chosen config.
     * Each text field gets the app-info placeholders substituted and is then styled. texActionUrl
     * is copied without substitution or styling.
     */
    private void updateSoftblockMessages(AccountSummary accountSummary) {
        if (accountSummary == null || accountSummary.softBlockAttributes == null ||
                accountSummary.softBlockAttributes.appInfo == null || accountSummary.softBlockAttributes.softBlockConfig == null) {
            return;
        }
        SoftBlockConfig config = accountSummary.softBlockAttributes.softBlockConfig;
        SoftBlockUiConfig uiConfig = new SoftBlockUiConfig();
        accountSummary.softBlockAttributes.softBlockUiConfig = uiConfig;
        uiConfig.cta1Action = Utils.getStyledString(sContext,
                replacePlaceholders(config.cta1Action, accountSummary.softBlockAttributes.appInfo));
        uiConfig.cta2Action = Utils.getStyledString(sContext,
                replacePlaceholders(config.cta2Action, accountSummary.softBlockAttributes.appInfo));
        uiConfig.cta1Text = Utils.getStyledString(sContext,
                replacePlaceholders(config.cta1Text, accountSummary.softBlockAttributes.appInfo));
        uiConfig.header = Utils.getStyledString(sContext,
                replacePlaceholders(config.header, accountSummary.softBlockAttributes.appInfo));
        uiConfig.message = Utils.getStyledString(sContext,
                replacePlaceholders(config.message, accountSummary.softBlockAttributes.appInfo));
        uiConfig.texActionUrl = config.texActionUrl;
        uiConfig.cta2Text = Utils.getStyledString(sContext,
                replacePlaceholders(config.cta2Text, accountSummary.softBlockAttributes.appInfo));
    }


    private String replacePlaceholders(String source, HashMap<String, String> appInfo) {
        if (!TextUtils.isEmpty(source)) {
            for (Map.Entry<String, String> entry : appInfo.entrySet()) {
                source = source.replace('@' + entry.getKey(), entry.getValue());
            }
        }
        return source;
    }

    public PostpaidFlowAttributes getPostpaidFlowAttributes() {
        initializeUserConfig();
        if (mUserConfigDetail != null) {
            return mUserConfigDetail.postpaidFlowAttributes;
        }

        return null;
    }

    /**
     * Returns "" rather than null when the version is unknown, which is also what
     * saveLocalListVersion stores.
     */
    public String getLatestOperatorVersion() {
        initializeUserConfig();
        return (mUserConfigDetail == null || mUserConfigDetail.operatorsListVersion == null)
                ? "" : mUserConfigDetail.operatorsListVersion;
    }

    /**
     * Returns null, not an empty list, when config or its enabled services are missing.
     */
    public List<String> getEnabledServices() {
        initializeUserConfig();
        if (mUserConfigDetail != null && mUserConfigDetail.enabledServices != null) {
            return mUserConfigDetail.enabledServices;
        }

        return null;
    }

    public WebUrlConfig getWebUrlConfig() {
        initializeUserConfig();
        if (mUserConfigDetail != null) {
            return mUserConfigDetail.webUrl;
        }

        return null;
    }

    public UserConfigResponse.DeviceLockConfig getDeviceLockConfig() {
        initializeUserConfig();
        if (mUserConfigDetail != null) {
            return mUserConfigDetail.deviceLockConfig;
        }

        return null;
    }

    public UserConfigResponse.BbpsOffer getCashBackOffer() {
        initializeUserConfig();
        if (mUserConfigDetail != null) {
            return mUserConfigDetail.bbpsOffer;
        }
        return null;
    }

    public UserConfigResponse.PpAndPpplusWhitelisted getUserDetailForPP() {
        initializeUserConfig();
        if (mUserConfigDetail != null) {
            return mUserConfigDetail.ppAndPpplusWhitelisted;
        }

        return null;
    }

    /**
     * Returns the lazily loaded payment detail, or null when none is in memory or in preferences.
     */
    public CreditProtectPayment getCreditProtectPayment() {
        initializeCreditPaymentDetail();
        if (mcreditProtectPayment != null) {
            return mcreditProtectPayment;
        }

        return null;
    }

    public UserConfigResponse.PpAndPpplusWhitelisted getPpAndPpplusWhitelisted() {
        initializeUserConfig();
        if (mUserConfigDetail != null) {
            return mUserConfigDetail.ppAndPpplusWhitelisted;
        }

        return null;
    }

    /**
     * Returns null when there is no config or no transaction-details URL in it.
     */
    public String getTransactionWebUrl() {
        initializeUserConfig();
        if (mUserConfigDetail != null && mUserConfigDetail.transactionDetailsWebUrl != null) {
            return mUserConfigDetail.transactionDetailsWebUrl;
        }

        return null;
    }


    public void setCreditpaymentDetail(CreditProtectPayment creditProtectPayment) {
        mcreditProtectPayment = creditProtectPayment;
        mSharedPref.setCreditPaymentDetail(creditProtectPayment);
    }

    /**
     * false counts as unloaded, so preferences are read again until the stored value is true.
     * After that, true is cached.
     */
    public boolean isOMShortcutPinnedOrDismissed() {
        if (!mIsShortcutPinnedOrDismissed) {
            mIsShortcutPinnedOrDismissed = mSharedPref.isOMShortcutPinnedOrDismissed();
        }

        return mIsShortcutPinnedOrDismissed;
    }

    public void setOmShortcutPinnedOrDismissed(boolean isPinned) {
        mSharedPref.setOmShortcutPinnedOrDismissed(isPinned);
        mIsShortcutPinnedOrDismissed = isPinned;
    }

    /**
     * -1 marks the count as not loaded. The matching setter writes to preferences only when the
     * value actually changes.
     */
    public int getOMShortcutDismissCount() {
        if (mShortcutDismissCount == -1) {
            mShortcutDismissCount = mSharedPref.getOMShortcutDismissCount();
        }
        return mShortcutDismissCount;
    }

    public void setOmShortcutDismissCount(int count) {
        if (mShortcutDismissCount != count) {
            mShortcutDismissCount = count;
            mSharedPref.setOmShortcutDismissCount(count);
        }
    }

    public int getOMShortcutCloseCount() {
        if (mShortcutCloseCount == -1) {
            mShortcutCloseCount = mSharedPref.getOMShortcutCloseCount();
        }
        return mShortcutCloseCount;
    }

    public void setOMShortcutCloseCount(int count) {
        if (mShortcutCloseCount != count) {
            mShortcutCloseCount = count;
            mSharedPref.setOMShortcutCloseCount(count);
        }
    }

    /**
     * Reads the three fields directly without loading them, so the result depends on the getters
     * above having run. An unloaded count of -1 passes the "less than" checks. For example, pinned
     * with dismiss count 2 and close count 1 gives true, but a dismiss count of 7 gives false.
     */
    public boolean wasShortcutCreatedBelowO() {
        return mIsShortcutPinnedOrDismissed &&
                mShortcutDismissCount < 7 &&
                mShortcutCloseCount < 3;
    }

    /**
     * Same false-means-unloaded rule as the pinned flag; markOmShortcutUpgradeDone sets both the
     * field and the stored value.
     */
    public boolean isOMShortcutUpgradeDone() {
        if (!mIsShortcutUpgraded) {
            mIsShortcutUpgraded = mSharedPref.isOMShortcutUpgradeDone();
        }
        return mIsShortcutUpgraded;
    }

    public void markOmShortcutUpgradeDone() {
        mIsShortcutUpgraded = true;
        mSharedPref.markOmShortcutUpgradeDone();
    }

    public void setPaymentStatus(JuspayStatusResponse paymentStatus) {
        mPaymentStatus = paymentStatus;
    }

    public JuspayStatusResponse getPaymentStatus() {
        return mPaymentStatus;
    }

    /**
     * In-memory only. It is lost when the process dies and is not cleared by
     * clearSharedPreferences.
     */
    private Map<String, String> webSessionData =
            new HashMap<>();

    public String getWebSessionDataForKey(String key) {
        return webSessionData.get(key);
    }

    public void saveWebSessionData(String key, String value) {
        webSessionData.put(key, value);
    }

    public void setInAppUpdateStatus(@InAppUpdateStatus int status) {
        mInAppUpdateStatus = status;
    }

    @InAppUpdateStatus
    public int getInAppUpdateStatus() {
        return mInAppUpdateStatus;
    }

    public void saveUpdateCheckTimeStamp(long ts) {
        mLastUpdateCheckTs = ts;
        mSharedPref.setUpdateCheckTimeStamp(ts);
    }

    /**
     * 0 counts as never checked, so the stored timestamp is read until a non-zero value is cached.
     */
    public long getLastUpdateCheckTimeStamp() {
        if (mLastUpdateCheckTs == 0) {
            mLastUpdateCheckTs = mSharedPref.getLastUpdateCheckTimeStamp();
        }
        return mLastUpdateCheckTs;
    }

    /**
     * The payload must hold "clientAuthTokenExpiry" in the form yyyy-MM-dd'T'HH:mm:ss, read as
     * GMT. That key is removed from the caller's map before the rest is stored, so the passed map
     * is changed. A missing key returns early. An unparseable value keeps the earlier detail.
     */
    public void setJuspayAuthDetail(HashMap<String, String> payload) {
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        if (payload == null || payload.get("clientAuthTokenExpiry") == null) {
            return;
        }
        try {
            Date expiry = formatter.parse(payload.remove("clientAuthTokenExpiry"));
            mJuspayAuthDetail = new JuspayAuthDetail(payload, expiry);
        } catch (ParseException e) {
            // do nothing
        }
    }


    /**
     * Returns the detail only while the current time is before its expiry. The first call after
     * expiry drops it, so later calls return null until a new payload is set.
     */
    public JuspayAuthDetail getJuspayAuthDetail() {
        if (mJuspayAuthDetail != null) {
            if (new Date().before(mJuspayAuthDetail.expiry)) {
                return mJuspayAuthDetail;
            }
            mJuspayAuthDetail = null;
        }
        return null;
    }


    /**
     * Only the step from 0 to 1 tags a session start, with the device info. Later activities just
     * raise the count, and decrementActivitiesInStack lowers it.
     */
    public void incrementActivitiesInStack() {
        if (mOMActivityCountInStack == 0) {
            EventTagger.tagOMSessionStartEvent(DataUtils.getDeviceInfo(sContext, false));
        }
        ++mOMActivityCountInStack;
    }

    public void decrementActivitiesInStack() {
        --mOMActivityCountInStack;
    }

    public boolean isClevertapProfilePosted() {
        if (!mIsClevertapProfilePosted) {
            mIsClevertapProfilePosted = mSharedPref.isClevertapProfilePosted();
        }
        return mIsClevertapProfilePosted;
    }

    public void doForceLogout() {
        sOlaClient.forceLogout();
    }

    public void markClevertapProfilePosted() {
        mIsClevertapProfilePosted = true;
        mSharedPref.markClevertapProfilePosted();
    }

    /**
     * Resets the cached user fields to their defaults so the lazy getters reload from storage,
     * then clears both preference stores and the recents preferences. Fields not reset here keep
     * their values in memory, for example the external and secondary user ids, beneficiaries,
     * account summary, and user and app config.
     */
    public void clearSharedPreferences() {
        mPhoneNumber = null;
        mWalletBalance = 0;
        mCashBalance = 0;
        mVoucherBalance = 0;
        mServiceUsableBalance = 0;
        mCashBalanceText = null;
        mVoucherBalanceText = null;
        mSiStatusEnum = null;
        mPayzappEnabled = false;
        mName = null;
        mSignedUpInIndia = false;
        mNumberVerified = false;
        mPaymentTokens = null;
        mOMAttributes = null;
        mFCMToken = null;
        mAccessToken = null;
        mAccessTokenExpiryDate = 0;
        mAccessTokenExpiryFromNow = 0;
        mAccessTokenExpiryFromServer = 0;
        mRefreshToken = null;
        mUserId = null;
        mEncryptedUserId = null;
        mSharedPref.clear();
        mAuthSharedPref.clear();
        sRecentHelper.clearPref();
    }

    @SuppressWarnings("unused")
    public void clearAfmData() {
        if (mAfmJourneyID != null) {
            mAfmJourneyID = null;
        }

    }

    /**
     * An empty id is ignored, and a null id throws NullPointerException on the isEmpty call. A
     * non-empty id takes precedence over the preference value in getAdvertisingId.
     */
    public void setAdvertisingId(String id) {
        if (!id.isEmpty()) {
            mAdvertisingId = id;
        }
    }

    /**
     * Reads the platform's secure ANDROID_ID and persists it in session preferences.
     */
    private void setAndroidID(Context context) {
        mAndroidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        mSharedPref.setAndroidID(mAndroidID);
    }

    @SuppressWarnings("unused")
    private String getAndroidID() {
        return mSharedPref.getAndroidID();
    }

    /**
     * Glide is bound to the application context, so its requests are not tied to any activity
     * lifecycle.
     */
    public RequestManager getImageLoader() {
        if (mImageLoader == null) {
            mImageLoader = Glide.with(sContext);
        }
        return mImageLoader;
    }

    /**
     * Maps the known enabled service codes to display labels and skips unknown codes. For example,
     * ["spGas","spX"] gives {spGas=Gas}. Returns an empty map, never null, when there are no
     * enabled services.
     */
    public Map<String, String> getActiveServiceMapping() {
        Map<String, String> services = new HashMap<>();

        List<String> enabledServices = getEnabledServices();
        if (enabledServices == null) {
            return services;
        }
        for (String service : enabledServices) {
            if (service.equals("spPrepaid")) {
                services.put("spPrepaid", "Prepaid");
            } else if (service.equals("spElectricity")) {
                services.put("spElectricity", "Electricity");
            } else if (service.equals("spPostpaid")) {
                services.put("spPostpaid", "Postpaid");
            } else if (service.equals("spDTH")) {
                services.put("spDTH", "DTH");
            } else if (service.equals("spGas")) {
                services.put("spGas", "Gas");
            } else if (service.equals("spP2P")) {
                services.put("spP2P", "Wallet Transfer");
            }
        }
        return services;
    }

    /**
     * Collects app identity, callbacks and the base URL. build applies them to the singleton in a
     * fixed order.
     */
    public static class Builder {

        private boolean mIsDebuggable;
        private String mAppName;
        private String mVersionName;
        private int mVersionCode;
        private String mAndroidID;
        private boolean mNewAppEnabled;
        private int mLauncherIconRes;
        private String mBaseUrl;
        private AuthManager mAuthManager;
        private OlaMoneyActionHandler mActionHandler;
        private AnalyticsInterface mAnalyticsInterface;
        private OMAuthManager omAuthManager;

        /**
         * Maps the flavour to the debuggable flag through isStaging; for example "qa" gives true
         * and "release" gives false.
         */
        public Builder setDebuggable(final String flavour) {
            mIsDebuggable = isStaging(flavour);
            return this;
        }

        public Builder setAppName(String appName) {
            mAppName = appName;
            return this;
        }

        public Builder setAppVersionName(String versionName) {
            mVersionName = versionName;
            return this;
        }

        public Builder setAppVersionCode(int versionCode) {
            mVersionCode = versionCode;
            return this;
        }

        public Builder setLauncherIconRes(int resId) {
            mLauncherIconRes = resId;
            return this;
        }

        public Builder setNewAppEnabled(boolean value) {
            mNewAppEnabled = value;
            return this;
        }

        /**
         * The auth manager is cast to OMAuthManager, so it must also implement that interface or a
         * ClassCastException is thrown here. A null one passes the cast but is rejected in build.
         */
        public Builder setCallbacks(AuthManager authManager, OlaMoneyActionHandler actionHandler, AnalyticsInterface iAnalytics) {
            mAuthManager = authManager;
            mActionHandler = actionHandler;
            this.mAnalyticsInterface = iAnalytics;
            this.omAuthManager = (OMAuthManager) authManager;
            return this;
        }

        public Builder setBaseUrl(String baseUrl) {
            mBaseUrl = baseUrl;
            return this;
        }

        /**
         * Creates or reuses the singleton. The app name must be set before loadInstallId and the
         * analytics setup, since both depend on isThisCabsApp; Firebase analytics is set up only
         * for apps other than CabsAPP. An invalid launcher icon throws RuntimeException, and a
         * null auth manager or action handler throws NullPointerException. Either throw happens
         * after the earlier settings are already applied to the singleton. onPostDataInitiation
         * runs last, once the callbacks are registered.
         */
        public OMSessionInfo build(Context context) {
            OMSessionInfo sessionInfo = OMSessionInfo.getInstance(context);
            sessionInfo.setDebuggable(mIsDebuggable);
            sessionInfo.setAppName(mAppName);
            sessionInfo.loadInstallId();
            if (!sessionInfo.isThisCabsApp()) {
                sessionInfo.mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
            }
            sessionInfo.setAppVersionName(mVersionName);
            // Reads ANDROID_ID from the build context and persists it, overriding any id kept in
            // memory.
            sessionInfo.setAndroidID(context);
            sessionInfo.setAppVersionCode(mVersionCode);
            // Utils.isValid decides whether the resource id is acceptable. Validation happens
            // after the earlier settings are applied, so a failure leaves them in place.
            if (!Utils.isValid(mLauncherIconRes)) {
                throw new RuntimeException("Invalid resource id");
            }
            sessionInfo.setLauncherIconRes(mLauncherIconRes);
            sessionInfo.setNewAppEnabled(mNewAppEnabled);
            if (mAuthManager != null && mActionHandler != null) {
                sessionInfo.setCallbacks(mAuthManager, mActionHandler, mAnalyticsInterface,this.omAuthManager);
                sessionInfo.setBaseUrl(mBaseUrl);
                sessionInfo.onPostDataInitiation();
            } else {
                throw new NullPointerException("AuthManager or ActionHandler can't be null");
            }
            return sessionInfo;
        }
    }

}
