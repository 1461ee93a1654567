package com.lorvinor.olamoneyrest.core.endpoints;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.lorvinor.customer.auth.AuthCallback;
import com.lorvinor.customer.auth.AuthManager;
import com.lorvinor.networkinterface.NetworkCallbackObject;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaHttpCallback;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.interfaces.IUpdateToken;
import com.lorvinor.olamoneyrest.interfaces.OMAuthManager;
import com.lorvinor.olamoneyrest.interfaces.OlaMoneyActionHandler;
import com.lorvinor.olamoneyrest.kyc.CaptureRequest;
import com.lorvinor.olamoneyrest.models.Card;
import com.lorvinor.olamoneyrest.models.ComplaintConfig;
import com.lorvinor.olamoneyrest.models.JuspayRecentsRecord;
import com.lorvinor.olamoneyrest.models.PayZappChargeRequest;
import com.lorvinor.olamoneyrest.models.PaymentToken;
import com.lorvinor.olamoneyrest.models.SiUserInfoResponse;
import com.lorvinor.olamoneyrest.models.TransferCredit;
import com.lorvinor.olamoneyrest.models.VerifyCouponBody;
import com.lorvinor.olamoneyrest.models.VolleyTag;
import com.lorvinor.olamoneyrest.models.enums.FeedbackTriggerEnum;
import com.lorvinor.olamoneyrest.models.request.ComplaintRequest;
import com.lorvinor.olamoneyrest.models.request.FetchBillRequest;
import com.lorvinor.olamoneyrest.models.request.SubmitTxnIssue;
import com.lorvinor.olamoneyrest.models.responses.BBPSSupportConfigCache;
import com.lorvinor.olamoneyrest.models.responses.GetBillResponse;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.UserConfigResponse;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.olamoneyrest.utils.wrapper.VolleyOkHttpStack;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.OkHttpClient;

/**
 * The one entry point of the Volley endpoints: each call hands on to the endpoint that does the
 * work, and the answer comes back on the main thread with the call's code in OlaResponse.which.
 * Also holds the host's callbacks (auth manager, action handler) that the session registers.
 */
public class OlaClient {

    private static final String TAG = OlaClient.class.getSimpleName();

    /** Codes of the calls written here, where no endpoint class existed. */
    static final int WHICH_REFRESH = 730;
    static final int WHICH_LOGOUT = 731;

    private static volatile OlaClient sInstance;
    private static Context sAppContext;
    /**
     * Failed token refreshes in a row, shared by the Volley and OkHttp paths. At 3 the session is
     * logged out.
     */
    private static volatile int sRefreshCount;

    private final Context mContext;
    private final Handler mMainHandler;
    private final RequestQueue mRequestQueue;
    private final String mSessionId;
    private final Map<String, String> mFlowIds = new HashMap<>();

    private OMSessionInfo mSessionInfo;
    private AuthManager mAuthManager;
    private OMAuthManager mOMAuthManager;
    private OlaMoneyActionHandler mActionHandler;
    private WeakReference<Activity> mActivityContext;
    private IUpdateToken mUpdateToken;
    private long mBillExpiryTime;
    private OlaMoneyCallback mRepaymentLoad;
    private OlaMoneyCallback mPayZappBillCallback;

    // Callers waiting for the token refresh in flight; one refresh answers them all.
    private final List<OlaMoneyCallback> mRefreshCallbacks = new ArrayList<>();
    private boolean mRefreshInFlight;

    private OlaClient(Context context) {
        mContext = context.getApplicationContext();
        mMainHandler = new Handler(Looper.getMainLooper());
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .certificatePinner(OMCertificateUtil.getCertificatePinner())
                .build();
        mRequestQueue = Volley.newRequestQueue(mContext, new VolleyOkHttpStack(okHttpClient));
        mSessionId = UUID.randomUUID().toString();
    }

    public static OlaClient getInstance(Context context) {
        if (sInstance == null) {
            synchronized (OlaClient.class) {
                if (sInstance == null) {
                    sAppContext = context.getApplicationContext();
                    sInstance = new OlaClient(context);
                }
            }
        }
        return sInstance;
    }

    public static Context getAppContext() {
        return sAppContext;
    }

    public static int getRefreshCount() {
        return sRefreshCount;
    }

    public static void setRefreshCount(int refreshCount) {
        sRefreshCount = refreshCount;
    }

    public static String getConnectUrlStatic() {
        return Endpoint.CONNECT_URL;
    }

    public static String getEventBaseUrl() {
        return Endpoint.BASE_URL;
    }

    ///////////////////////////////// Session and host callbacks /////////////////////////////////

    /**
     * Binds the session; its base URL, when set, becomes the host of every Volley endpoint.
     */
    public void setSessionInfo(OMSessionInfo sessionInfo) {
        mSessionInfo = sessionInfo;
        if (sessionInfo != null && !TextUtils.isEmpty(sessionInfo.getBaseUrl())) {
            Endpoint.setBaseUrl(sessionInfo.getBaseUrl());
        }
    }

    public OMSessionInfo getSessionInfo() {
        return mSessionInfo != null ? mSessionInfo : OMSessionInfo.getInstance();
    }

