/*
 * Runs the postpaid credit screens and the flow for clearing dues in one activity. On creation or
 * on a new intent it may first show a biometric prompt, then uses the launch_state extra to show
 * onboarding, the dashboard or a payment status fragment, or to start a clear-dues request at
 * once. Requests go through OlaClient, and the results come back to onSuccess and onFailure, which
 * branch on response.which. From there the user is sent to a wallet pay sheet, the load activity,
 * a Juspay or RazorPay payment, or an Ola Pay request. Results from other activities, the Juspay
 * observer and event-bus events all end in one shared BottomSheetDialog that shows a shimmer,
 * success or failure. The intent extras carry the transaction id and the si_delete flag from one
 * step to the next, and static fields keep the latest transfer and Juspay responses for the static
 * cross-sell getters.
 */
package com.lorvinor.olamoneyrest.core.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.Repository;
import com.lorvinor.olamoneyrest.core.bottomsheet.CreditBlockerBottomSheet;
import com.lorvinor.olamoneyrest.core.bottomsheet.CreditPaymentLoader;
import com.lorvinor.olamoneyrest.core.bottomsheet.OnNextBottomSheetAction;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.core.events.CancelOnStatusDashboardEvent;
import com.lorvinor.olamoneyrest.core.events.OmCreditAcceptedEvent;
import com.lorvinor.olamoneyrest.core.events.RetryOnStatusDashboardEvent;
import com.lorvinor.olamoneyrest.core.events.ShowSIDetailEvent;
import com.lorvinor.olamoneyrest.core.facilitators.CreditProtectContract;
import com.lorvinor.olamoneyrest.core.fragments.CreditOnBoardingFragment;
import com.lorvinor.olamoneyrest.core.fragments.PPDashboardFragment;
import com.lorvinor.olamoneyrest.core.fragments.PaymentStatusFragment;
import com.lorvinor.olamoneyrest.core.fragments.PostpaidSIFragment;
import com.lorvinor.olamoneyrest.core.fragments.TransactionOtpFragment;
import com.lorvinor.olamoneyrest.core.inapp.BottomSheetPresenter;
import com.lorvinor.olamoneyrest.core.inapp.LoadActivity;
import com.lorvinor.olamoneyrest.core.inapp.PayActivity;
import com.lorvinor.olamoneyrest.core.viewmodel.CreditProtectVM;
import com.lorvinor.olamoneyrest.core.widgets.ProgressButton;
import com.lorvinor.olamoneyrest.kyc.CommonUtils;
import com.lorvinor.olamoneyrest.models.BottomSheetViewBuilder;
import com.lorvinor.olamoneyrest.models.Interruption;
import com.lorvinor.olamoneyrest.models.JuspaySdkResponse;
import com.lorvinor.olamoneyrest.models.NetworkAction;
import com.lorvinor.olamoneyrest.models.NetworkButton;
import com.lorvinor.olamoneyrest.models.OMAttributes;
import com.lorvinor.olamoneyrest.models.OneTimeEvent;
import com.lorvinor.olamoneyrest.models.ViewDetails;
import com.lorvinor.olamoneyrest.models.VolleyTag;
import com.lorvinor.olamoneyrest.models.responses.CreditTransferResponse;
import com.lorvinor.olamoneyrest.models.responses.CrossSellProduct;
import com.lorvinor.olamoneyrest.models.responses.ErrorResponse;
import com.lorvinor.olamoneyrest.models.responses.HandleCreditResponse;
import com.lorvinor.olamoneyrest.models.responses.JuspayStatusResponse;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.PayuStatusResponse;
import com.lorvinor.olamoneyrest.models.responses.SubscribeError;
import com.lorvinor.olamoneyrest.utils.BiometricCallback;
import com.lorvinor.olamoneyrest.utils.BiometricHelper;
import com.lorvinor.olamoneyrest.utils.EventTagger;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.olamoneyrest.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class OMPostpaidActivity extends com.lorvinor.olamoneyrest.core.activities.BaseOMActivity implements OlaMoneyCallback,
        OnNextBottomSheetAction , BiometricCallback {
    /**
     * Action sent with requestSubscribe when the user backs out of onboarding before credit is
     * activated.
     */
    private static final String ACTION_DISMISS = "dismiss";
    /**
     * Request code for the add-card flow; its result is forwarded to OlaClient call 8 with
     * transaction_ignored set to true.
     */
    private static final int ADD_CARD_CODE = 101;
    public static final String BACK_DISABLED = "back_disabled";
    public static final String BALANCE_TYPE_OUTSTANDING = "outstanding";
    public static final String BILLING_CYCLE = "billing_cycle";
    private static final int CHOOSE_BANK_CODE = 112;
    public static final String CREDIT_LIMIT = "credit_limit";
    public static final String DEEPLINK_DATA = "deeplink_data";
    /**
     * Returned by getRequestCodeForType for types it does not map; the requestCode > 0 check in
     * onSuccess keeps this value from launching LoadActivity.
     */
    public static final int DETAIL = 0;
    /**
     * Result code that setResultDismissed reports to the caller when the user leaves onboarding or
     * accepts credit.
     */
    public static final int DISMISS_RESULT_CODE = 1;
    public static final String FROM_NAVIGATION_BAR = "from_navigation_bar";
    public static final String LAUNCH_SOURCE_HARD_BLOCK = "hard_block";
    public static final String LAUNCH_SOURCE_SOFT_BLOCK = "soft_block";
    /**
     * Extra read by launchRespectiveStates: ONBOARDING, LOAD_MONEY, PAY and OM_CARD pick specific
     * flows, and any other value, including the default 0, opens the dashboard.
     */
    public static final String LAUNCH_STATE = "launch_state";
    public static final int LOAD_MONEY = 2;
    private static final int OLA_PAY_CARD_CODE = 111;
    public static final int OM_CARD = 7;
    public static final int ONBOARDING = 1;
    public static final int PAY = 3;
    /**
     * Used both as the LoadActivity request code for the "outstanding" type and as the
     * onActivityResult case that checks PayU status.
     */
    public static final int REQUEST_DIRECT_PAY = 5;
    /**
     * Used both as the LoadActivity request code for the "load_pay" type and as the
     * onActivityResult case that transfers the outstanding amount to credit.
     */
    public static final int REQUEST_LOAD_MONEY = 4;
    public static final String SCREEN = "screen_no";
    public static final String SHOW_BIOMETRIC = "show_biometric";
    /**
     * Serves as the intent extra key for the boolean SI-deletion flag and also as the context
     * string sent to the server while that flag is set.
     */
    public static final String SI_DELETE = "si_delete";
    public static final String SOURCE = "source";
    public static final String SUBSCRIPTION_TYPE = "subscription_type";
    public static final String TAG = "OMPostpaidActivity";
    /**
     * A result with this code from the Ola Pay card or bank chooser is reported to call 8 as
     * ignored, and the result intent is not forwarded.
     */
    private static final int TRANSACTION_IGNORE = 105;
    public static final String VERSION = "version";
    /**
     * Static fields are shared by every instance; creditResponse and mjuspay are read by the
     * static getters getCreditResponseData and getCreditProductData.
     */
    private static CreditProtectVM creditProtectVM;
    private static CreditTransferResponse creditResponse;
    private static Repository mRepository;
    private static Context mcontext;
    private static JuspayStatusResponse mjuspay;
    private static TILE mtile;
    /**
     * Set to true in the OM_CARD launch when the source is hard_block or soft_block, and passed to
     * PaymentStatusFragment; getType also returns it.
     */
    public static Boolean autoClose =false;
    CrossSellProduct crossSellProduct;
    private ViewGroup mBaseView;
    private BottomSheetDialog mBottomSheetDialog;
    /**
     * Cross-sell blocker sheet that handleNextAction builds and adds after a delay;
     * closeBottomSheet and handleCreditProtect dismiss it.
     */
    CreditBlockerBottomSheet mCredit;
    private String mDeeplinkData;
    boolean hideBottomSheet = false;
    /**
     * True while a biometric prompt is pending; onResume reads it to decide whether to open a new
     * prompt or rebuild the current one.
     */
    boolean isBiometricOpen = false;
    private String mTransactionID = "";
    private BiometricHelper biometricHelper;
    /**
     * Delay in milliseconds before handleNextAction adds the blocker sheet, so it opens 2 seconds
     * after the next action starts.
     */
    private int mDelay = 2000;
    /**
     * Set by onPaymentError; afterwards a Juspay hide_loader event dismisses the sheet only when
     * the dashboard is the current fragment, so the RazorPay failure sheet stays up over other
     * screens.
     */
    public boolean isFromRazorPay = false;
    private OlaClient mOlaClient;
    /**
     * Amount due from the latest HandleCreditResponse; the pay, success and failure sheets show
     * it, and transferToCredit sends it.
     */
    private double mOutStanding;
    private ProgressBar mProgressBar;
    private String mSegmentTypeString;
    /**
     * Returned from showProgressForToken; it starts true and launchRespectiveStates sets it false
     * for LOAD_MONEY and PAY, which show their own shimmer instead.
     */
    private boolean mShowLoaderForAuth;
    /**
     * Launch source from the SOURCE extra; it is resent on retries, added to deeplinks, and the
     * hard/soft block values suppress interruptions and blocker sheets.
     */
    private String mSource;
    private CreditProtectContract mcreditcontract;
    /**
     * Marks a prompt that onResume opened on return from the background, so a successful
     * authentication there does not run launchRespectiveStates again.
     */
    boolean isComingFromBG = false;






    /**
     * Handles only the subscribe-dismiss request sent from onOverrideBackPress, kept apart from
     * the activity's main callback; both branches act only when response.which is 165.
     */
    private OlaMoneyCallback onboardingCallback = new OlaMoneyCallback() {

        @Override
        public void onSuccess(OlaResponse response) {
            // Drops late responses once the activity is finishing, so no dialog is built for a
            // closing window.
            if (isFinishing()) return;
            switch (response.which) {
                case 165:
                    hideProgressDialog();
                    finish();
            }
        }

        @Override
        public void onFailure(OlaResponse response) {
            if (isFinishing()) return;
            switch (response.which) {
                case 165:
                    hideProgressDialog();
                    // A SubscribeError gets a one-button dialog with the server message, or a
                    // generic message if that is empty, and OK finishes the activity; any other
                    // payload gets only a toast.
                    if (response.data instanceof SubscribeError) {
                        String subscribeError = ((SubscribeError) response.data).message;
                        if (TextUtils.isEmpty(subscribeError)) {
                            subscribeError = getString(R.string.something_went_wrong);
                        }
                        LayoutInflater inflater = (LayoutInflater) getSystemService(
                                Context.LAYOUT_INFLATER_SERVICE);
                        View dialogView = inflater.inflate(R.layout.om_view_dialog_ok_button, null, false);
                        AlertDialog dialog = new AlertDialog.Builder(OMPostpaidActivity.this)
                                .setView(dialogView).create();
                        ((TextView) dialogView.findViewById(R.id.item_header)).setText(getString(R.string.ola_money_pp));
                        ((TextView) dialogView.findViewById(R.id.item_message)).setText(subscribeError);
                        dialogView.findViewById(R.id.button_ok).setOnClickListener((view) -> finish());
                        dialog.show();
                    } else {
                        Toast.makeText(OMPostpaidActivity.this,
                                R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                    }

            }
        }
    };


    public OMPostpaidActivity() {
    }

    /**
     * Android creates activities through the no-argument constructor; this overload runs only when
     * code constructs the object directly. The field is still null at this point, so the argument
     * is stored.
     */
    public OMPostpaidActivity(CreditProtectContract mcreditcontract) {
        if (this.mcreditcontract == null) {
            this.mcreditcontract = mcreditcontract;
        }
    }





    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is requested on every API level except 26 (O), where the orientation is left
        // unset.
        if(android.os.Build.VERSION.SDK_INT!=android.os.Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        isComingFromBG = false ;
        setContentView(R.layout.activity_postpaid_dashboard);

        mBaseView = findViewById(R.id.fragment_container);
        mOlaClient = OlaClient.getInstance(this);
        // The token-fetch loader is on by default; LOAD_MONEY and PAY launches turn it off in
        // launchRespectiveStates.
        mShowLoaderForAuth = true;
        mRepository = Repository.Companion.getInstance();
        creditProtectVM = new ViewModelProvider(this).get(CreditProtectVM.class);

        // Juspay is prefetched early, and its events are observed for this activity's lifecycle;
        // each event reaches onJuspayResult wrapped in a OneTimeEvent.
        Utils.prefetchJuspay(this, null);
        mJuspayViewModel.getJuspayEventData().observe(this, this::onJuspayResult);


        // With show_biometric true in the cabs app, the screen setup waits for
        // onAuthenticationSuccess. A false value, a missing extra or another app goes straight to
        // launchRespectiveStates.
        if( getIntent().hasExtra(SHOW_BIOMETRIC)){

            if (getIntent().getBooleanExtra(SHOW_BIOMETRIC,false)&& OMSessionInfo.getInstance().isThisCabsApp()) {
                biometricHelper = new BiometricHelper(OMPostpaidActivity.this, OMPostpaidActivity.this);
                biometricHelper.initializeBiometricPrompt(OMPostpaidActivity.this);
                isBiometricOpen = true;


            } else {
                launchRespectiveStates();
            }
        }
        else {
            launchRespectiveStates();
        }





    }





    /**
     * Forwards the flag to the dashboard only when the fragment is found by tag and is added;
     * otherwise it does nothing.
     */
    public void changeDashboardRefreshStatus(boolean b) {
        Fragment dashboard = getSupportFragmentManager().findFragmentByTag(PPDashboardFragment.TAG);
        if (dashboard == null || !dashboard.isAdded()) {
            return;
        }
        ((PPDashboardFragment) dashboard).changeDashboardRefreshStatus(b);
    }

    /**
     * Dismisses the cross-sell blocker only if handleNextAction built one and it is visible.
     */
    public void closeBottomSheet() {
        if (mCredit != null) {
            if (mCredit.isVisible()) {
                mCredit.dismiss();
            }
        }
    }

    /**
     * Assigns the static field, so the TILE stored here is shared by every instance of the
     * activity.
     */
    public void closeTile(TILE mtile) {

        this.mtile = mtile;

    }

    /**
     * Juspay is initialized after token auth whether it succeeded or failed, so payment flows can
     * start either way.
     */
    @Override
    protected void onPostAuthSuccess() {
        initJuspay();

    }

    @Override
    protected void onPostAuthFailure() {
        initJuspay();
    }

    @Override
    protected boolean showProgressForToken() {
        return mShowLoaderForAuth;
    }


    /**
     * Starts a clear-dues request whose result arrives in onSuccess/onFailure as case 692 or its
     * failure. The source "delete si" stores true in the si_delete extra and sends the context
     * si_delete. Any other source, for example "retry payment", stores false and sends a null
     * context. handleLoadResult, getClearDuesContext and the failure sheet's retry read that extra
     * later.
     */
    public void handleCreditClear(boolean showProgressBar, String source) {
        boolean lastGaveAllLimit = !"delete si".equals(source);
        EventTagger.tagPPClearDuesClicked(source);
        String siDeleteContext = null;
        if(getIntent()!=null) {

            getIntent().putExtra(SI_DELETE, "delete si".equals(source));
        }


        if (!lastGaveAllLimit) {
            siDeleteContext = SI_DELETE;
        }
        if (showProgressBar) {
            showShimmer();
        }
        mOlaClient.handleClearCredit(source, siDeleteContext, this, new VolleyTag(TAG, null, null));
    }

    /**
     * Asks OlaClient to delete the Juspay standing instruction; the result is handled as case 716
     * in onSuccess/onFailure.
     */
    public void callDeleteSI() {
        EventTagger.tagDeleteJuspaySIRequested();
        mOlaClient.deleteJuspaySI(this);
    }

    /**
     * Reuses the shared dialog or creates it once, then swaps in a fresh direct_pay_sheet whose
     * shimmer has a minimum height. While the dashboard reports the device as locked, the content
     * is set but the dialog is not shown.
     */
    private void showShimmer() {
        if (mBottomSheetDialog == null) {
            mBottomSheetDialog = new BottomSheetDialog(this, R.style.OMBottomSheetDialog);
        }
        ViewGroup payCard = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.direct_pay_sheet, null);
        payCard.findViewById(R.id.shimmer_container).setMinimumHeight(
                (int) getResources().getDimension(R.dimen.short_shimmer_height));
        mBottomSheetDialog.setContentView(payCard);
        if (!PPDashboardFragment.isDeviceLocked)
            mBottomSheetDialog.show();

    }

    /**
     * The sticky event is removed first so it is not delivered again on a later registration. The
     * dashboard then replaces onboarding with source "postpaid_onboarding" and the dismissed
     * result is set.
     */
    public void onEventMainThread(OmCreditAcceptedEvent ev) {
        EventBus.getDefault().removeStickyEvent(OmCreditAcceptedEvent.class);
        setResultDismissed();
        Bundle bundle = new Bundle();
        bundle.putString(SOURCE, "postpaid_onboarding");
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container,
                PPDashboardFragment.newInstance(bundle), PPDashboardFragment.TAG).commit();
    }

    /**
     * The SI detail screen goes on the back stack under the dashboard's tag;
     * handleJuspayLoadResult later pops that entry by the same name.
     */
    public void onEventMainThread(ShowSIDetailEvent ev) {
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container,
                PostpaidSIFragment.newInstance(ev.mSection, ev.hasDues), PostpaidSIFragment.TAG)
                .addToBackStack(PPDashboardFragment.TAG).commit();
    }

    /**
     * Marks the dashboard for refresh, retries clear-dues with the original launch source, then
     * pops the status screen.
     */
    public void onEventMainThread(RetryOnStatusDashboardEvent ev) {
        changeDashboardRefreshStatus(true);
        handleCreditClear(true, mSource);
        getOnBackPressedDispatcher().onBackPressed();
    }

    public void onEventMainThread(CancelOnStatusDashboardEvent ev) {
        changeDashboardRefreshStatus(true);
        getOnBackPressedDispatcher().onBackPressed();
    }

    public void initJuspay() {
        mJuspayViewModel.initiateJuspay(this);
    }

    /**
     * A null from getContentIfNotHandled means there is nothing to handle, and the method returns
     * without action.
     */
    private void onJuspayResult(OneTimeEvent<JuspaySdkResponse> eventContent) {
        JuspaySdkResponse event = eventContent.getContentIfNotHandled();
        if (event != null) {
            // With the dashboard on top the sheet is always dismissed; on other screens it stays
            // open after a RazorPay error so the failure sheet remains visible.
            if ("hide_loader".equals(event.event)) {
                if (mBottomSheetDialog != null && mBottomSheetDialog.isShowing()) {
                    Fragment dashboard = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                    if (dashboard instanceof PPDashboardFragment) {
                        mBottomSheetDialog.dismiss();
                    } else if(!isFromRazorPay) {
                        mBottomSheetDialog.dismiss();
                    }



                }
            }
            else if ("init_data_loaded".equals(event.event) || "do_init_retry".equals(event.event)) {
                Fragment dashboard = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                if (dashboard instanceof PPDashboardFragment) {
                    ((PPDashboardFragment) dashboard).hideProgressBar();
                }

                mJuspayViewModel.initiateJuspay(this);
            } else {
                // Events with any other name are treated as a payment result whose data carries
                // the status.
                propagateResult(event.data);
            }
        }
    }

    /**
     * Hides the dashboard progress bar and shows the shimmer while handleJuspayLoadResult checks
     * the status.
     */
    private void propagateResult(JSONObject data) {
        Fragment dashboard = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (dashboard instanceof PPDashboardFragment) {
            ((PPDashboardFragment) dashboard).hideProgressBar();
        }
        showShimmer();
        handleJuspayLoadResult(data);
    }

    public void setResultDismissed() {

        setResult(DISMISS_RESULT_CODE);
    }

    /**
     * The toolbar home arrow goes through the same path as a system back press.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * If onboarding is visible and credit is not activated, back sends a dismiss subscription,
     * sets the dismissed result and tags an event with the segment type; onboardingCallback
     * finishes the activity when the request succeeds. In all other cases the base back handling
     * runs.
     */
    @Override
    public void onOverrideBackPress() {
        Log.e("Resume_1","onOverrideBackPress");
        CreditOnBoardingFragment creditOnBoardingFragment = (CreditOnBoardingFragment) getSupportFragmentManager()
                .findFragmentByTag("CreditOnBoardingFragment");
        if (creditOnBoardingFragment != null && creditOnBoardingFragment.isVisible()
                && !creditOnBoardingFragment.isCreditActivated()) {
            showProgressDialog();
            mOlaClient.requestSubscribe(BALANCE_TYPE_OUTSTANDING, ACTION_DISMISS,
                    onboardingCallback, new VolleyTag(TAG, null, null));
            setResultDismissed();
            Map<String, String> eventAttribute = Utils.getEventAttribute(mSource,mDeeplinkData);
            eventAttribute.put("credit segment type", mSegmentTypeString);
            OMSessionInfo.getInstance().tagEvent("credit onboarding dismiss click event", eventAttribute);
        } else {
            super.onOverrideBackPress();
        }
    }

    /**
     * A non-empty transaction_id from the returned intent is copied into this activity's intent
     * before routing, so later status calls can read it with getTransactionIdFromIntent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String transactionId = null;
        if (data != null) {
            transactionId = data.getStringExtra("transaction_id");
            if (!TextUtils.isEmpty(transactionId)) {
                putTransactionIdInIntent(transactionId);
            }
        }
        switch (requestCode) {
            case REQUEST_LOAD_MONEY:
                handleLoadResult(resultCode, transactionId);
                break;
            case REQUEST_DIRECT_PAY:
                handleDirectPayResult(resultCode, transactionId);
                break;
            case ADD_CARD_CODE:
                // Adding a card is always reported as ignored; the response to call 8 is handled
                // in onSuccess/onFailure case 8.
                mOlaClient.call(8, new HashMap<String,Object>(){{put("transaction_ignored",true);}}, this);
                break;
            case OLA_PAY_CARD_CODE:
            case CHOOSE_BANK_CODE:
                HashMap<String,Object> params = new HashMap<String, Object>();
                // Unless the result code is TRANSACTION_IGNORE, the whole result intent is passed
                // to call 8 along with transaction_ignored false.
                if(resultCode!=TRANSACTION_IGNORE){
                    params.put("result_intent",data);
                    params.put("transaction_ignored",false);
                }
                else {
                    params.put("transaction_ignored",true);
                }
                mOlaClient.call(8, params, this);


                break;
            // Reads the boolean RazorPay_Result extra; with no data or no such extra, nothing
            // happens.
            case 304:
                if(data!=null&&data.hasExtra("RazorPay_Result"))
                {

                    if(data.getBooleanExtra("RazorPay_Result",false)){

                        onPaymentSuccess();
                    }

                    else{

                        onPaymentError();

                    }

                }

                break;
        }

    }

    /**
     * On success the si_delete extra is read and then reset to false, so only this transfer
     * carries the SI-deletion context. The transfer uses request id 676, which onSuccess reports
     * as "load_and_pay". On any other result the caller gets RESULT_CANCELED and a failure sheet
     * with a retry button but no failure event.
     */
    private void handleLoadResult(int resultCode, String transactionId) {
        if (resultCode == PayActivity.RESULT_SUCCESS) {
            showShimmer();
            String siDeleteContext = null;
            if (getIntent() != null) {
                if (getIntent().getBooleanExtra(SI_DELETE, false)) {
                    siDeleteContext = SI_DELETE;
                }
                getIntent().putExtra(SI_DELETE, false);
            }
            mOlaClient.transferToCredit(mOutStanding, siDeleteContext, this,
                    676,
                    new VolleyTag(TAG, null, null));
        } else {
            setResult(Activity.RESULT_CANCELED);
            showFailureSheet(getString(R.string.payment_incomplete), true, false, null);
        }
    }

    /**
     * On success the PayU status is fetched for the returned transaction id, with the SI context
     * if the flag is still set; otherwise a failure sheet with retry is shown.
     */
    private void handleDirectPayResult(int resultCode, String transactionId) {
        if (resultCode == PayActivity.RESULT_SUCCESS) {
            mOlaClient.getPayuStatus(transactionId, getClearDuesContext(), this, new VolleyTag(TAG,
                    TAG, null));
        } else {
            setResult(Activity.RESULT_CANCELED);
            showFailureSheet(getString(R.string.payment_incomplete), true, false, null);
        }
    }

    /**
     * A JSONException stops the parsing early and keeps whatever was read. For example,
     * {"status":"CHARGED"} with no si_deactivate key sets status and leaves si_deactivate false,
     * so the payment still goes on to the status check.
     */
    private void handleJuspayLoadResult(JSONObject juspayResponse) {
        String status = null;
        String transactionId = getTransactionIdFromIntent();
        boolean si_deactivate = false;
        try {
            if (juspayResponse != null) {
                status = juspayResponse.getString("status");
                si_deactivate = juspayResponse.getBoolean("si_deactivate");
            }
        } catch (JSONException ignored) {
        }
        if (juspayResponse != null) {
            EventTagger.tagJuspayResult("repayment", transactionId,
                    juspayResponse.toString());
            // A cancelled payment that also deactivated SI goes to the dashboard's SI settings
            // instead of a failure sheet.
            if ("cancel".equalsIgnoreCase(status) && si_deactivate) {
                PPDashboardFragment dashboardFragment =
                        (PPDashboardFragment) getSupportFragmentManager().findFragmentByTag(PPDashboardFragment.TAG);
                dismissBottomSheet();
                if (dashboardFragment != null) {
                    // Flag 1 is FragmentManager.POP_BACK_STACK_INCLUSIVE, so the SI detail entry
                    // named with the dashboard tag is popped too, which brings the dashboard back.
                    if (!dashboardFragment.isVisible())
                        getSupportFragmentManager().popBackStackImmediate(
                                PPDashboardFragment.TAG, 1);
                    dashboardFragment.startSISettingsMovement();
                } else {
                    // When there is no dashboard yet, a new one is created with si_settings set to
                    // true.
                    Bundle bundle = new Bundle();
                    mShowLoaderForAuth = true;
                    bundle.putBoolean("si_settings", true);
                    getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container,
                            PPDashboardFragment.newInstance(bundle), PPDashboardFragment.TAG).commit();
                }
                return;
            }
        } else {
            EventTagger.tagJuspayResult("repayment", transactionId,
                    "null");
        }
        // Only a CHARGED status, in any case, leads to a server status check; any other status, or
        // a null response, shows the failure sheet.
        if ("CHARGED".equalsIgnoreCase(status)) {
            showShimmer();
            mOlaClient.getJuspayPaymentStatus(transactionId, this,
                    new VolleyTag(TAG, OMPostpaidActivity.TAG, null));
        } else {
            showFailureSheet(null, true, false, null);
        }
    }

    @Override
    protected ViewGroup getBaseView() {
        return mBaseView;
    }

    /**
     * The intent extras decide which flow starts. This method runs from onCreate, onNewIntent or a
     * successful biometric check, so each branch checks for an existing fragment before adding
     * one.
     */
    private void launchRespectiveStates() {
        Log.e("getIntent","launchRespectiveStates");

        String screenName;
        String versionNumber;
        long billingCycle = 0;
        long creditLimit = 0;
        int launchState = getIntent().getIntExtra(LAUNCH_STATE, 0);
        mSource = getIntent().getStringExtra(SOURCE);
        switch (launchState) {
            case ONBOARDING:
                if (getIntent() != null) {
                    mSegmentTypeString = getIntent().getStringExtra(SUBSCRIPTION_TYPE);
                    mDeeplinkData = getIntent().getStringExtra(DEEPLINK_DATA);
                    creditLimit = getIntent().getLongExtra(CREDIT_LIMIT, 0);
                    billingCycle = getIntent().getLongExtra(BILLING_CYCLE, 0);
                    screenName = getIntent().getStringExtra(SCREEN);
                    versionNumber = getIntent().getStringExtra(VERSION);
                } else {
                    versionNumber = "0";
                    screenName = "";
                }
                // A missing or empty subscription type falls back to the highfreq_cash segment.
                if (TextUtils.isEmpty(mSegmentTypeString)) {
                    mSegmentTypeString = OMAttributes.CreditSegmentEnum.highfreq_cash.name();
                }
                Fragment onBoardingFragment = CreditOnBoardingFragment.newInstance(mSegmentTypeString,
                        billingCycle, creditLimit,mSource,mDeeplinkData,screenName, versionNumber);
                // The onboarding fragment is added only if none with its tag exists, which avoids
                // a duplicate when the method runs again for a new intent.
                if (getSupportFragmentManager().findFragmentByTag("CreditOnBoardingFragment") == null) {
                    getSupportFragmentManager().beginTransaction().add(R.id.fragment_container,
                            onBoardingFragment, "CreditOnBoardingFragment").commit();
                }
                break;
            case LOAD_MONEY:
            case PAY:
                // These launches skip the token loader and go straight to clear-dues with the
                // shimmer shown.
                mShowLoaderForAuth = false;
                handleCreditClear(true, mSource);
                break;
            case OM_CARD:
                OMSessionInfo omSessionInfo = OMSessionInfo.getInstance();
                // The stored payment status is taken once and cleared in the session, so a later
                // OM_CARD launch without a new handleNextAction gets null.
                JuspayStatusResponse jusPayStatus = omSessionInfo.getPaymentStatus();

                omSessionInfo.setPaymentStatus(null);

                autoClose = LAUNCH_SOURCE_HARD_BLOCK.equalsIgnoreCase(mSource)  || LAUNCH_SOURCE_SOFT_BLOCK.equalsIgnoreCase(mSource) ;
                boolean loadCards = getIntent().getBooleanExtra("load_cards", false);
                String contextString=getIntent().getStringExtra("context");
                FragmentManager fm = getSupportFragmentManager();
                PaymentStatusFragment paymentStatusFragment = (PaymentStatusFragment)
                        fm.findFragmentByTag("PaymentStatusFragment");
                if(paymentStatusFragment==null) {
                    PaymentStatusFragment paymentSuccessfulFragment = PaymentStatusFragment.newInstance(jusPayStatus,autoClose,loadCards,contextString,"postpaid");
                    FragmentTransaction fragmentTransaction = fm.beginTransaction();
                    fragmentTransaction.replace(R.id.fragment_container, paymentSuccessfulFragment, "PaymentStatusFragment");
                /*Here we are adding onto transaction only if dashboard fragment is already present. if not present too then backstack will be empty & onbaclk at success fragment won't do anything
                for dashboard not present*/
                    PPDashboardFragment dashboardFragment = (PPDashboardFragment) fm.findFragmentByTag(PPDashboardFragment.TAG);/*Checking if dashboard is present*/
                    if (dashboardFragment != null) {

                        fragmentTransaction.addToBackStack("PaymentStatusFragment");
                    }
                    fragmentTransaction.commit();
                }
                dismissBottomSheet();
                break;
            // The full intent extras become the dashboard's arguments; a visible dashboard is
            // reused and given the new arguments instead of adding a second one.
            default:
                Bundle arguments = null;
                if (getIntent() != null) {
                    arguments = getIntent().getExtras();
                }
                Fragment dashboard = getSupportFragmentManager().findFragmentByTag(PPDashboardFragment.TAG);
                if (dashboard != null && dashboard.isVisible()) {
                    dashboard.setArguments(arguments);
                } else {
                    getSupportFragmentManager().beginTransaction().add(R.id.fragment_container,
                            PPDashboardFragment.newInstance(arguments), PPDashboardFragment.TAG).commit();
                }
        }
    }

    /**
     * setIntent must come first, because launchRespectiveStates and every later getIntent call
     * read the new extras. The biometric gating then matches onCreate.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);

        if( getIntent().hasExtra("show_biometric")){
        if (getIntent().getBooleanExtra(SHOW_BIOMETRIC,false)&& OMSessionInfo.getInstance().isThisCabsApp()) {
            biometricHelper = new BiometricHelper(OMPostpaidActivity.this, OMPostpaidActivity.this);
            biometricHelper.initializeBiometricPrompt(OMPostpaidActivity.this);
            isBiometricOpen = true;
        } else {
            launchRespectiveStates();
        }
        } else{
            launchRespectiveStates();
        }

    }

    /**
     * Shows the progress dialog before the Ola Pay request; the failure path in onFailure case 8
     * hides it again.
     */
    public void makeOutstandingRequest() {
        showProgressDialog();
        mOlaClient.executeOlaPay(OMPostpaidActivity.this, this);
    }

    /**
     * Outside the cabs app a failure sheet without retry is shown and tagged "ola pay". In the
     * cabs app the activity finishes with RESULT_CANCELED only when no dashboard is added.
     */
    private void handleOlaPayFailure() {
        if(!mOMSessionInfo.isThisCabsApp()) {
            String errorMessage = getString(R.string.repayment_not_processed);
            showFailureSheet(errorMessage, false, true,"ola pay");
        } else {
            Fragment dashboard = getSupportFragmentManager().findFragmentByTag(PPDashboardFragment.TAG);
            if(dashboard==null||!dashboard.isAdded()) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        }
    }

    @Override
    public void onSuccess(OlaResponse response) {
        if (isFinishing() || response == null) return;
        switch (response.which) {
            case 692:
                // Saves the amount due first, because the pay, success and failure sheets all show
                // mOutStanding.
                if (response.data instanceof HandleCreditResponse) {
                    HandleCreditResponse handleCreditResponse = (HandleCreditResponse) response.data;
                    mOutStanding = handleCreditResponse.outstandingBalance;

                    Log.e("response_",handleCreditResponse.toString());

                    if ("JusPay".equals(handleCreditResponse.paymentMode)) {
                        HashMap<String, String> map = new HashMap<>();
                        // The bill map is copied into a string map for Juspay; each non-null value
                        // is cast to String and null values stay null.
                        for (Map.Entry<String, Object> entry : handleCreditResponse.juspayBill.entrySet()) {
                            Object value = entry.getValue();
                            String stringValue = value != null ? (String) value : null;
                            map.put(entry.getKey(), stringValue);
                        }
                        handleJuspayBill(map);
                    }else if ("RazorPay".equalsIgnoreCase(handleCreditResponse.paymentMode)) {
                        Fragment dashboard = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                        if  (dashboard!=null && dashboard.isVisible() && dashboard instanceof PPDashboardFragment ) {
                            ((PPDashboardFragment) dashboard).hideProgressBar();
                        }
                        Utils.initiatePaymentActivity(OMPostpaidActivity.this,handleCreditResponse.juspayBill);


                    }  else {
                        // With a debit type the wallet pay sheet appears after 600 ms; load_pay
                        // and outstanding open LoadActivity; any other type falls back to an Ola
                        // Pay request.
                        if ("debit".equalsIgnoreCase(handleCreditResponse.type)) {
                            EventTagger.tagPPPaymentDirection("direct_om", null);
                            mBaseView.postDelayed(this::showPaySheet, 600);
                        } else if ("load_pay".equalsIgnoreCase(handleCreditResponse.type)
                                || BALANCE_TYPE_OUTSTANDING.equalsIgnoreCase(handleCreditResponse.type)) {
                            EventTagger.tagPPPaymentDirection("load_pay".equalsIgnoreCase(handleCreditResponse.type)
                                    ? "load_and_pay" : "passthrough", null);
                            // "outstanding" maps to REQUEST_DIRECT_PAY (5) and "load_pay" to
                            // REQUEST_LOAD_MONEY (4), so both pass the > 0 check and close the
                            // shimmer before LoadActivity starts.
                            int requestCode = getRequestCodeForType(handleCreditResponse.type);
                            if (requestCode > 0) {
                                dismissBottomSheet();
                                LoadActivity.launchLoadActivityWithAddBill(this, handleCreditResponse.bill, handleCreditResponse.outstandingBalance,
                                        handleCreditResponse.walletBalance, handleCreditResponse.type, requestCode);
                            }
                        } else {
                            EventTagger.tagPPPaymentDirection("ola pay", null);
                            makeOutstandingRequest();
                        }
                    }

                }
                break;
            // 675 is the request id passed by showPaySheet and 676 the one passed by
            // handleLoadResult; the event source is chosen from it ("direct_om" or
            // "load_and_pay"). The response is kept in a static field for the cross-sell getters
            // and handleNextAction.
            case 675:
            case 676:

                if (response.data instanceof CreditTransferResponse) {
                    creditResponse = (CreditTransferResponse) response.data;

                    if (creditResponse.nextAction != null) {
                        if ("completed".equals(creditResponse.status)) {
                            setResult(Activity.RESULT_OK);
                        }
                        // When a next action is present, a status object is built from the
                        // transfer: its message body, or the generic message with the formatted
                        // amount when there is none.
                        JuspayStatusResponse jsp = new JuspayStatusResponse();
                        jsp.status = creditResponse.status;
                        jsp.message = creditResponse.message == null ? getString(R.string.payment_generic_message,
                                Utils.getAmountInFormat(creditResponse.amount)) : creditResponse.message.body;
                        handleNextAction(jsp, creditResponse.nextAction);

                    } else if ("completed".equals(creditResponse.status)) {
                        // A completed transfer with no next action clears the cached dues in the
                        // session attributes (card hidden, outstanding balance and start date set
                        // to 0) before the success sheet is shown.
                        OMSessionInfo sessionInfo = OMSessionInfo.getInstance();
                        OMAttributes omAttributes = sessionInfo.getOmAttributes();
                        if (omAttributes != null) {
                            omAttributes.cardShow = OMAttributes.CardShowEnum.none.name();
                            omAttributes.outBalance = 0;
                            omAttributes.startDate = 0;
                            sessionInfo.setOmAttributes(omAttributes);
                        }
                        showSuccessSheet(creditResponse.transactionId,
                                response.which == 675 ? "direct_om"
                                        : "load_and_pay", creditResponse.interruptions);
                    } else {
                        showFailureSheet(null, true, true, response.which == 675
                                ? "direct_om" : "load_and_pay");
                    }
                }
                break;
            // A PayU status with no next action shows success or failure; the success sheet takes
            // its invoice number from the transaction id kept in the intent.
            case 693:
                if (response.data instanceof PayuStatusResponse) {
                    PayuStatusResponse statusResponse = (PayuStatusResponse) response.data;
                    if (statusResponse.nextAction == null) {
                        if ("success".equals(statusResponse.status)) {

                            showSuccessSheet(getTransactionIdFromIntent(), "passthrough",
                                    statusResponse.interruptions);
                        } else {
                            showFailureSheet(null, true, true, "passthrough");
                        }
                    } else {
                        if ("success".equals(statusResponse.status)) {
                            setResult(Activity.RESULT_OK);
                        }
                        JuspayStatusResponse jsp = new JuspayStatusResponse();
                        jsp.status = statusResponse.status;
                        jsp.message = statusResponse.message == null ? "Payment completed" : statusResponse.message;
                        // The cached transfer is cleared so handleNextAction picks a blocker only
                        // from this status response and not from an earlier transfer.
                        creditResponse = null;
                        handleNextAction(jsp, statusResponse.nextAction);
                    }
                }
                break;
            case 694:
                // Leaves the SI detail screen first when it is visible, so the sheets that follow
                // appear over the dashboard.
                comeBackToDashboard();
                if (response.data instanceof JuspayStatusResponse) {
                    JuspayStatusResponse juspayStatusResponse = (JuspayStatusResponse) response.data;

                    if(juspayStatusResponse.nextAction!=null){
                        if("success".equals(juspayStatusResponse.status)){
                            setResult(Activity.RESULT_OK);
                        }

                        creditResponse = null;
                        handleNextAction(juspayStatusResponse,juspayStatusResponse.nextAction);

                    }
                    else {
                        if ("success".equals(juspayStatusResponse.status)) {



                            // A success that carries server messages shows an intervention sheet
                            // with the autopay image; its main button handles interruptions, and
                            // dismissing the sheet finishes the activity if there is no dashboard.
                            if (juspayStatusResponse.messages != null && juspayStatusResponse.messages.length != 0) {

                                setResult(Activity.RESULT_OK);
                                if (juspayStatusResponse.buttons != null && juspayStatusResponse.buttons.length > 0) {
                                    NetworkButton[] buttons = juspayStatusResponse.buttons;
                                    int length = buttons.length;
                                    // Each button merges its type and attributes before the sheet
                                    // view is built from it.
                                    for(int i = 0; i < length; ++i) {
                                        NetworkButton button = buttons[i];
                                        button.combineTypeAndAttr();
                                    }
                                }
                                BottomSheetViewBuilder viewBuilder = (new BottomSheetViewBuilder()).setHeader(juspayStatusResponse.header)
                                        .setMessages(juspayStatusResponse.messages)
                                        .setButtons(juspayStatusResponse.buttons)
                                        .setImageResource(R.drawable.om_autopay);
                                View view = CommonUtils.getInterventionSheetView(this, viewBuilder);
                                if (view != null) {
                                    CommonUtils.presentBottomSheet(this.mBottomSheetDialog, view, view.findViewById(R.id.cta_btn_green),
                                            View -> {
                                                this.handleInterruptionIfPresent(juspayStatusResponse.interruptions);

                                            }, dialog -> {
                                                this.dieIfDashboardNotPresent();
                                            });
                                    refreshDashboardData();
                                }
                            }else {
                                // A success without messages shows the standard success sheet,
                                // labelled with the "juspay" source.
                                showSuccessSheet(getTransactionIdFromIntent(),
                                        "juspay", juspayStatusResponse.interruptions);}
                        } else {


                            showFailureSheet(null, true, true,
                                    "juspay");
                        }

                    }
                }
                break;
            // Tags SI deletion success or failure, then picks a sheet: server messages with
            // buttons, else a single message under a success or failed header, else the generic
            // failure sheet.
            case 716:
                if (response.data instanceof JuspayStatusResponse) {
                    comeBackToDashboard();
                    JuspayStatusResponse juspayStatusResponse = (JuspayStatusResponse) response.data;
                    if ("success".equals(juspayStatusResponse.status)) {
                        EventTagger.tagDeleteJuspaySISuccess();

                    } else {
                        EventTagger.tagDeleteJuspaySIFailure();
                    }
                    View bottomSheetView;
                    if (juspayStatusResponse.messages != null && juspayStatusResponse.messages.length > 0) {
                        if (juspayStatusResponse.buttons != null && juspayStatusResponse.buttons.length > 0) {
                            for (NetworkButton button : juspayStatusResponse.buttons) {
                                button.combineTypeAndAttr();
                            }
                        }
                        BottomSheetViewBuilder viewBuilder = new BottomSheetViewBuilder()
                                .setHeader(juspayStatusResponse.header)
                                .setMessages(juspayStatusResponse.messages)
                                .setButtons(juspayStatusResponse.buttons)
                                .setImageResource(R.drawable.om_autopay);
                        bottomSheetView = CommonUtils.getInterventionSheetView(this, viewBuilder);
                    } else if (!TextUtils.isEmpty(juspayStatusResponse.message)) {
                        BottomSheetViewBuilder viewBuilder = new BottomSheetViewBuilder()
                                .setHeader("success".equals(juspayStatusResponse.status)
                                        ? getString(R.string.text_success) : getString(R.string.failed))
                                .setMessage(juspayStatusResponse.message)
                                .setButton(getString(R.string.om_got_it), true)
                                .setImageResource(R.drawable.om_card);
                        bottomSheetView = CommonUtils.getInterventionSheetView(this, viewBuilder);
                    } else {
                        bottomSheetView = getFailureBottomSheet(null);
                    }
                    if (bottomSheetView != null) {
                        if (mBottomSheetDialog == null) {
                            mBottomSheetDialog = new BottomSheetDialog(this, R.style.OMBottomSheetDialog);
                        }
                        CommonUtils.presentBottomSheet(mBottomSheetDialog, bottomSheetView,
                                bottomSheetView.findViewById(R.id.cta_btn_green), null, null);
                    }

                    // The dashboard refresh waits 500 ms and runs on the base view's message
                    // queue.
                    getBaseView().postDelayed(this::refreshDashboardData, 500);
                }

                break;
            case 8:
                // The progress dialog is always hidden. Status 722 then stays. Otherwise, with no
                // dashboard to refresh, the activity finishes with RESULT_OK.
                hideProgressDialog();
                if (response.status != 722 && !refreshDashboardData()) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;

        }
    }

    /**
     * Nothing is shown while the device is locked. Otherwise the pay sheet shows mOutStanding
     * through rs_format; for example 250.5 becomes the string "250.5" before formatting.
     */
    private void showPaySheet() {
        if(PPDashboardFragment.isDeviceLocked){
            return;
        }
        if (mBottomSheetDialog == null) {
            mBottomSheetDialog = new BottomSheetDialog(this, R.style.OMBottomSheetDialog);
        }
        ViewGroup payCard = (ViewGroup) LayoutInflater.from(this)
                .inflate(R.layout.direct_pay_sheet, null);
        mBottomSheetDialog.setContentView(payCard);
        payCard.findViewById(R.id.body_layout).setMinimumHeight(
                (int) getResources().getDimension(R.dimen.short_payment_body_height));
        payCard.findViewById(R.id.body_layout).setVisibility(View.VISIBLE);
        TextView bodyValue = payCard.findViewById(R.id.l_value);
        bodyValue.setText(getString(R.string.rs_format, String.valueOf(mOutStanding)));
        bodyValue.setVisibility(View.VISIBLE);
        TextView header = payCard.findViewById(R.id.l_header);
        header.setVisibility(View.VISIBLE);
        header.setText(R.string.amount_due);
        payCard.findViewById(R.id.shimmer_container).setVisibility(View.GONE);
        payCard.findViewById(R.id.btn_container).setVisibility(View.VISIBLE);
        AppCompatTextView payButton = payCard.findViewById(R.id.cta_btn_green);
        payButton.setVisibility(View.VISIBLE);
        payButton.setText(R.string.text_pay_now_simple);
        List<ViewDetails> viewDetails = new ArrayList<>();
        ViewDetails paying_with_ola_money = new ViewDetails();
        paying_with_ola_money.header = getString(R.string.paying_with_wallet);
        viewDetails.add(paying_with_ola_money);
        BottomSheetPresenter.Builder.bindBody(payCard, viewDetails);
        // Pay starts the button's progress and sends transferToCredit with request id 675, which
        // onSuccess treats as "direct_om", along with the SI context if the flag is set.
        payButton.setOnClickListener((v) -> {
            EventTagger.tagPPClearDuesPayBtnClicked();
            if (v instanceof ProgressButton) {
                ((ProgressButton) v).startProgress();
            }
            mOlaClient.transferToCredit(mOutStanding, getClearDuesContext(), OMPostpaidActivity.this,
                    675,
                    new VolleyTag(TAG, null, null));
        });

        Animation bottomUp = AnimationUtils.loadAnimation(OMPostpaidActivity.this,
                R.anim.om_slide_up);
        payCard.findViewById(R.id.btn_container).startAnimation(bottomUp);
        // show() can throw BadTokenException when the activity window is no longer valid, for
        // example after the 600 ms delay; the exception is logged and the sheet is skipped.
        try {


            if (!PPDashboardFragment.isDeviceLocked)
                mBottomSheetDialog.show();


        } catch (WindowManager.BadTokenException e) {
            Log.e(TAG,"bad token exception");
        }
    }

    /**
     * Tags success, reports RESULT_OK and refreshes the dashboard before filling the success card
     * with the amount due. The invoice row is added only when a transaction id is present.
     */
    private void showSuccessSheet(String transactionID, String source, Interruption[] interruptions) {
        EventTagger.tagPPClearDuesSuccess(source);
        setResult(Activity.RESULT_OK);
        if(getIntent()!=null){
            getIntent().putExtra(SI_DELETE,false);//remove shared context for SI deletion
        }
        refreshDashboardData();
        if (mBottomSheetDialog == null) {
            mBottomSheetDialog = new BottomSheetDialog(this, R.style.OMBottomSheetDialog);
        }
        ViewGroup successCard = (ViewGroup) LayoutInflater.from(this)
                .inflate(R.layout.pay_success_sheet, null);
        mBottomSheetDialog.setContentView(successCard);
        TextView headerTextSuccess = successCard.findViewById(R.id.status_header);
        headerTextSuccess.setText(R.string.payment_success);
        successCard.findViewById(R.id.body_layout).setMinimumHeight(
                (int) getResources().getDimension(R.dimen.short_payment_body_height));
        successCard.findViewById(R.id.body_layout).setVisibility(View.VISIBLE);
        TextView successAmount = successCard.findViewById(R.id.l_value);
        successAmount.setText(getString(R.string.rs_format, String.valueOf(mOutStanding)));
        successAmount.setVisibility(View.VISIBLE);
        TextView valueTitle = (TextView) successCard.findViewById(R.id.l_header);
        valueTitle.setVisibility(View.VISIBLE);
        valueTitle.setText(R.string.om_dues_cleared);
        successCard.findViewById(R.id.shimmer_container).setVisibility(View.GONE);
        successCard.findViewById(R.id.btn_container).setVisibility(View.VISIBLE);
        AppCompatTextView button = successCard.findViewById(R.id.cta_btn_green);
        button.setVisibility(View.VISIBLE);
        button.setText(R.string.done);
        // Done dismisses the sheet and then runs the interruption handling, which finishes the
        // activity when no dashboard is present.
        button.setOnClickListener((v) -> {
            dismissBottomSheet();
            handleInterruptionIfPresent(interruptions);
        });
        if (!TextUtils.isEmpty(transactionID)) {
            List<ViewDetails> viewDetails = new ArrayList<ViewDetails>();
            ViewDetails invoice_no = new ViewDetails();
            invoice_no.header = getString(R.string.invoice_no);
            invoice_no.text = transactionID;
            viewDetails.add(invoice_no);
            BottomSheetPresenter.Builder.bindBody(successCard, viewDetails);
        }
        if (!PPDashboardFragment.isDeviceLocked)
            mBottomSheetDialog.show();
        Animation bottomUp = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.om_slide_up);
        successCard.findViewById(R.id.btn_container).startAnimation(bottomUp);
    }


    /**
     * Every failure reports RESULT_CANCELED, whether or not an event is tagged. An empty or null
     * message is replaced with the generic text, and the amount due is shown from mOutStanding.
     */
    public void showFailureSheet(String errorMessage, boolean showRetryButton, boolean shouldSendEvent, String source) {
        Log.e("response","showFailureSheet _");

        if (shouldSendEvent) {
            EventTagger.tagPPClearDuesFailure(source);
        }
        setResult(Activity.RESULT_CANCELED);
        if (mBottomSheetDialog == null) {
            Log.e("response","showFailureSheet _ 2");
            mBottomSheetDialog = new BottomSheetDialog(this, R.style.OMBottomSheetDialog);
        }
        ViewGroup failureCard = (ViewGroup) LayoutInflater.from(this)
                .inflate(R.layout.pay_failure_sheet, null);
        mBottomSheetDialog.setContentView(failureCard);


        TextView headerTextFailure = failureCard.findViewById(R.id.status_header);
        headerTextFailure.setText(R.string.payment_fail);
        TextView failureMessage = failureCard.findViewById(R.id.status_msg);
        failureMessage.setText(TextUtils.isEmpty(errorMessage)
                ? getString(R.string.something_went_wrong) : errorMessage);
        failureMessage.setVisibility(View.VISIBLE);
        TextView tvAmount = failureCard.findViewById(R.id.l_value);
        tvAmount.setText(getString(R.string.rs_format, String.valueOf(mOutStanding)));


        TextView tvLabel = (TextView) failureCard.findViewById(R.id.l_header);
        tvLabel.setText(R.string.amount_due);
        tvLabel.setVisibility(View.VISIBLE);
        tvAmount.setVisibility(View.VISIBLE);
        failureCard.findViewById(R.id.shimmer_container).setVisibility(View.GONE);
        failureCard.findViewById(R.id.btn_container).setVisibility(View.VISIBLE);
        failureCard.findViewById(R.id.body_layout).setVisibility(View.VISIBLE);
        failureCard.findViewById(R.id.body_layout).setMinimumHeight(
                (int) getResources().getDimension(R.dimen.short_payment_body_height));
        AppCompatTextView button = (AppCompatTextView) failureCard.findViewById(R.id.cta_btn_green);

        if (showRetryButton) {
            button.setVisibility(View.VISIBLE);
            button.setText(R.string.ola_retry);
            button.setOnClickListener(v -> {
                EventTagger.tagPPClearDuesFailedRetryClicked();
                if (v instanceof ProgressButton) {
                    ((ProgressButton) v).startProgress();
                }
                // The dismiss listener is removed before the retry. Otherwise a dismissal while
                // the retry is running would finish the activity when there is no dashboard, since
                // later sheets reuse this dialog without setting a new listener.
                mBottomSheetDialog.setOnDismissListener(null);
                // The retry context follows the si_delete extra: true sends "delete si", which
                // keeps the SI context, and false sends "retry payment".
                String contextString =
                        getIntent() != null && getIntent().getBooleanExtra(SI_DELETE, false) ? "delete si"
                                : "retry payment";
                handleCreditClear(false, contextString);
            });
        } else {
            button.setVisibility(View.GONE);
        }
        Button payLater = (Button) failureCard.findViewById(R.id.cta_btn_grey);
        payLater.setVisibility(View.VISIBLE);
        payLater.setText(R.string.text_cancel);
        payLater.setOnClickListener(v -> mBottomSheetDialog.dismiss());
        // Cancel only dismisses; this listener then finishes the activity if no dashboard is
        // present to return to.
        mBottomSheetDialog.setOnDismissListener(dialog -> {
            if (getSupportFragmentManager().findFragmentByTag(PPDashboardFragment.TAG) == null) {
                finish();
            }
        });
        Utils.setPaySheetButtonDimensions(this, failureCard.findViewById(R.id.btn_container));
        if (!PPDashboardFragment.isDeviceLocked)

            mBottomSheetDialog.show();
        Animation bottomUp = AnimationUtils.loadAnimation(OMPostpaidActivity.this,
                R.anim.om_slide_up);
        failureCard.findViewById(R.id.btn_container).startAnimation(bottomUp);
    }

    @Override
    public void onFailure(OlaResponse response) {
        if (isFinishing() || response == null) return;
        String errorMessage;
        switch (response.which) {
            // A failure of the handle-clear request gets its own event and a failure sheet with
            // retry, without the generic clear-dues failure event.
            case 692:
                EventTagger.tagPPHandleClearDuesFailure();
                if (response.data instanceof ErrorResponse) {
                    errorMessage = ((ErrorResponse) response.data).message;
                } else {
                    errorMessage = !TextUtils.isEmpty(response.message) ? response.message : null;
                }
                if (TextUtils.isEmpty(errorMessage)) {
                    errorMessage = getString(R.string.something_went_wrong);
                }
                showFailureSheet(errorMessage, true, false, null);
                break;
            // An ErrorResponse message is used even if it is empty; showFailureSheet then shows
            // the generic text. These failures show no retry button.
            case 675:
            case 676:
                errorMessage = getString(R.string.something_went_wrong);
                if (response.data instanceof ErrorResponse) {
                    errorMessage = ((ErrorResponse) response.data).message;
                } else {
                    if (!TextUtils.isEmpty(response.message)) {
                        errorMessage = response.message;
                    }
                }
                showFailureSheet(errorMessage, false, true,
                        response.which == 675 ?
                                "direct_om" : "load_and_pay");
                break;

            // Leaves the SI screen before showing the failure sheet, with the source "juspay" for
            // 694 and "passthrough" for 693.
            case 694:
            case 693:

                errorMessage = getString(R.string.something_went_wrong);
                if ((response.data instanceof ErrorResponse)) {
                    errorMessage = ((ErrorResponse) response.data).message;
                } else if (!TextUtils.isEmpty(response.message)) {
                    errorMessage = response.message;
                }
                comeBackToDashboard();
                showFailureSheet(errorMessage, false, true,
                        response.which == 694 ?
                                "juspay" : "passthrough");
                break;
            // Only an ErrorResponse payload returns to the dashboard and schedules a refresh; a
            // plain message or none still shows the failure sheet.
            case 716:
                if (response.data instanceof ErrorResponse) {
                    comeBackToDashboard();
                    errorMessage = ((ErrorResponse) response.data).message;
                    getBaseView().postDelayed(this::refreshDashboardData, 500);
                } else {
                    errorMessage = !TextUtils.isEmpty(response.message) ? response.message : null;
                }
                EventTagger.tagDeleteJuspaySIFailure();
                View failureBottomSheet = getFailureBottomSheet(errorMessage);
                if (failureBottomSheet != null) {
                    if (mBottomSheetDialog == null) {
                        mBottomSheetDialog = new BottomSheetDialog(this, R.style.OMBottomSheetDialog);
                    }
                    CommonUtils.presentBottomSheet(mBottomSheetDialog, failureBottomSheet,
                            failureBottomSheet.findViewById(R.id.cta_btn_green), null, null);
                }
                break;
            // Hides the dialog shown by makeOutstandingRequest, then lets handleOlaPayFailure
            // choose between a sheet and finishing.
            case 8:
                hideProgressDialog();
                handleOlaPayFailure();
                break;


        }
    }

    /**
     * The type is matched ignoring case: "OUTSTANDING" gives 5, "load_pay" gives 4, and anything
     * else gives DETAIL (0).
     */
    private int getRequestCodeForType(String type) {
        if (BALANCE_TYPE_OUTSTANDING.equalsIgnoreCase(type)) {
            return REQUEST_DIRECT_PAY;
        } else if ("load_pay".equalsIgnoreCase(type)) {
            return REQUEST_LOAD_MONEY;
        }
        return DETAIL;
    }

    /**
     * Stores the bill's transaction_id in the intent so handleJuspayLoadResult can send it with
     * the status request once Juspay reports back.
     */
    private void handleJuspayBill(HashMap<String, String> bill) {
        putTransactionIdInIntent(bill.get("transaction_id"));
        mJuspayViewModel.startJuspayPayment(bill, true, true);
    }

    private void putTransactionIdInIntent(String transactionID) {
        if (getIntent() != null) {
            getIntent().putExtra("transaction_id", transactionID);
        }
    }

    private String getTransactionIdFromIntent() {
        if (getIntent() != null) {
            return getIntent().getStringExtra("transaction_id");
        }
        return null;
    }

    /**
     * Returns SI_DELETE while the intent flag is set and null otherwise; the pay sheet and the
     * PayU status request send it.
     */
    private String getClearDuesContext() {
        if (getIntent() != null && getIntent().getBooleanExtra(SI_DELETE, false)) {
            return SI_DELETE;
        } else {
            return null;
        }
    }

    /**
     * Returns whether a dashboard was added and refreshed; case 8 in onSuccess uses false to
     * finish the activity with RESULT_OK.
     */
    private boolean refreshDashboardData() {
        Fragment dashboard = getSupportFragmentManager().findFragmentByTag(
                PPDashboardFragment.TAG);
        if (dashboard != null && dashboard.isAdded()) {
            ((PPDashboardFragment) dashboard).refresh();
            return true;
        }
        return false;
    }

    /**
     * Only a visible SI detail fragment is affected: its sheet is removed and back navigation pops
     * it.
     */
    private void comeBackToDashboard() {
        Log.e("response_","comeBackToDashboard");
        PostpaidSIFragment postpaidSIFragment = (PostpaidSIFragment) getSupportFragmentManager().
                findFragmentByTag(PostpaidSIFragment.TAG);
        if (postpaidSIFragment != null && postpaidSIFragment.isVisible()) {
            postpaidSIFragment.removeBottomSheet();
            onBackPressed();
        }
    }

    private void dieIfDashboardNotPresent() {
        Fragment dashboard = getSupportFragmentManager().
                findFragmentByTag(PPDashboardFragment.TAG);
        if (dashboard == null) finish();
    }

    /**
     * Builds the generic error sheet; a null or empty error shows the network error text instead.
     */
    private View getFailureBottomSheet(String error) {
        BottomSheetViewBuilder viewBuilder = new BottomSheetViewBuilder()
                .setHeader(getString(R.string.seems_some_problem))
                .setMessage(TextUtils.isEmpty(error) ? getString(R.string.om_network_error) : error)
                .setButton(getString(R.string.om_got_it), true)
                .setImageResource(R.drawable.om_error);
        return CommonUtils.getInterventionSheetView(this, viewBuilder);
    }

    /**
     * Interruptions are handled only outside hard/soft block launches and only when at least one
     * exists; the dashboard check that follows runs in every case.
     */
    private void handleInterruptionIfPresent(Interruption[] interruptions){

        if(!LAUNCH_SOURCE_HARD_BLOCK.equals(mSource)&&!LAUNCH_SOURCE_SOFT_BLOCK.equals(mSource) &&interruptions!=null&&interruptions.length>0){
            Utils.handleInterruptions(this,this,null,interruptions, -1);

        }
        dieIfDashboardNotPresent();

    }

    public void dismissBottomSheet(){
        if(mBottomSheetDialog!=null &&mBottomSheetDialog.isShowing()){
            mBottomSheetDialog.dismiss();
        }
    }



    /**
     * Keeps the status in a static field and in the session, where the OM_CARD launch reads it
     * back, after dropping buttons that cannot act. It then runs the next action; deeplinks first
     * get the launch source added. Any exception in these steps is caught and dropped, so the
     * action and blocker are skipped.
     */
    private void handleNextAction(JuspayStatusResponse juspayStatusResponse ,NetworkAction nxtAction){
        try {
            mjuspay=juspayStatusResponse;
            juspayStatusResponse.buttons=filterButtons(juspayStatusResponse.buttons);
            OMSessionInfo.getInstance().setPaymentStatus(juspayStatusResponse);

            if("deeplink".equalsIgnoreCase(nxtAction.actionType)) {
                nxtAction.action=Utils.appendValuesInUri(nxtAction.action, new HashMap<String,String>(){{put(SOURCE,mSource);}});

            }
            Utils.handleActionToBeTaken(this, OMPostpaidActivity.this, null, nxtAction,"null", -1);


            // Hard and soft block launches stop here, so no cross-sell blocker is built or shown.
            if(Boolean.valueOf(LAUNCH_SOURCE_HARD_BLOCK.equalsIgnoreCase(mSource)||LAUNCH_SOURCE_SOFT_BLOCK.equalsIgnoreCase(mSource))){

                return;
            }
            mCredit = null;
            // The blocker comes from this status's cross-sell if present, else from the cached
            // transfer response; if neither has a blocker object, mCredit stays null.
            if (juspayStatusResponse != null && juspayStatusResponse.crossSellProduct != null && juspayStatusResponse.crossSellProduct.blockerObject != null)

            {
                mCredit = new CreditBlockerBottomSheet(OMPostpaidActivity.this, juspayStatusResponse.crossSellProduct.blockerObject);
            }
            else if (creditResponse !=null && creditResponse.crossSellProduct != null && creditResponse.crossSellProduct.blockerObject != null) {
                mCredit = new CreditBlockerBottomSheet(OMPostpaidActivity.this, creditResponse.crossSellProduct.blockerObject);

            }


            // The Timer runs off the main thread after mDelay, and commitAllowingStateLoss lets
            // the add go through even if state was saved in the meantime.
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {

                    if(mCredit!=null) {
                        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

                        fragmentTransaction.add(mCredit, "CreditBlockerBottomSheet");
                        fragmentTransaction.commitAllowingStateLoss();
                    }
                }
            }, mDelay);



        }catch (Exception e){
        }
    }

    /**
     * Keeps only buttons with both an action type and an action. For example, three buttons where
     * one has an empty action leave two; if all are removed the result is null, not an empty
     * array.
     */
    private NetworkButton[] filterButtons(NetworkButton[] buttons) {
        if (buttons != null) {
            List<NetworkButton> filteredButtons = new ArrayList<>(Arrays.asList(buttons));
            Iterator<NetworkButton> iterator = filteredButtons.iterator();
            while (iterator.hasNext()) {
                NetworkButton button = iterator.next();
                if (TextUtils.isEmpty(button.getActionType()) || TextUtils.isEmpty(button.action)) {
                    iterator.remove();
                }
            }
            return filteredButtons.isEmpty() ? null : filteredButtons.toArray(new NetworkButton[0]);
        }
        return null;
    }

    @Override
    protected void applyTheme() {
        //no-op
    }

    @Override
    protected boolean makeTransparentWhenOnOffline() {
        return false;
    }


    /**
     * Closes the blocker sheet and opens the payment loader for the chosen tile; it expects
     * mCredit to have been set by handleNextAction.
     */
    @Override
    public void handleCreditProtect(CrossSellProduct.Tile creditTransferResponse) {


        mCredit.dismiss();
        openCreditPaymentLoader(creditTransferResponse);

    }

    private void openCreditPaymentLoader(CrossSellProduct.Tile creditTransferResponse) {

        CreditPaymentLoader creditPaymentLoader = new CreditPaymentLoader(creditTransferResponse);
        creditPaymentLoader.show(getSupportFragmentManager(), "payment bottom sheet will show");

    }

    /**
     * Static so the bottom sheets can read it without an activity reference; the transfer response
     * is preferred over the Juspay status.
     */
    public static CrossSellProduct getCreditResponseData() {
        if (creditResponse != null && creditResponse.crossSellProduct != null)

            return creditResponse.crossSellProduct;
        else if (mjuspay != null && mjuspay.crossSellProduct != null)
            return mjuspay.crossSellProduct;
        return null;
    }


    /**
     * Returns the blocker's product, following the same order: the transfer response first, then
     * the Juspay status.
     */
    public static CrossSellProduct.Product getCreditProductData() {

        if (creditResponse != null && creditResponse.crossSellProduct != null && creditResponse.crossSellProduct.blockerObject != null && creditResponse.crossSellProduct.blockerObject.ProductObject !=null)
                return creditResponse.crossSellProduct.blockerObject.ProductObject;
        else if (mjuspay != null && mjuspay.crossSellProduct != null && mjuspay.crossSellProduct.blockerObject != null && mjuspay.crossSellProduct.blockerObject.ProductObject !=null)
            return mjuspay.crossSellProduct.blockerObject.ProductObject;
        return null;
    }

    public Boolean getType(){

        return autoClose;

    }


    /**
     * The screen setup runs only for prompts opened from onCreate or onNewIntent; a prompt opened
     * on return from the background just clears the flag.
     */
    @Override
    public void onAuthenticationSuccess() {

        isBiometricOpen = false;
        Log.e("getIntent", "onAuthenticationSuccess" + isComingFromBG);
        if (!isComingFromBG) {
            Log.e("getIntent", "onAuthenticationSuccesslaunchRespectiveStates");
            launchRespectiveStates();
        }

        isComingFromBG = false;

    }

    /**
     * A failed attempt changes no state in this activity.
     */
    @Override
    public void onAuthenticationFailed() {

    }

    /**
     * Clearing the flag lets the next onResume open a new prompt when the conditions hold.
     */
    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        Log.e("Resume_1","onAuthenticationError"+errorCode+errString);
        isBiometricOpen = false;


    }


    /**
     * Handles RazorPay success: the dashboard progress bar is hidden, the shimmer is shown, and
     * the status is checked with the postpaid transaction id stored in the session rather than in
     * the intent.
     */
    public void onPaymentSuccess(){
        try {

            Fragment fragment =
                    getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if (fragment instanceof PPDashboardFragment) {
                ((PPDashboardFragment) fragment).hideProgressBar();
            }
            showShimmer();
            mOlaClient.getJuspayPaymentStatus(OMSessionInfo.getInstance().getTransactionIdForPostpaid(), this,
                    new VolleyTag(TAG,TAG, null));
        }catch (Exception e){


        }
    }

    /**
     * Shows the failure sheet and sets isFromRazorPay so a later hide_loader event keeps it open
     * off the dashboard. If the sheet did not appear, a toast is shown and the dialog is shown
     * again unless the device is locked.
     */
    public void onPaymentError(){
        showFailureSheet(null, true, false, null);
        isFromRazorPay=true;
        if(mBottomSheetDialog==null  || !mBottomSheetDialog.isShowing() ){
            Toast.makeText(this,"Payment Failed, Please try again later",Toast.LENGTH_SHORT).show();
            if (mBottomSheetDialog!=null && !PPDashboardFragment.isDeviceLocked)
            mBottomSheetDialog.show();

        }
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(PPDashboardFragment.TAG);
        // A visible dashboard is told about the RazorPay error, and the failure sheet is built
        // again.
        if (fragment != null && fragment.isVisible()) {
            if(fragment instanceof PPDashboardFragment) {
                ((PPDashboardFragment) fragment).onRazorPayPaymentError();
                showFailureSheet(null,true, false,null);
            }
            else if(fragment instanceof TransactionOtpFragment){
                ((PPDashboardFragment) fragment).hideProgressBar();
                hideProgressDialog();
            }
           }

    }





    @Override
    protected void onResume() {
        // Before the base resume, any existing prompt is cancelled while getAppStatus() is true.
        if( OMSessionInfo.getInstance().getAppStatus()){

            if(biometricHelper!=null) {
                biometricHelper.cancelAuthentication();
            }
        }
        super.onResume();
        Log.e("getIntent","onResumeOMPOSTPAID");

        // With no prompt pending in the cabs app and getAppStatus() true, a new prompt opens and
        // is marked as coming from the background.
        if(!isBiometricOpen) {
            if (OMSessionInfo.getInstance().isThisCabsApp() && OMSessionInfo.getInstance().getAppStatus() ) {
                Log.e("getIntent_2","123");
                isComingFromBG = true ;
                biometricHelper = new BiometricHelper(this, OMPostpaidActivity.this);
                biometricHelper.initializeBiometricPrompt(OMPostpaidActivity.this);
                isBiometricOpen = true;

            }
        }
        else{
            Log.e("getIntent_2","else_om");
            // When a prompt is pending and the helper reports that settings were opened, the flag
            // is reset and the prompt is built again.
            if( biometricHelper==null || biometricHelper.isSettingOpened()){
                biometricHelper.setSettingVariable(false);
                isBiometricOpen = true;
                biometricHelper =  new BiometricHelper(this, OMPostpaidActivity.this);
                biometricHelper.initializeBiometricPrompt(OMPostpaidActivity.this);
            }
        }

    }

    /**
     * The sheet is dismissed before recreate() so no dialog window stays attached to the old
     * instance; recreate then runs onCreate again.
     */
    public void callResume() {
        if (mBottomSheetDialog != null && mBottomSheetDialog.isShowing()) {
            mBottomSheetDialog.dismiss();
        }
        recreate();
    }

    @Override
    protected void onPause() {

        super.onPause();
        Log.e("Resume_3","onResume");

        // The decor view background is set to white each time the activity pauses.
        getWindow().getDecorView().setBackgroundColor(Color.WHITE);

    }



    /**
     * A single-method callback; closeTile stores one instance in the static mtile field.
     */
    public interface TILE {

        void dismisstile();
    }

}
