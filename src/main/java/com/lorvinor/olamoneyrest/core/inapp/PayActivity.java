/*
 * Runs a bottom-sheet checkout for a merchant bill handed over as JSON in the launching intent.
 * onCreate validates the bill and shows a shimmer placeholder, and the first auth callback fetches
 * the payment breakup once through PaymentBreakupFacilitator, which is given this activity as its
 * view. showBreakup then picks a screen, or goes straight to load-and-pay, from the breakup's
 * action string, and the CTA clicks start a debit or a load-and-pay. Outcomes come back through
 * the view-contract methods or onActivityResult, end in a result sheet, and set the caller's
 * result (100 on success paths, 104 on failure paths). mBreakupResponse, mDebitViews and
 * mDebitInProgress are shared across these steps, and a logged-out user is sent to WebViewActivity
 * instead.
 */
package com.lorvinor.olamoneyrest.core.inapp;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.activities.BaseOMActivity;
import com.lorvinor.olamoneyrest.core.activities.WebViewActivity;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.inapp.BottomSheetPresenter.Builder;
import com.lorvinor.olamoneyrest.core.widgets.ProgressButton;
import com.lorvinor.olamoneyrest.models.Bill;
import com.lorvinor.olamoneyrest.models.ExternalMerchantPaymentBreakup;
import com.lorvinor.olamoneyrest.models.ViewDetails;
import com.lorvinor.olamoneyrest.models.responses.ChargeResponse;
import com.lorvinor.olamoneyrest.models.responses.DebitPaymentResponse;
import com.lorvinor.olamoneyrest.models.responses.WebClientResponse;
import com.lorvinor.olamoneyrest.utils.EventTagger;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.olamoneyrest.utils.OlaLog;
import com.lorvinor.olamoneyrest.utils.Utils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayActivity extends BaseOMActivity implements IPaymentBreakupContract.IPaymentBreakupView {

    /**
     * Also used as the key for the flow id kept in OlaClient, which onCreate sets, every analytics
     * event reads, and onDestroy removes.
     */
    public static final String TAG = PayActivity.class.getSimpleName();
    /**
     * Intent extra keys. The bill JSON is also forwarded to WebViewActivity under the same key,
     * and the pass type is only echoed into analytics events.
     */
    public static final String BUNDLE_SIGNATURE = "signature";
    public static final String BUNDLE_BILL = "bill";
    public static final String PASS_TYPE = "pass_type";
    /**
     * Request codes passed to startLoadNPay and matched again in onActivityResult; getRetryAction
     * maps them to the action keys used in actionDetails.
     */
    public static final int REQUEST_LOAD = 1001;
    public static final int REQUEST_CLEAR = 1002;
    /**
     * onActivityResult treats only this result code as success; any other result code leads to the
     * retry path.
     */
    public static final int RESULT_SUCCESS = 1003;
    public static final int RESULT_FAILED = 1004;
    public static final int REQUEST_BYPASS = 1006;

    /**
     * Keeps the web view's result apart from the load request codes in onActivityResult.
     */
    private static final int WEB_REQUEST_CODE = 20;

    /**
     * Every screen is shown by clearing this container and adding a freshly inflated layout, so
     * only one sheet is visible at a time.
     */
    private ViewGroup mActivityRootView;
    private PaymentBreakupFacilitator mPaymentFacilitator;
    /**
     * Views shown in the body of the result sheets. They are set when a CTA is clicked, taken from
     * a pending response, looked up again in onActivityResult, or replaced by the fallback list
     * for request 234.
     */
    private List<ViewDetails> mDebitViews;

    /**
     * True from a debit click until a success or a 235 failure or retry callback. While it is set,
     * back press and the close buttons of the accept screens are ignored.
     */
    private boolean mDebitInProgress;
    private String mDebitBillString;
    /**
     * Null until showBreakup runs. Its action is sent with every startDebit call and read by
     * onActivityResult and the result events.
     */
    private ExternalMerchantPaymentBreakup mBreakupResponse;
    private String mSignature;
    private String mPassType;
    /**
     * Set in billValidator from the bill's access token and amount, and sent with every analytics
     * event.
     */
    private String mMerchantId;
    private double mAmount;
    /**
     * Both auth callbacks try to fetch the breakup; this flag lets only the first one do it.
     */
    private boolean mBreakupFetchFired;

    @Override
    protected void applyTheme() {
        // Do nothing
    }

    @Override
    protected boolean showProgressForToken() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView, so this call has to stay ahead
        // of it.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        // Portrait is locked on every API level except 26 (O).
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_pay_new);
        autoLaunchSplashWhenLoggedOut(false);
        updateConnectivityReactionFlag(false);
        // The flow id is set on first creation or when none is held, so a restored instance
        // keeps the id it already had.
        if (savedInstanceState == null || TextUtils.isEmpty(OlaClient.getInstance(this).getFlowId(TAG))) {
            // onDestroy removes the id only when finishing, so a recreated instance normally finds
            // its id and keeps it.
            OlaClient.getInstance(this).setFlowId(TAG);
        }
        mActivityRootView = findViewById(R.id.bottom_sheet_container);
        // The facilitator gets the activity through a weak reference and this instance as its
        // view, whose show* methods receive its results.
        mPaymentFacilitator = new PaymentBreakupFacilitator(new WeakReference<>(this), this);
        // Failure is the default, so the caller gets 104 whenever the activity finishes before a
        // success path sets 100.
        setResult(104);//default failure result

        // Parse intent extras
        if (getIntent() != null) {
            mDebitBillString = getIntent().getStringExtra(BUNDLE_BILL);
            mSignature = getIntent().getStringExtra(BUNDLE_SIGNATURE);
            mPassType = getIntent().getStringExtra(PASS_TYPE);
        }

        //validate the bill
        if (billValidator(mDebitBillString)) {
            mActivityRootView.removeAllViews();
            // The shimmer stays until showBreakup or a failure sheet replaces it.
            showShimmer();
        } else {
            finish();
        }
        /* Sending payment start event */
        EventTagger.tagPaymentStartEvent(mMerchantId, String.valueOf(mAmount),
                OlaClient.getInstance(this).getFlowId(TAG));
    }

    @Override
    public void onPostAuthSuccess() {
        // Success and failure of auth both lead to the same single breakup fetch.
        if (!mBreakupFetchFired) {
            mBreakupFetchFired = true;
            mPaymentFacilitator.fetchBreakUp(mDebitBillString, mSignature);
        }
    }

    @Override
    public void onPostAuthFailure() {
        if (!mBreakupFetchFired) {
            mBreakupFetchFired = true;
            mPaymentFacilitator.fetchBreakUp(mDebitBillString, mSignature);
        }
    }

    @Override
    public void onLoggedOut() {
        // The web view takes over the payment, and its result returns under WEB_REQUEST_CODE to
        // handleWebResult.
        launchWebView();
    }

    /**
     * Validate the bill before doing any further processing
     *
     * @param billString the string to be validated
     * @return if the bill is valid or not
     */
    private boolean billValidator(String billString) {
        if (billString == null) {
            return false;
        }

        Gson gson = new Gson();
        try {
            Bill bill = gson.fromJson(billString, Bill.class);
            // Using !(amount > 0) also rejects NaN, not just zero and negatives. For example, 0 or
            // -5 fails and 49.5 passes.
            if (bill == null
                    || TextUtils.isEmpty(bill.command)
                    || TextUtils.isEmpty(bill.accessToken)
                    || TextUtils.isEmpty(bill.uniqueId)
                    || TextUtils.isEmpty(bill.hash) || TextUtils.isEmpty(bill.currency)
                    || TextUtils.isEmpty(bill.notificationUrl)
                    || !(bill.amount > 0)) {
                return false;
            } else {
                // Amount and merchant id are stored only for a bill that passed every check.
                mAmount = bill.amount;
                mMerchantId = bill.accessToken;
                EventTagger.tagMerchantIdentifiedEvent(bill.accessToken, OlaClient.getInstance(this).getFlowId(TAG));
            }
        } catch (JsonSyntaxException ex) {
            // Gson throws JsonSyntaxException on malformed JSON; it is logged and the bill is
            // rejected.
            OlaLog.e(TAG, "", ex);
            return false;
        }

        return true;
    }

    public void showShimmer() {
        // Used while waiting for the breakup and after a load returns, before the debit result
        // arrives.
        mActivityRootView.removeAllViews();
        new BottomSheetPresenter.Builder(2)
                .buildEmpty(mActivityRootView).showWithFlyUpAnimation();
    }

    /**
     * Used for debit_pay and si_pay. When the action has no views, nothing is added, the shimmer
     * stays, and only the launch event is tagged.
     */
    public void showDebitPay(ExternalMerchantPaymentBreakup paymentBreakup, final String action) {
        ViewGroup bottomBarLayout = (ViewGroup) LayoutInflater.from(this)
                .inflate(R.layout.direct_pay_sheet, mActivityRootView, false);
        final ExternalMerchantPaymentBreakup.ActionViews actionViews =
                paymentBreakup != null ? paymentBreakup.actionDetails.get(action) : null;

        if (actionViews != null && actionViews.views != null) {
            //bind views in the content layout
            Builder.bindBody(bottomBarLayout, actionViews.views);
            AppCompatTextView ctaButton = bottomBarLayout.findViewById(R.id.cta_btn_green);
            ctaButton.setText(TextUtils.isEmpty(actionViews.ctaText) ?
                    getResources().getString(R.string.pay_now) : actionViews.ctaText);

            // Views and the in-progress flag are set before startDebit, so the result sheet has a
            // body and back press is blocked while the debit runs.
            ctaButton.setOnClickListener(v -> {
                // The CTA is looked up as an AppCompatTextView, so the progress spinner starts
                // only when it is actually a ProgressButton.
                if (v instanceof ProgressButton) {
                    ((ProgressButton)v).startProgress();
                }
                mDebitViews = actionViews.views;
                mDebitInProgress = true;
                //launch the payment module
                mPaymentFacilitator.startDebit(mDebitBillString, mBreakupResponse.action, mSignature);
                EventTagger.tagDebitClicked(mMerchantId, String.valueOf(mAmount),
                        action, mPassType, OlaClient.getInstance(PayActivity.this).getFlowId(TAG));
            });

            // T&C is shown only when both text and link are present. The formatted placeholder is
            // rendered as HTML, and LinkMovementMethod makes its link clickable.
            if (!TextUtils.isEmpty(actionViews.tncText) && !TextUtils.isEmpty(actionViews.tncLink)) {
                TextView tncText = bottomBarLayout.findViewById(R.id.om_terms_and_conditions);
                String iConsent = getString(R.string.tnc_placeholder, actionViews.tncText, actionViews.tncLink);
                tncText.setText(Html.fromHtml(iConsent), TextView.BufferType.SPANNABLE);
                // Underlines are removed from the links, and the given listener tags a T&C click
                // event.
                Utils.stripUnderlines(this, tncText, v -> EventTagger
                        .tagTncClicked(mMerchantId, String.valueOf(mAmount), action, OlaClient.getInstance(PayActivity.this).getFlowId(TAG)));
                tncText.setVisibility(View.VISIBLE);
                tncText.setMovementMethod(LinkMovementMethod.getInstance());
            }
            //add the view to the screen
            mActivityRootView.removeAllViews();
            Animation animation = AnimationUtils.loadAnimation(this,
                    R.anim.om_slide_up);
            mActivityRootView.addView(bottomBarLayout);
            // Only the button container slides up; the body appears without animation.
            bottomBarLayout.findViewById(R.id.btn_container).setVisibility(View.VISIBLE);
            bottomBarLayout.findViewById(R.id.btn_container).startAnimation(animation);
        }
        EventTagger.tagPayScreenLaunchEvent(mMerchantId, String.valueOf(mAmount), action,
                OlaClient.getInstance(this).getFlowId(TAG));
    }

    public void showPostPaidPitch(final ExternalMerchantPaymentBreakup paymentBreakup, boolean autoDebitAvailable) {
        ViewGroup bottomBarLayout = (ViewGroup) LayoutInflater.from(this)
                .inflate(R.layout.em_payment_breakup_layout, mActivityRootView, false);
        // Every field of this screen comes from the accept_pp_pay entry of actionDetails.
        final ExternalMerchantPaymentBreakup.ActionViews actionViews = paymentBreakup.actionDetails.get("accept_pp_pay");
        bindClosableHeader(paymentBreakup, bottomBarLayout, actionViews);

        bottomBarLayout.findViewById(R.id.iv_close).setOnClickListener(v -> {
            // While a debit is running, close is ignored so the user cannot leave mid-payment.
            if (!mDebitInProgress) {
                EventTagger.tagLoadCancelClicked(mMerchantId, String.valueOf(mAmount), paymentBreakup.action,
                        OlaClient.getInstance(PayActivity.this).getFlowId(TAG));
                finish();
            }
        });

        TextView pitchOne = bottomBarLayout.findViewById(R.id.postpaid_pitch_1);
        pitchOne.setText(actionViews.bodyHeader);

        TextView pitchTwo = bottomBarLayout.findViewById(R.id.postpaid_pitch_2);
        pitchTwo.setText(actionViews.bodyMessage);

        TextView tncTv = bottomBarLayout.findViewById(R.id.om_terms_and_conditions);
        String tncTxt = getString(R.string.tnc_placeholder, actionViews.tncText, actionViews.tncLink);
        tncTv.setText(Html.fromHtml(tncTxt), TextView.BufferType.SPANNABLE);
        Utils.stripUnderlines(this, tncTv, v -> EventTagger
                .tagTncClicked(mMerchantId, String.valueOf(mAmount), "accept_pp_pay", OlaClient.getInstance(PayActivity.this).getFlowId(TAG)));
        tncTv.setMovementMethod(LinkMovementMethod.getInstance());

        ProgressButton buyButton = bottomBarLayout.findViewById(R.id.accept_button);
        buyButton.setText(TextUtils.isEmpty(actionViews.ctaText) ?
                getResources().getString(R.string.activate_and_pay) : actionViews.ctaText);

        // Starts the debit with the breakup's own action and stores the accept_pp_pay views for
        // the result sheet.
        buyButton.setOnClickListener(v -> {
            mDebitViews = actionViews.views;
            mDebitInProgress = true;
            buyButton.startProgress();
            mPaymentFacilitator.startDebit(mDebitBillString, mBreakupResponse.action, mSignature);
            EventTagger.tagActivatePayClicked(mMerchantId, String.valueOf(mAmount),
                    "accept_pp_pay", mPassType, OlaClient.getInstance(PayActivity.this).getFlowId(TAG));
        });

        // The sheet is swapped in after 600 ms, with the shimmer visible until then, and slides up
        // from 80.
        mActivityRootView.postDelayed(() -> {
            mActivityRootView.removeAllViews();
            mActivityRootView.addView(bottomBarLayout);
            Animation pp_anim = AnimationUtils.loadAnimation(mActivityRootView.getContext(), R.anim.om_slide_up_from_80);
            bottomBarLayout.startAnimation(pp_anim);
        }, 600);
    }

    private void bindClosableHeader(ExternalMerchantPaymentBreakup paymentBreakup,
                                    ViewGroup bottomBarLayout,
                                    ExternalMerchantPaymentBreakup.ActionViews actionViews) {

        // With no actions or views, the body is not bound and the layout keeps its inflated
        // defaults.
        if (actionViews == null || actionViews.views == null) return;

        Builder.bindBody(bottomBarLayout, actionViews.views);
    }

    /**
     * Used for both clear_pp and clear_pp_load_n_pay. The clear_pp entry drives the screen, and
     * the load_n_pay entry is optional: without it the load button and the "or" text are hidden.
     */
    public void showClearPostPaidOrLoad(final ExternalMerchantPaymentBreakup paymentBreakup) {
        ViewGroup bottomBarLayout = (ViewGroup) LayoutInflater.from(this)
                .inflate(R.layout.em_credit_clear_layout, mActivityRootView, false);
        final ExternalMerchantPaymentBreakup.ActionViews actionViewsPP = paymentBreakup.actionDetails.get("clear_pp");
        final ExternalMerchantPaymentBreakup.ActionViews actionViewsLh = paymentBreakup.actionDetails.get("load_n_pay");

        bindClosableHeader(paymentBreakup, bottomBarLayout, actionViewsPP);
        // Unlike the accept screens, this close does not check mDebitInProgress; the buttons here
        // start load-and-pay and never set it.
        bottomBarLayout.findViewById(R.id.iv_close).setOnClickListener(v -> {
            EventTagger.tagLoadCancelClicked(mMerchantId, String.valueOf(mAmount), paymentBreakup.action,
                    OlaClient.getInstance(PayActivity.this).getFlowId(TAG));
            finish();
        });

        TextView pitchOne = bottomBarLayout.findViewById(R.id.postpaid_due_msg);
        pitchOne.setText(actionViewsPP.bodyHeader);

        TextView pitchTwo = bottomBarLayout.findViewById(R.id.postpaid_pitch_2);
        pitchTwo.setText(actionViewsPP.bodyMessage);

        AppCompatTextView clearButton = bottomBarLayout.findViewById(R.id.clear_button);
        clearButton.setText(TextUtils.isEmpty(actionViewsPP.ctaText) ?
                getResources().getString(R.string.clear_dues) : actionViewsPP.ctaText);
        // Deferred views go to startLoadNPay as JSON. On RESULT_SUCCESS, onActivityResult then
        // shows the shimmer and starts the debit for REQUEST_CLEAR.
        clearButton.setOnClickListener(v -> {
            Gson gson = new Gson();
            String deferredJson = gson.toJson(actionViewsPP.deferredViews);
            mPaymentFacilitator.startLoadNPay(actionViewsPP.loadAmount, mDebitBillString,
                    mSignature, deferredJson, getTnCString(actionViewsPP),
                    "clear_pp", REQUEST_CLEAR);
            EventTagger.tagClearClickEvent(mMerchantId, String.valueOf(mAmount), paymentBreakup.action,
                    OlaClient.getInstance(PayActivity.this).getFlowId(TAG));
        });

        TextView loadButton = bottomBarLayout.findViewById(R.id.credit_load_button);
        if (actionViewsLh != null) {
            loadButton.setText(TextUtils.isEmpty(actionViewsLh.ctaText) ?
                    getResources().getString(R.string.load_and_pay) : actionViewsLh.ctaText);
            loadButton.setOnClickListener(v -> {
                Gson gson = new Gson();
                String deferredJson = gson.toJson(actionViewsLh.deferredViews);
                mPaymentFacilitator.startLoadNPay(actionViewsLh.loadAmount, mDebitBillString,
                        mSignature, deferredJson, getTnCString(actionViewsLh),
                        "load_n_pay", REQUEST_LOAD);
                EventTagger.tagLoadClickEvent(mMerchantId, String.valueOf(mAmount), paymentBreakup.action,
                        OlaClient.getInstance(PayActivity.this).getFlowId(TAG));
            });
        } else {
            loadButton.setVisibility(View.GONE);
            bottomBarLayout.findViewById(R.id.or_text).setVisibility(View.GONE);
        }
        mActivityRootView.postDelayed(() -> {
            mActivityRootView.removeAllViews();
            mActivityRootView.addView(bottomBarLayout);
            Animation pp_anim = AnimationUtils.loadAnimation(mActivityRootView.getContext(), R.anim.om_slide_up_from_80);
            bottomBarLayout.startAnimation(pp_anim);
        }, 600);
    }

    /**
     * Returns null unless both link and text are non-empty, e.g. text "Terms" with an empty link
     * yields null.
     */
    private String getTnCString(ExternalMerchantPaymentBreakup.ActionViews actionViews) {
        return TextUtils.isEmpty(actionViews.tncLink) || TextUtils.isEmpty(actionViews.tncText) ? null :
                getString(R.string.tnc_placeholder, actionViews.tncText, actionViews.tncLink);
    }

    /**
     * accept_pp_pay debits directly from this screen, while load_n_pay goes through startLoadNPay.
     * The load entry may be missing, and then the load button keeps its default text and its click
     * does nothing.
     */
    public void showAcceptOrLoad(final ExternalMerchantPaymentBreakup paymentBreakup) {
        ViewGroup bottomBarLayout = (ViewGroup) LayoutInflater.from(this)
                .inflate(R.layout.accept_or_load, mActivityRootView, false);
        final ExternalMerchantPaymentBreakup.ActionViews actionViewsClear = paymentBreakup.actionDetails.get("accept_pp_pay");
        final ExternalMerchantPaymentBreakup.ActionViews actionViewsLoad = paymentBreakup.actionDetails.get("load_n_pay");

        bindClosableHeader(paymentBreakup, bottomBarLayout, actionViewsClear);
        bottomBarLayout.findViewById(R.id.iv_close).setOnClickListener(v -> {
            if (!mDebitInProgress) {
                EventTagger.tagLoadCancelClicked(mMerchantId, String.valueOf(mAmount), paymentBreakup.action,
                        OlaClient.getInstance(PayActivity.this).getFlowId(TAG));
                finish();
            }
        });

        TextView pitchOne = bottomBarLayout.findViewById(R.id.postpaid_due_msg);
        pitchOne.setText(actionViewsClear.bodyHeader);

        TextView pitchTwo = bottomBarLayout.findViewById(R.id.postpaid_pitch_2);
        pitchTwo.setText(actionViewsClear.bodyMessage);

        ProgressButton clearButton = bottomBarLayout.findViewById(R.id.clear_button);
        clearButton.setText(TextUtils.isEmpty(actionViewsClear.ctaText) ?
                getResources().getString(R.string.activate_and_pay) : actionViewsClear.ctaText);

        TextView loadButton = bottomBarLayout.findViewById(R.id.load_button);
        loadButton.setText(actionViewsLoad == null || TextUtils.isEmpty(actionViewsLoad.ctaText) ?
                getResources().getString(R.string.load_and_pay) : actionViewsLoad.ctaText);

        clearButton.setOnClickListener(v -> {
            mDebitViews = actionViewsClear.views;
            mDebitInProgress = true;
            clearButton.startProgress();
            // The load button is greyed out during the debit so the two payment paths cannot both
            // start.
            disableView(loadButton);
            mPaymentFacilitator.startDebit(mDebitBillString, mBreakupResponse.action, mSignature);
            EventTagger.tagActivatePayClicked(mMerchantId, String.valueOf(mAmount), paymentBreakup.action,
                    mPassType, OlaClient.getInstance(PayActivity.this).getFlowId(TAG));

        });
        loadButton.setOnClickListener(v -> {
            if (actionViewsLoad == null) {
                return;
            }
            Gson gson = new Gson();
            String deferredJson = gson.toJson(actionViewsLoad.deferredViews);
            mDebitViews = actionViewsLoad.views;
            // Unlike the clear screen, the load_n_pay views are stored here before the load
            // starts.
            mPaymentFacilitator.startLoadNPay(actionViewsLoad.loadAmount, mDebitBillString,
                    mSignature, deferredJson, getTnCString(actionViewsLoad),
                    "load_n_pay", REQUEST_LOAD);
            EventTagger.tagLoadClickEvent(mMerchantId, String.valueOf(mAmount), paymentBreakup.action,
                    OlaClient.getInstance(PayActivity.this).getFlowId(TAG));
        });

        mActivityRootView.postDelayed(() -> {
            mActivityRootView.removeAllViews();
            mActivityRootView.addView(bottomBarLayout);
            Animation pp_anim = AnimationUtils.loadAnimation(mActivityRootView.getContext(), R.anim.om_slide_up_from_80);
            bottomBarLayout.startAnimation(pp_anim);
        }, 600);
    }

    @Override
    public void showBreakup(ExternalMerchantPaymentBreakup paymentBreakup) {
        // Stored before dispatch because the click handlers, result callbacks and onActivityResult
        // all read its action. A null or unlisted action leaves the shimmer on screen.
        mBreakupResponse = paymentBreakup;
        if (paymentBreakup.action != null) {
            switch (paymentBreakup.action) {
                case "clear_pp_load_n_pay":
                    showClearPostPaidOrLoad(paymentBreakup);
                    EventTagger.tagClearOrLoadScreenLaunchEvent(mMerchantId, String.valueOf(mAmount), "clear_pp_load_n_pay",
                            OlaClient.getInstance(PayActivity.this).getFlowId(TAG));
                    break;
                case "accept_pp_pay_load_n_pay":
                    showAcceptOrLoad(paymentBreakup);
                    EventTagger.tagAcceptOrLoadScreenLaunchEvent(mMerchantId, String.valueOf(mAmount), "accept_pp_pay_load_n_pay",
                            OlaClient.getInstance(PayActivity.this).getFlowId(TAG));
                    break;
                case "clear_pp":
                    showClearPostPaidOrLoad(paymentBreakup);
                    EventTagger.tagClearOrLoadScreenLaunchEvent(mMerchantId, String.valueOf(mAmount), "clear_pp",
                            OlaClient.getInstance(PayActivity.this).getFlowId(TAG));
                    break;
                case "accept_pp_pay":
                    showPostPaidPitch(paymentBreakup, false);
                    EventTagger.tagActivatePostpaidScreenLaunch(mMerchantId, String.valueOf(mAmount), "accept_pp_pay",
                            OlaClient.getInstance(PayActivity.this).getFlowId(TAG));
                    break;
                case "load_n_pay":
                case "debit_pay_direct":
                    // These two actions show no choice screen. The container is emptied, and
                    // load-and-pay starts at once with REQUEST_BYPASS for debit_pay_direct or
                    // REQUEST_LOAD for load_n_pay.
                    ExternalMerchantPaymentBreakup.ActionViews actionViews = paymentBreakup.actionDetails.get(paymentBreakup.action);
                    Gson gson = new Gson();
                    String deferredJson = gson.toJson(actionViews.deferredViews);
                    int request_code = paymentBreakup.action.equals("debit_pay_direct")? REQUEST_BYPASS : REQUEST_LOAD;
                    mDebitViews = actionViews.views;
                    mActivityRootView.removeAllViews();
                    mPaymentFacilitator.startLoadNPay(actionViews.loadAmount, mDebitBillString,
                            mSignature, deferredJson, getTnCString(actionViews),
                            paymentBreakup.action, request_code);
                    break;
                case "debit_pay":
                case "si_pay":
                    showDebitPay(paymentBreakup,paymentBreakup.action);
                    break;
            }
        }
    }

    @Override
    public void showSuccessResult(DebitPaymentResponse debitResponse, int reqCode) {
        // Callbacks that arrive after finish() are ignored.
        if (!isFinishing()) {
            if ("success".equalsIgnoreCase(debitResponse.status)) {
                mActivityRootView.removeAllViews();

                Gson gson = new Gson();
                Intent intent = new Intent();
                // The caller gets the response bill serialized as a ChargeResponse under
                // payment_result, with result code 100.
                intent.putExtra("payment_result", gson.toJson(debitResponse.bill, ChargeResponse.class));
                setResult(100, intent);
                Builder builder = Builder.getInstance(0);
                // Views from the response win; otherwise the views stored at click time fill the
                // sheet.
                List<ViewDetails> viewsList = debitResponse.views != null ? debitResponse.views : mDebitViews;
                builder.setHeader(TextUtils.isEmpty(debitResponse.header) ? getString(R.string.payment_success) : debitResponse.header);
                builder.addViews(viewsList);
                builder.setGreenBtnCtaText(getResources().getString(R.string.done));
                builder.setCtaClickListener(v -> {
                    String transactionId = debitResponse.bill != null ? debitResponse.bill.transactionId : "";
                    EventTagger.tagDoneClickEvent(mMerchantId, String.valueOf(mAmount), mBreakupResponse.action, transactionId,
                            OlaClient.getInstance(PayActivity.this).getFlowId(TAG));
                    finish();
                });

                builder.build(getBaseContext(), mActivityRootView).showWithoutAnimation();
                // Only a success clears the in-progress flag. A pending status keeps it set and
                // starts polling, and any other status changes no UI.
                mDebitInProgress = false;
            } else if ("pending".equalsIgnoreCase(debitResponse.status)) {
                // The pending response's views replace the stored ones before the status is
                // polled.
                mDebitViews = debitResponse.views;
                mPaymentFacilitator.pollPaymentStatus(mDebitBillString);
            }
            String transactionId = debitResponse.bill != null ? debitResponse.bill.transactionId : "";
            // The debit result is tagged for every status, including pending and unrecognized
            // ones.
            EventTagger.tagDebitResult(mMerchantId, String.valueOf(mAmount), mBreakupResponse.action, debitResponse.status,
                    transactionId, null, mPassType, OlaClient.getInstance(PayActivity.this).getFlowId(TAG));
        }
    }

    @Override
    public void showFailureResult(int reqCode, String errorMessage) {
        if (!isFinishing()) {
            long animDuration = 0;

            // 235 ends the running debit: the flag is cleared so close and back work again, and
            // the failure is tagged.
            if (reqCode == 235) {
                mDebitInProgress = false;
                String actionName = this.mBreakupResponse != null? this.mBreakupResponse.action: "";
                EventTagger.tagDebitResult(mMerchantId, String.valueOf(mAmount), actionName, "failed",
                        null, errorMessage, mPassType, OlaClient.getInstance(PayActivity.this).getFlowId(TAG));
            }

            if (reqCode == 234) {
                Gson gson = new Gson();
                // The fallback body is a string resource formatted with the amount. For example,
                // mAmount 120.0 inserts "120.0" into the template, and the JSON is parsed into a
                // ViewDetails list.
                List<ViewDetails> fallbackData = gson.fromJson(getString(R.string.breakup_fallback_json, String.valueOf(mAmount)),
                        new TypeToken<List<ViewDetails>>() {
                        }.getType());
                mDebitViews = fallbackData;
                // For 234 the sheet appears after 600 ms; for other codes it appears at once.
                animDuration = 600;
            }
            final Builder builder = Builder.getInstance(1);
            builder.setHeaderAndSubHeader(getResources().getString(R.string.payment_fail),
                    TextUtils.isEmpty(errorMessage) ? getResources().getString(R.string.something_went_wrong) : errorMessage);
            builder.addViews(mDebitViews);
            builder.setGreyBtnCtaText(getResources().getString(R.string.om_ok_camel));
            // The failure sheet has a single OK button, which finishes with the default 104
            // result.
            builder.setCtaClickListener(v -> finish());
            mActivityRootView.postDelayed(() -> {
                mActivityRootView.removeAllViews();
                builder.build(getBaseContext(), mActivityRootView).showWithoutAnimation();
            }, animDuration);
        }
    }

    @Override
    public void showNetworkRetry(int reqCode) {
        // Handles 234 and 235 as showFailureResult does, but offers retry and cancel buttons.
        if (!isFinishing()) {
            if (reqCode == 235) {
                mDebitInProgress = false;
                String actionName = this.mBreakupResponse != null? this.mBreakupResponse.action: "";
                EventTagger.tagDebitResult(mMerchantId, String.valueOf(mAmount), actionName, "failed", null,
                        "no network", mPassType, OlaClient.getInstance(PayActivity.this).getFlowId(TAG));
            }
            long animDuration = 0;
            if (reqCode == 234) {
                Gson gson = new Gson();
                List<ViewDetails> fallbackData = gson.fromJson(getString(R.string.breakup_fallback_json, String.valueOf(mAmount)),
                        new TypeToken<List<ViewDetails>>() {
                        }.getType());
                mDebitViews = fallbackData;
                animDuration = 600;
            }
            final Builder builder = Builder.getInstance(1)
                    .setGreenBtnCtaText(getResources().getString(R.string.ola_retry))
                    .setGreyBtnCtaText(getResources().getString(R.string.cancel_dialog))
                    .setHeaderAndSubHeader(getResources().getString(R.string.om_payment_failed),
                            getResources().getString(R.string.unable_to_connect_to_server))
                    .addViews(mDebitViews);

            // Retry disables cancel and reruns startDebit for 235 or fetchBreakUp for 234. For
            // other codes it only tags the click and spins the button, and cancel finishes.
            builder.setCtaClickListener(v -> {
                if (v.getId() == R.id.cta_btn_green) {
                    if (v instanceof ProgressButton) {
                        ((ProgressButton)v).startProgress();
                    }
                    // The grey button is found through the green button's parent; disableView
                    // ignores a null result.
                    disableView(((ViewGroup) v.getParent()).findViewById(R.id.cta_btn_grey));
                    if (reqCode == 235) {
                        //call the debit in PaymentBreakupFacilitator again
                        mDebitInProgress = true;
                        mPaymentFacilitator.startDebit(mDebitBillString, mBreakupResponse.action,
                                mSignature);
                    } else if (reqCode == 234) {
                        mPaymentFacilitator.fetchBreakUp(mDebitBillString, mSignature);
                    }
                    String actionName = this.mBreakupResponse != null? this.mBreakupResponse.action: "";
                    EventTagger.tagRetryClicked(mMerchantId, String.valueOf(mAmount), actionName, OlaClient.getInstance(PayActivity.this).getFlowId(TAG));
                } else {
                    finish();
                }
            });
            mActivityRootView.postDelayed(() -> {
                mActivityRootView.removeAllViews();
                builder.build(getBaseContext(), mActivityRootView).showWithoutAnimation();
            }, animDuration);
        }
    }

    private void disableView(View view) {
        // Dims to 40% alpha and disables clicks; a null view is ignored.
        if(view!=null) {
            view.setEnabled(false);
            view.setAlpha(0.4f);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The web view result ends the activity; every other code is a load-and-pay result.
        if (requestCode == WEB_REQUEST_CODE) {
            handleWebResult(data);
        } else {
            // Views of the action mapped from the request code are used for the next sheet, e.g.
            // 1001 maps to "load_n_pay".
            mDebitViews = mBreakupResponse.actionDetails.get(getRetryAction(requestCode)).views;
            if (resultCode == RESULT_SUCCESS) {
                // After a successful load or clear, the shimmer shows and the debit runs. After a
                // bypass, the status is looked up with the transaction_id extra.
                if (requestCode == REQUEST_LOAD || requestCode == REQUEST_CLEAR) {
                    showShimmer();
                    mPaymentFacilitator.startDebit(mDebitBillString, mBreakupResponse.action, mSignature);
                } else if (requestCode == REQUEST_BYPASS) {
                    showShimmer();
                    String transactionId = data.getStringExtra("transaction_id");
                    mPaymentFacilitator.getDirectDebitStatus(mDebitBillString, transactionId);
                }

                String actionName = this.mBreakupResponse != null? this.mBreakupResponse.action: "";
                // The auto-debit event is tagged for every successful result, whatever the request
                // code.
                EventTagger.tagAutoDebitStarted(mMerchantId,
                        String.valueOf(mAmount), actionName, mPassType, OlaClient.getInstance(PayActivity.this).getFlowId(TAG));
            } else {
                // For the combined actions no retry sheet is shown, and the choice screen stays in
                // the container so the user can pick again.
                if (!"clear_pp_load_n_pay".equals(mBreakupResponse.action)
                        && !"accept_pp_pay_load_n_pay".equals(mBreakupResponse.action)
                        && !"accept_pp_pay_direct_pay".equals(mBreakupResponse.action)) {
                    retryLoad(requestCode, data);
                }
            }
        }
    }

    /**
     * The message comes from the display_message extra, falling back to payment_incomplete.
     * show_retry (default true) decides between retry plus cancel and a single okay; a null intent
     * uses both defaults.
     */
    private void retryLoad(final int reqCode, Intent data) {
        mActivityRootView.removeAllViews();
        String retryAction = getRetryAction(reqCode);
        String message = null;
        boolean onExit = true;
        if (data != null) {
            message = data.getStringExtra("display_message");
            onExit = data.getBooleanExtra("show_retry", true);
        }

        //send a fallback message if no message found
        if (message == null) {
            message = getResources().getString(R.string.payment_incomplete);
        }

        ExternalMerchantPaymentBreakup.ActionViews actionViews = mBreakupResponse.actionDetails.get(retryAction);
        Gson gson = new Gson();
        String deferredJson = gson.toJson(actionViews.deferredViews);
        Builder builder = new Builder(1)
                .setHeaderAndSubHeader(getResources().getString(R.string.payment_fail), message)
                .addViews(mDebitViews);

        if (onExit) {
            builder.setGreenBtnCtaText(getResources().getString(R.string.ola_retry))
                    .setGreyBtnCtaText(getResources().getString(R.string.cancel_dialog));
        } else {
            builder.setGreyBtnCtaText(getResources().getString(R.string.okay));
        }
        // Retry reruns startLoadNPay with the same action and request code, so its result comes
        // back to onActivityResult; the other button finishes.
        builder.setCtaClickListener(v -> {
            if (v.getId() == R.id.cta_btn_green) {
                mPaymentFacilitator.startLoadNPay(actionViews.loadAmount, mDebitBillString,
                        mSignature, deferredJson, getTnCString(actionViews),
                        retryAction, reqCode);
            } else {
                finish();
            }
        });
        builder.build(getBaseContext(), mActivityRootView).showWithoutAnimation();
    }

    @Override
    public void onOverrideBackPress() {
        // Back press is swallowed while a debit is running.
        if (!mDebitInProgress) {
            super.onOverrideBackPress();
        }
    }

    /**
     * Launches the webview for payment
     */
    private void launchWebView() {
        // Tags a navigation event with isLoggedIn() under the "logged out" key before starting the
        // web view with the same bill JSON.
        Map<String, String> map = new HashMap<>();
        map.put("logged out", String.valueOf(OlaClient.getInstance(this).isLoggedIn()));
        OMSessionInfo.getInstance().tagEvent("navigate to webview", map);
        Intent webViewIntent = new Intent(this, WebViewActivity.class);
        webViewIntent.putExtra(BUNDLE_BILL, mDebitBillString);
        startActivityForResult(webViewIntent, WEB_REQUEST_CODE);
    }

    /**
     * Handle the web view result and set it to finish the activity
     *
     * @param data - Intent containing the result data
     */
    private void handleWebResult(Intent data) {
        Gson gson = new Gson();
        // The intent's data URI string is parsed as WebClientResponse JSON. success sets 100 and
        // failed sets 104, any other status keeps the earlier result, and no data sets 104; every
        // path finishes.
        if (data != null && data.getData() != null) {
            WebClientResponse response = gson.fromJson(data.getData().toString(), WebClientResponse.class);
            if (response != null) {
                if ("success".equalsIgnoreCase(response.status)) {
                    setResult(100);
                } else if ("failed".equalsIgnoreCase(response.status)) {
                    setResult(104);
                }
            }
        } else {
            setResult(104);
        }
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish() so every exit path closes without a transition animation.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        //remove the flow id on finish
        if (isFinishing()) {
            OlaClient.getInstance(this).removeFlowId(TAG);
        }
    }

    private String getRetryAction(int reqCode) {
        // Unknown request codes fall back to "load_n_pay".
        switch (reqCode) {
            case REQUEST_LOAD:
                return "load_n_pay";
            case REQUEST_CLEAR:
                return "clear_pp";
            case REQUEST_BYPASS:
                return "debit_pay_direct";
        }
        return "load_n_pay";
    }
}