    /**
     * Asks the host app for a value of its own session (4 India sign-up, 5 name, 6 phone, 7 number
     * verified, 15 email); null when the host has none.
     */
    public Object getSessionInfo(int key) {
        return mActionHandler != null ? mActionHandler.getSessionInfo(key) : null;
    }

    public void registerAuthManager(AuthManager authManager) {
        mAuthManager = authManager;
    }

    public void unregisterAuthManager() {
        mAuthManager = null;
    }

    public void registerOMAuthManager(OMAuthManager omAuthManager) {
        mOMAuthManager = omAuthManager;
    }

    public void registerActionHandler(OlaMoneyActionHandler actionHandler) {
        mActionHandler = actionHandler;
    }

    public void unregisterActionHandler() {
        mActionHandler = null;
    }

    public void execute(int action) {
        if (mActionHandler != null) {
            mActionHandler.execute(action);
        }
    }

    public void call(int action, Map<String, Object> data, OlaMoneyCallback callback) {
        if (mActionHandler != null) {
            mActionHandler.call(action, data, callback);
        }
    }

    public void executeOlaPay(AppCompatActivity activity, OlaMoneyCallback callback) {
        if (mActionHandler != null) {
            mActionHandler.executeOlaPay(activity, callback);
        }
    }

    public void setActivityContext(WeakReference<Activity> activityContext) {
        mActivityContext = activityContext;
    }

    public Context getContext() {
        return mContext;
    }

    public String getSessionId() {
        return mSessionId;
    }

    public String getDeviceId() {
        return getSessionInfo().getInstallId();
    }

    public String getAndroidId() {
        return getSessionInfo().getAndroidId();
    }

    public String getBaseUrl() {
        return Endpoint.BASE_URL;
    }

    public String getConnectUrl() {
        return Endpoint.CONNECT_URL;
    }

    public String getConnectPublicUrl() {
        return Endpoint.PUBLIC_CONNECT_URL;
    }

    public void setFlowId(String key) {
        synchronized (mFlowIds) {
            mFlowIds.put(key, UUID.randomUUID().toString());
        }
    }

    public String getFlowId(String key) {
        synchronized (mFlowIds) {
            return mFlowIds.get(key);
        }
    }

    public void removeFlowId(String key) {
        synchronized (mFlowIds) {
            mFlowIds.remove(key);
        }
    }

    public void setBillExpiryTime(long billExpiryTime) {
        mBillExpiryTime = billExpiryTime;
    }

    public long getBillExpiryTime() {
        return mBillExpiryTime;
    }

    ////////////////////////////////////////// Auth //////////////////////////////////////////

    public boolean isLoggedIn() {
        if (mAuthManager != null) {
            return mAuthManager.loggedIn();
        }
        return !TextUtils.isEmpty(getSessionInfo().getAccessToken());
    }

    public String getEncryptedId() {
        if (mAuthManager != null) {
            return mAuthManager.getEncUserId();
        }
        return getSessionInfo().getEncryptedUserId();
    }

    public void authorize() {
        if (mAuthManager != null) {
            mAuthManager.authorize();
        }
    }

    public void addAuthChangeListener(WeakReference<AuthCallback> listener) {
        if (mAuthManager != null) {
            mAuthManager.addChangeListener(listener);
        }
    }

    public void removeAuthChangeListener(WeakReference<AuthCallback> listener) {
        if (mAuthManager != null) {
            mAuthManager.removeChangeListener(listener);
        }
    }

    /**
     * Trades the refresh token for a new access token (which 730). Calls made while a refresh is
     * in flight wait for it. Three failures in a row log the session out.
     */
    public void refreshAccessToken(OlaMoneyCallback callback) {
        synchronized (mRefreshCallbacks) {
            if (callback != null && !mRefreshCallbacks.contains(callback)) {
                mRefreshCallbacks.add(callback);
            }
            if (mRefreshInFlight) {
                return;
            }
            mRefreshInFlight = true;
        }
        new AuthEndpoint(this).refreshAccessToken(new WeakReference<>(mRefreshResult));
    }

    private final OlaMoneyCallback mRefreshResult = new OlaMoneyCallback() {
        @Override
        public void onSuccess(OlaResponse response) {
            sRefreshCount = 0;
            for (OlaMoneyCallback callback : takeRefreshCallbacks()) {
                callback.onSuccess(response);
            }
        }

        @Override
        public void onFailure(OlaResponse response) {
            sRefreshCount++;
            for (OlaMoneyCallback callback : takeRefreshCallbacks()) {
                callback.onFailure(response);
            }
            if (sRefreshCount >= 3) {
                forceLogout();
            }
        }
    };

    private List<OlaMoneyCallback> takeRefreshCallbacks() {
        synchronized (mRefreshCallbacks) {
            List<OlaMoneyCallback> callbacks = new ArrayList<>(mRefreshCallbacks);
            mRefreshCallbacks.clear();
            mRefreshInFlight = false;
            return callbacks;
        }
    }

    /**
     * Refresh for the OkHttp path: the result goes to the given listener, which stays set until
     * the caller clears it.
     */
    public void refreshAuthToken(IUpdateToken updateToken) {
        setmUpdateToken(updateToken);
        refreshAccessToken(new OlaMoneyCallback() {
            @Override
            public void onSuccess(OlaResponse response) {
                if (mUpdateToken != null) {
                    mUpdateToken.updatedToken(getSessionInfo().getAccessToken());
                }
            }

            @Override
            public void onFailure(OlaResponse response) {
                if (mUpdateToken != null) {
                    mUpdateToken.updateTokenApiFailed(response.message == null ? "" : response.message);
                }
            }
        });
    }

    public void setmUpdateToken(IUpdateToken updateToken) {
        mUpdateToken = updateToken;
    }

    /**
     * Ends the session on this device: pending calls are dropped, the session is cleared (the
     * advertising id kept), the host clears its own (action 14) and the app starts again from its
     * launcher.
     */
    public void forceLogout() {
        mMainHandler.post(() -> {
            mRequestQueue.cancelAll(request -> true);
            OMSessionInfo sessionInfo = getSessionInfo();
            String advertisingId = sessionInfo.getAdvertisingId();
            sessionInfo.clearSharedPreferences();
            sessionInfo.setAdvertisingId(advertisingId);
            sRefreshCount = 0;
            execute(14);
            Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Logs out at the server, then on this device. After a password change the server has already
     * ended the session, so only the local logout runs.
     */
    public void logout(boolean passwordChanged) {
        if (passwordChanged) {
            forceLogout();
            return;
        }
        new AuthEndpoint(this).logout(new WeakReference<>(mLogoutResult));
    }

    private final OlaMoneyCallback mLogoutResult = new OlaMoneyCallback() {
        @Override
        public void onSuccess(OlaResponse response) {
            forceLogout();
        }

        @Override
        public void onFailure(OlaResponse response) {
            forceLogout();
        }
    };

    //////////////////////////////////////// Transport ////////////////////////////////////////

    /**
     * Sends the request; a 401 answer goes to the registered auth manager, which refreshes the
     * token.
     */
    public void makeAsyncServerCall(OlaMoneyRequest request, OlaHttpCallback callback) {
        if (mAuthManager != null) {
            request.registerOlaCabsInterceptor(mAuthManager);
        }
        request.callback(callback);
        mRequestQueue.add(request);
    }

    public void makeAsyncServerCallDelayed(final OlaMoneyRequest request, final OlaHttpCallback callback, long delayMillis) {
        mMainHandler.postDelayed(() -> makeAsyncServerCall(request, callback), delayMillis);
    }

    public void makeAsyncServerCallNoInterceptor(OlaMoneyRequest request, OlaHttpCallback callback) {
        request.callback(callback);
        mRequestQueue.add(request);
    }

    /**
     * The caller waits on the request's future.
     */
    public void makeSyncServerCallNoInterceptor(OlaMoneyRequest request) {
        mRequestQueue.add(request);
    }

    public void makeAsyncImageServerCall(Request<?> request) {
        mRequestQueue.add(request);
    }

    public void cancelRequestWithTag(final VolleyTag tag) {
        if (tag != null) {
            mRequestQueue.cancelAll(request -> tag.equals(request.getTag()));
        }
    }

    public void cancelPendingRequests(String tag) {
        if (tag != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    public void postSuccessOnMainThread(final OlaMoneyCallback callback, final OlaResponse response) {
        if (callback != null) {
            mMainHandler.post(() -> callback.onSuccess(response));
        }
    }

    public void postFailureOnMainThread(final OlaMoneyCallback callback, final OlaResponse response) {
        if (callback != null) {
            mMainHandler.post(() -> callback.onFailure(response));
        }
    }

    public void sendBatchRequestAsync(String url, String method, byte[] body, boolean shouldUseGzip, String token,
                                      WeakReference<NetworkCallbackObject> callback) {
        new ConnectEndpoint(this).sendBatchRequestAsync(url, method, body, shouldUseGzip, token, callback);
    }

    public void postGcmRegIdForLogin() {
        String token = getSessionInfo().getFCMToken();
        if (!TextUtils.isEmpty(token)) {
            new GcmEndpoint(this).loginGcmRegID(token);
        }
    }

    public void postGcmRegIdForInstall() {
        String token = getSessionInfo().getFCMToken();
        if (!TextUtils.isEmpty(token)) {
            new GcmEndpoint(this).installGcmRegID(token);
        }
    }

    /**
     * Hands the user's profile to the host's notification platform (action 19) once per login.
     */
    public void postClevertapUserProfile() {
        OMSessionInfo sessionInfo = getSessionInfo();
        if (sessionInfo.isClevertapProfilePosted()) {
            return;
        }
        Map<String, Object> profile = new HashMap<>();
        profile.put("Identity", sessionInfo.getUserId());
        profile.put("Name", sessionInfo.getName());
        profile.put("Phone", sessionInfo.getPhoneNumber());
        call(19, profile, null);
    }

    public void saveBBPSSupportConfig(ComplaintConfig complaintConfig) {
        BBPSSupportConfigCache.Companion.getBBPSSupportCache(mContext, complaintConfig);
    }

    private static WeakReference<OlaMoneyCallback> weak(OlaMoneyCallback callback) {
        return new WeakReference<>(callback);
    }

    /////////////////////////////////////// Config, profile ///////////////////////////////////////

    public void getConfig(OlaMoneyCallback callback, VolleyTag tag) {
        new ConfigEndpoint(this).getConfig(getSessionInfo().getAdvertisingId(), weak(callback), tag);
    }

    public void getUserConfig(Context context, OlaMoneyCallback callback, VolleyTag tag) {
        new ConfigEndpoint(this).getUserConfig(context, weak(callback), tag);
    }

    public void getUserConfigApi(Context context, OlaMoneyCallback callback) {
        new ConfigEndpoint(this).getUserConfig(context, weak(callback), null);
    }

    public UserConfigResponse getUserConfigSync() {
        return new ConfigEndpoint(this).getUserConfigSync(mContext);
    }

    public void getKycDetailsStrong(Context context, OlaMoneyCallback callback) {
        new ConfigEndpoint(this).getKycStatusDoubleCallback(context, weak(callback));
    }

    public void getProfile(OlaMoneyCallback callback) {
        new ProfileEndpoint(this).getProfile(weak(callback));
    }

    //////////////////////////////////////////// Balance ////////////////////////////////////////////

    public void getBalance(OlaMoneyCallback callback) {
        new GetBalanceEndpoint(this).getBalance(weak(callback), null);
    }

    public void getBalance(OlaMoneyCallback callback, VolleyTag tag) {
        new GetBalanceEndpoint(this).getBalance(weak(callback), tag);
    }

    public void getBalanceStrong(Context context, OlaMoneyCallback callback) {
        new GetBalanceEndpoint(this).getBalance(context, callback);
    }

    public void getBalanceSplit(OlaMoneyCallback callback, VolleyTag tag) {
        new GetBalanceEndpoint(this).getBalanceSplit(weak(callback), tag);
    }

    /////////////////////////////////////////// Add money ///////////////////////////////////////////

    public void handleAddMoney(double amount, String promoCode, String usecase, OlaMoneyCallback callback, VolleyTag tag) {
        new AddMoneyEndpoint(this).handleAddMoney(amount, promoCode, usecase, weak(callback), tag);
    }

    public void repeatJuspayTransaction(JuspayRecentsRecord record, String cvv, String usecase, OlaMoneyCallback callback, VolleyTag tag) {
        new AddMoneyEndpoint(this).repeatJuspayTransaction(record, cvv, usecase, weak(callback), tag);
    }

    public void getAddMoneyJuspayStatus(String juspayTxnId, OlaMoneyCallback callback, VolleyTag tag) {
        new AddMoneyEndpoint(this).getAddMoneyJuspayStatus(juspayTxnId, weak(callback), tag);
    }

    public void getJuspayInitPayload(OlaMoneyCallback callback, VolleyTag tag) {
        new AddMoneyEndpoint(this).getJuspayInitPayload(weak(callback), tag);
    }

    /////////////////////////////////////////// Bills (PayU) ///////////////////////////////////////////

    public void getBill(double amount, String promoCode, OlaMoneyCallback callback) {
        new BillEndpoint(this).getSignedBill(amount, promoCode, callback, null);
    }

    public void getBill(double amount, String promoCode, OlaMoneyCallback callback, VolleyTag tag) {
        new BillEndpoint(this).getSignedBill(amount, promoCode, callback, tag);
    }

    public void getBillWithoutPaymentHash(String cardBin, OlaMoneyCallback callback) {
        new BillEndpoint(this).getBillWithoutPaymentHash(cardBin, callback);
    }

    public void getBillForRepayment(double amount, String promoCode, String debitBill, String signature, OlaMoneyCallback callback) {
        new BillEndpoint(this).getBillForRepayment(amount, promoCode, debitBill, signature, weak(callback));
    }

    public void loadSavedCards(Activity activity, GetBillResponse bill, OlaMoneyCallback callback) {
        new PaymentOptionsEndpoint(this).loadSavedCards(bill, weak(callback));
    }

    public void loadNetbankingDetails(Activity activity, GetBillResponse bill, OlaMoneyCallback callback) {
        new PaymentOptionsEndpoint(this).loadNetbankingDetails(bill, weak(callback));
    }

    public void loadCardDetails(String cardBin, GetBillResponse bill, OlaMoneyCallback callback) {
        new PaymentOptionsEndpoint(this).loadCardDetails(cardBin, bill, weak(callback));
    }

    public void deleteSavedCard(Card card, OlaMoneyCallback callback) {
        new PayUEndPoint(this).deleteSavedCard(card, weak(callback));
    }

    public void getPayuStatus(String transactionId, String context, OlaMoneyCallback callback, VolleyTag tag) {
        new PayUEndPoint(this).getPayuStatus(transactionId, context, weak(callback), tag);
    }

    //////////////////////////////////// Load money with a bill ////////////////////////////////////

    /**
     * Fetches a fresh bill, hands it to the caller (which 695), then loads the money with it.
     */
    public void loadMoney(Card card, double amount, String bankCode, String promoCode, String paymentMode,
                          Activity activity, OlaMoneyCallback callback) {
        loadMoney(card, amount, bankCode, promoCode, paymentMode, activity, callback, null);
    }

    public void loadMoney(Card card, double amount, String bankCode, String promoCode, String paymentMode,
                          Activity activity, OlaMoneyCallback callback, VolleyTag tag) {
        new BillEndpoint(this).getSignedBill(amount, promoCode, loadWithBill(card, amount, bankCode, paymentMode, activity, callback), tag);
    }

    public void loadMoneyForRepayment(Card card, double amount, String bankCode, String promoCode, String paymentMode,
                                      String debitBill, String signature, Activity activity, OlaMoneyCallback callback) {
        // The endpoint holds its callback weakly, so this client keeps it until the bill comes.
        mRepaymentLoad = loadWithBill(card, amount, bankCode, paymentMode, activity, callback);
        new BillEndpoint(this).getBillForRepayment(amount, promoCode, debitBill, signature, weak(mRepaymentLoad));
    }

    private OlaMoneyCallback loadWithBill(final Card card, final double amount, final String bankCode, final String paymentMode,
                                          final Activity activity, final OlaMoneyCallback callback) {
        return new OlaMoneyCallback() {
            @Override
            public void onSuccess(OlaResponse response) {
                GetBillResponse bill = (GetBillResponse) response.data;
                if (callback != null) {
                    callback.onSuccess(new OlaResponse(777, "", 695, bill));
                }
                loadMoneyNoCheck(card, bill, amount, bankCode, paymentMode, activity, callback);
            }

            @Override
            public void onFailure(OlaResponse response) {
                if (callback != null) {
                    callback.onFailure(response);
                }
            }
        };
    }

    public void loadMoneyNoCheck(Card card, GetBillResponse bill, double amount, String bankCode, String paymentMode,
                                 Activity activity, OlaMoneyCallback callback) {
        new LoadMoneyEndpoint(this).loadXAmount(card, card != null ? card.cvv : bankCode, bill, paymentMode, amount, activity, callback);
    }

    public void loadCardMoney(Card card, GetBillResponse bill, double amount, Activity activity, OlaMoneyCallback callback) {
        loadMoneyNoCheck(card, bill, amount, null, "credit card", activity, callback);
    }

    public void loadCardMoney(Card card, GetBillResponse bill, String promoCode, double amount, Activity activity, OlaMoneyCallback callback) {
        loadMoneyNoCheck(card, bill, amount, null, "credit card", activity, callback);
    }

    public void loadSavedCardMoney(Card card, GetBillResponse bill, double amount, Activity activity, OlaMoneyCallback callback) {
        loadMoneyNoCheck(card, bill, amount, null, "saved card", activity, callback);
    }

    public void loadSavedCardMoney(Card card, GetBillResponse bill, String promoCode, double amount, Activity activity, OlaMoneyCallback callback) {
        loadMoneyNoCheck(card, bill, amount, null, "saved card", activity, callback);
    }

    public void loadNetbankingMoney(String bankCode, GetBillResponse bill, String promoCode, double amount, Activity activity, OlaMoneyCallback callback) {
        loadMoneyNoCheck(null, bill, amount, bankCode, "netbanking", activity, callback);
    }

    ///////////////////////////////////////////// UPI /////////////////////////////////////////////

    public void getSavedUPIList(OlaMoneyCallback callback, VolleyTag tag) {
        new UPIEndpoint(this).getSavedUPIList(weak(callback), tag);
    }

    public void doUPIRecharge(boolean saveVpa, String vpa, double amount, String promoCode, OlaMoneyCallback callback, VolleyTag tag) {
        new UPIEndpoint(this).doUPIRecharge(saveVpa, vpa, amount, promoCode, weak(callback), tag);
    }

    public void getUPIRechargeStatus(String transactionId, OlaMoneyCallback callback, VolleyTag tag) {
        new UPIEndpoint(this).getUPIRechargeStatus(transactionId, weak(callback), tag);
    }

    /////////////////////////////////////////// PayZapp ///////////////////////////////////////////

    public void generatePayZappBill(double amount, String couponCode, OlaMoneyCallback callback) {
        // The payment-mode screen's callback is held by nothing else, so this client keeps it until the bill comes.
        mPayZappBillCallback = callback;
        new PayZappEndpoint(this).getSignedBill(amount, couponCode, weak(callback));
    }

    public void payzappChargeRequest(PayZappChargeRequest chargeRequest, OlaMoneyCallback callback) {
        new PayZappEndpoint(this).capturePayment(chargeRequest, weak(callback));
    }

    /////////////////////////////////////////// Charges ///////////////////////////////////////////

    public void debit(String bill, String action, String checkSum, OlaMoneyCallback callback) {
        new ChargeEndpoint(this).debit(bill, action, checkSum, weak(callback));
    }

    public void getChargeStatus(String jsonBill, OlaMoneyCallback callback, int requestCode, VolleyTag tag) {
        new ChargeEndpoint(this).getChargeStatus(jsonBill, weak(callback), requestCode, tag);
    }

    public void getDirectChargeStatus(String pollingBill, String txnId, OlaMoneyCallback callback) {
        new ChargeEndpoint(this).getDirectChargeStatus(pollingBill, txnId, weak(callback));
    }

    public void getPaymentBreakup(WeakReference<OlaMoneyCallback> callback, String billingData, String checkSum) {
        new ChargeEndpoint(this).getPaymentBreakup(billingData, checkSum, callback, null);
    }

    ////////////////////////////////////////// Coupons, offers //////////////////////////////////////////

    public void getCreditCoupons(OlaMoneyCallback callback, VolleyTag tag) {
        new CouponFetchEndPoint(this).fetch(CouponFetchEndPoint.TRANSACTION_TYPE_CREDIT, null, null, weak(callback), tag);
    }

    public void getDebitCoupons(String servicePaymentType, String operator, OlaMoneyCallback callback, VolleyTag tag) {
        new CouponFetchEndPoint(this).fetch(CouponFetchEndPoint.TRANSACTION_TYPE_DEBIT, servicePaymentType, operator, weak(callback), tag);
    }

    public void verifyCouponCode(String couponCode, VerifyCouponBody body, OlaMoneyCallback callback, VolleyTag tag) {
        new CouponVerifyEndPoint(this).verify(couponCode, body, weak(callback), tag);
    }

    public void getAllAndNearOffers(int pageNumber, int pageSize, OlaMoneyCallback callback) {
        new OfferEndpoint(this).getOffers(pageNumber, pageSize, "debit", null, null,
                Double.MIN_VALUE, Double.MIN_VALUE, "all", weak(callback));
    }

    /**
     * Sends the last known location ("longitude,latitude" in the session), or none.
     */
    public void getNearOffers(int pageNumber, int pageSize, OlaMoneyCallback callback) {
        double lat = Double.MIN_VALUE;
        double lon = Double.MIN_VALUE;
        String[] location = getSessionInfo().getLocation().split(",");
        if (location.length == 2) {
            lon = Double.parseDouble(location[0]);
            lat = Double.parseDouble(location[1]);
        }
        new OfferEndpoint(this).getOffers(pageNumber, pageSize, "debit", null, null, lat, lon, "near", weak(callback));
    }

    //////////////////////////////////////////// Recents ////////////////////////////////////////////

    public void getAllRecents(int max, OlaMoneyCallback callback, VolleyTag tag) {
        new RecentsEndPoint(this).getRecents(max, null, null, null, weak(callback), tag);
    }

    public void getPeerRecents(int max, OlaMoneyCallback callback, VolleyTag tag) {
        new RecentsEndPoint(this).getRecents(max, "peer", null, null, weak(callback), tag);
    }

    public void getPgRecents(int max, OlaMoneyCallback callback, VolleyTag tag) {
        new RecentsEndPoint(this).getRecents(max, "pg", null, null, weak(callback), tag);
    }

    public void getMobileRecents(int max, boolean prepaid, OlaMoneyCallback callback, VolleyTag tag) {
        new RecentsEndPoint(this).getRecents(max, "servicepayment", "mobile", prepaid ? "prepaid" : "postpaid", weak(callback), tag);
    }

    public void getDatacardRecents(int max, boolean prepaid, OlaMoneyCallback callback, VolleyTag tag) {
        new RecentsEndPoint(this).getRecents(max, "servicepayment", "datacard", prepaid ? "prepaid" : "postpaid", weak(callback), tag);
    }

    ////////////////////////////////////////// Transactions //////////////////////////////////////////

    public void getTransactions(String transactionType, int countPerPage, long beforeTime, long id, OlaMoneyCallback callback,
                                String transactionSubType, boolean optionalFieldsRequired) {
        new TransactionsEndpoint(this).getTransactions(transactionType, countPerPage, beforeTime, id, weak(callback),
                transactionSubType, optionalFieldsRequired);
    }

    public void getBBPSTransactions(String transactionType, int countPerPage, long beforeTime, long id, OlaMoneyCallback callback,
                                    String transactionSubType, boolean optionalFieldsRequired) {
        new TransactionsEndpoint(this).getBBPSTransactions(transactionType, countPerPage, beforeTime, id, weak(callback),
                transactionSubType, optionalFieldsRequired);
    }

    public void getSupportDirection(OlaMoneyCallback callback, String transactionId) {
        new TransactionsEndpoint(this).getSupportDirection(transactionId, weak(callback));
    }

    public void submitTransactionIssue(SubmitTxnIssue submitTxnIssue, OlaMoneyCallback callback) {
        new TransactionsEndpoint(this).submitTransactionIssue(submitTxnIssue, weak(callback));
    }

    ////////////////////////////////////////// Dashboards //////////////////////////////////////////

    public void getOMDashboardSections(OlaMoneyCallback callback, long lat, long lng, String endToEndId) {
        new DashboardEndpoint(this).getCombinedDashboard(null, lat, lng, weak(callback), endToEndId);
    }

    public void getWalletDashboardSections(OlaMoneyCallback callback) {
        new DashboardEndpoint(this).getWalletDashboard(null, 0L, 0L, weak(callback), null);
    }

    public void getContextCard(String context, OlaMoneyCallback callback) {
        new DashboardEndpoint(this).getPostPaymentCards(context, weak(callback));
    }

    public void getEverydayCardManagementOptions(OlaMoneyCallback callback) {
        new ECSEndpoint(this).getCardOptions(weak(callback), null);
    }

    public void putApi(String url, Map<String, String> params, OlaMoneyCallback callback, int requestCode, String tag) {
        new BannerEndpoint(this).putData(url, params, weak(callback), tag, requestCode);
    }

    /////////////////////////////////////////// Postpaid ///////////////////////////////////////////

    public void getPPDashboardSections(OlaMoneyCallback callback) {
        new CreditEndpoint(this).getPPDashboardSections(weak(callback));
    }

    public void getOnboardingDetails(OlaMoneyCallback callback, String version) {
        new CreditEndpoint(this).getPPOnboardingDetails(weak(callback), version);
    }

    public void getPendingStatus(String resUri, OlaMoneyCallback callback, String tag) {
        new CreditEndpoint(this).getPendingStatus(resUri, weak(callback), tag);
    }

    /**
     * The caller gives the code its answer carries (675 clear dues, 676 on SI delete).
     */
    public void transferToCredit(double amount, String context, OlaMoneyCallback callback, int which, VolleyTag tag) {
        new CreditEndpoint(this).transferToCredit(new TransferCredit(amount, context), weak(callback), which, tag);
    }

    public void handleClearCredit(String channel, String context, OlaMoneyCallback callback, VolleyTag tag) {
        new CreditEndpoint(this).handleClearCredit(channel, context, weak(callback), tag);
    }

    public void getJuspayPaymentStatus(String txnId, OlaMoneyCallback callback, VolleyTag tag) {
        new CreditEndpoint(this).getJuspayPaymentStatus(txnId, weak(callback), tag);
    }

    public void deleteJuspaySI(OlaMoneyCallback callback) {
        new CreditEndpoint(this).deleteJuspaySI(weak(callback));
    }

    public void requestSubscribe(String balanceType, String action, OlaMoneyCallback callback, VolleyTag tag) {
        new SelectEndPoint(this).requestSubscribe(balanceType, action, weak(callback), tag);
    }

    ////////////////////////////////////// Standing instruction //////////////////////////////////////

    public void getSiUserInfo(OlaMoneyCallback callback, VolleyTag tag) {
        new StandingInstructionEndpoint(this).getUserInfo(weak(callback), tag);
    }

    public void subscribeSi(SiUserInfoResponse siParams, OlaMoneyCallback callback, VolleyTag tag) {
        new StandingInstructionEndpoint(this).subscribe(siParams, weak(callback), tag);
    }

    ///////////////////////////////////////// Pay and transfer /////////////////////////////////////////

    public void transferAmount(String number, double amount, String comment, String name, String entity,
                               OlaMoneyCallback callback, VolleyTag tag, String transactionRef) {
        new P2PEndPoint(this).transferAmount(number, amount, comment, name, entity, weak(callback), tag, transactionRef);
    }

    public void getMerchantName(String id, OlaMoneyCallback callback, VolleyTag tag) {
        new P2MEndpoint(this).getMerchantName(id, weak(callback), tag);
    }

    public void sendToMerchant(String id, int amount, OlaMoneyCallback callback, VolleyTag tag) {
        new P2MEndpoint(this).sendToMerchant(id, amount, weak(callback), tag);
    }

    public void getMerchantFromQRCode(String qrCodeId, OlaMoneyCallback callback) {
        new P2MEndpoint(this).getMerchantFromQRCode(qrCodeId, weak(callback));
    }

    public void getMerchantNameFromPhoneNumber(String phoneNumber, OlaMoneyCallback callback) {
        new P2MEndpoint(this).getMerchantNameFromPhoneNumber(phoneNumber, weak(callback));
    }

    public void refreshPaymentCodeTokens(PaymentToken[] paymentTokens, OlaMoneyCallback callback) {
        new PaymentTokensEndpoint(this).refreshTokens(paymentTokens, weak(callback));
    }

    ////////////////////////////////////// Recharges and bills //////////////////////////////////////

    public void getOperatorCircleDetails(String contactNumber, String operator, String type, OlaMoneyCallback callback, VolleyTag tag) {
        new MobileRechargeEndPoint(this).getOperatorCircleDetails(contactNumber, operator, type, weak(callback), tag);
    }

    public void getPlanList(String contactNumber, String billerId, int circleId, OlaMoneyCallback callback, VolleyTag tag) {
        new MobileRechargeEndPoint(this).getPlanList(contactNumber, billerId, circleId, "android", weak(callback), tag);
    }

    public void getOperators(String type, String category, OlaMoneyCallback callback, VolleyTag tag) {
        new MobileRechargeEndPoint(this).requestOperatorsList(type, category, weak(callback), tag);
    }

    public void requestRechargeStatus(String transactionId, OlaMoneyCallback callback, VolleyTag tag) {
        new MobileRechargeEndPoint(this).requestRechargeStatus(transactionId, weak(callback), tag);
    }

    public void getUtilityBillDetails(FetchBillRequest fetchBillRequest, OlaMoneyCallback callback) {
        new MobileRechargeEndPoint(this).getUtilityBillDetails(fetchBillRequest, weak(callback));
    }

    public void requestUtilityBillPayment(String uniqueBillId, String amount, String couponCode, String authenticator,
                                          boolean isBbpsTransaction, OlaMoneyCallback callback) {
        new MobileRechargeEndPoint(this).requestUtilityBillPayment(uniqueBillId, amount, couponCode, authenticator,
                isBbpsTransaction, weak(callback));
    }

    ///////////////////////////////////////// BBPS complaints /////////////////////////////////////////

    public void getBBpsConfig(OlaMoneyCallback callback) {
        new BBPSEndpoint(this).getComplaintConfig(weak(callback));
    }

    public void registerComplaint(ComplaintRequest complaintRequest, OlaMoneyCallback callback) {
        new BBPSEndpoint(this).postComplaint(complaintRequest, weak(callback));
    }

    public void getRecentComplaints(OlaMoneyCallback callback) {
        new BBPSEndpoint(this).getRecentComplaint(weak(callback));
    }

    public void getComplaintStatus(OlaMoneyCallback callback, String complaintId, String complaintType, String uniqueBillId) {
        new BBPSEndpoint(this).getComplaintStatus(weak(callback), complaintId, complaintType, uniqueBillId);
    }

    public void generateOtp(String mobile, OlaMoneyCallback callback) {
        new PasswordEndpoint(this).generateOtp(mobile, weak(callback));
    }

    /////////////////////////////////////////// Password ///////////////////////////////////////////

    public void requestPasswordResetOtp(String mobile, OlaMoneyCallback callback) {
        new PasswordEndpoint(this).requestPasswordResetOtp(mobile, weak(callback));
    }

    public void validateForgotOtp(String mobile, String verificationId, String otp, OlaMoneyCallback callback) {
        new PasswordEndpoint(this).validateForgotOtp(mobile, verificationId, otp, weak(callback));
    }

    public void updatePassword(String mobile, String token, String password, OlaMoneyCallback callback) {
        new PasswordEndpoint(this).updatePassword(mobile, token, password, weak(callback));
    }

    public void changePassword(String currentPassword, String newPassword, String confirmPassword, OlaMoneyCallback callback) {
        new PasswordEndpoint(this).changePassword(currentPassword, newPassword, confirmPassword, weak(callback));
    }

    ///////////////////////////////////////// Payment limits /////////////////////////////////////////

    public void getPaymentLimits(OlaMoneyCallback callback) {
        new PaymentLimitsEndpoint(this).getPaymentLimit(weak(callback));
    }

    public void setPaymentLimit(OlaMoneyCallback callback, long numberOfTransactions, long transactionAmount, String paymentType) {
        new PaymentLimitsEndpoint(this).updatePaymentLimit(numberOfTransactions, transactionAmount, paymentType, weak(callback));
    }

    public void validatePaymentLimitsOTP(String otp, long referenceId, OlaMoneyCallback callback) {
        new PaymentLimitsEndpoint(this).validateOtp(otp, referenceId, weak(callback));
    }

    public void resendPaymentLimitsOTP(long referenceId, OlaMoneyCallback callback) {
        new PaymentLimitsEndpoint(this).resendOtp(referenceId, weak(callback));
    }

    ///////////////////////////////////////////// KYC /////////////////////////////////////////////

    public void uploadDocs(String url, Map<String, VolleyMultipartRequest.TextPart> files, OlaMoneyCallback callback,
                           CaptureRequest.OtherFlowAttr attr, VolleyTag tag) {
        new FileUploadEndpoint(this).upload(url, getEncryptedId(), files, attr, weak(callback), tag);
    }

    ////////////////////////////////////////// Rating //////////////////////////////////////////

    public void getFeedbackTriggerDetails(FeedbackTriggerEnum triggerAction, OlaMoneyCallback callback) {
        new RatingEndpoint(this).getFeedbackTriggerDetails(triggerAction, weak(callback));
    }

    public void postHappySuccessFeedback(int rating) {
        sendFeedback(rating, -1, "happy_rate_on_store");
    }

    public void postHappyCrossFeedback(int rating) {
        sendFeedback(rating, -1, "happy_closed");
    }

    public void postImprovementFeedback(int rating, int improvementId) {
        sendFeedback(rating, improvementId, "improvement_selected");
    }

    public void postImprovementCrossFeedback(int rating) {
        sendFeedback(rating, -1, "improvement_closed");
    }

    public void postSadCrossFeedback(int rating) {
        sendFeedback(rating, -1, "sad_closed");
    }

    public void postSadMailFeedback(int rating) {
        sendFeedback(rating, -1, "sad_write_to_us");
    }

    public void postLaterFeedback() {
        sendFeedback(0, -1, "later");
    }

    public void postNeverFeedback() {
        sendFeedback(0, -1, "never");
    }

    // Nobody waits for the answer (753).
    private void sendFeedback(int rating, int improvementId, String uiEvent) {
        new RatingEndpoint(this).sendFeedback(rating, improvementId, uiEvent, new WeakReference<>(null));
    }
}
