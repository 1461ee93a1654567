/*
 * Shows a credit onboarding screen whose layout and text depend on the screen_no argument, fills
 * in a billing-cycle length in days and a credit amount, and lets the user accept the offer.
 * newInstance writes the arguments that onCreateView reads back; onCreateView then inflates the
 * layout and starts a balance request. Screen 5 also requests onboarding configuration and renders
 * only after both replies have arrived. Replies to the client calls come back through onSuccess
 * and onFailure, which branch on the response's which code. Accepting either opens a KYC web view
 * first or sends a subscribe request, depending on the session's postpaid flow attributes.
 */
package com.lorvinor.olamoneyrest.core.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.URLUtil;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.activities.OMPostpaidActivity;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.core.events.OmCreditAcceptedEvent;
import com.lorvinor.olamoneyrest.core.widgets.BorderButtonLayout;
import com.lorvinor.olamoneyrest.models.OMAttributes;
import com.lorvinor.olamoneyrest.models.PostpaidFlowAttributes;
import com.lorvinor.olamoneyrest.models.VolleyTag;
import com.lorvinor.olamoneyrest.models.responses.AccountSummary;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.OnboardingConfigResponse;
import com.lorvinor.olamoneyrest.models.responses.SubscribeError;
import com.lorvinor.olamoneyrest.models.responses.SubscribeResponse;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.olamoneyrest.utils.OlaClientHelper;
import com.lorvinor.olamoneyrest.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Acts as both the click listener for its own buttons and the callback for every client request it
 * starts, so all request results are routed through onSuccess and onFailure.
 */
public class CreditOnBoardingFragment extends Fragment implements View.OnClickListener, OlaMoneyCallback {
    public static final String TAG = "CreditOnBoardingFragment";

    /**
     * Passed as the action of the subscribe request and compared with the returned message in
     * onSuccess, so only a reply echoing this action is treated as an accepted subscription.
     */
    private static final String ACTION_ACCEPT = "accept";

    private OlaClient mOlaClient;
    private BorderButtonLayout mAcceptButton;
    private ProgressDialog mProgressDialog;

    private String mSubscriptionType;
    private String mSource;
    private String mDeeplinkData;
    private TextView mFeatureDescription;
    private TextView mFeature3;
    private TextView mErrorTextView;
    /**
     * Fallback values used by setViewForType when neither the arguments nor the session attributes
     * give a positive value; 168 hours shows as 7 days, while 500 is shown as-is without the
     * divide by 100.
     */
    private static final int DEFAULT_BILLING_CYCLE_HOURS = 168;
    private static final int DEFAULT_CREDIT_LIMIT_AMOUNT = 500;

    /**
     * Set to true only after a successful subscribe reply, and exposed through isCreditActivated.
     */
    private boolean mCreditActivated;
    private ViewStub mCreditActivatedStub;
    private static final String SCREEN_1 = "1";
    private static final String SCREEN_3 = "3";
    private static final String SCREEN_4 = "4";
    private static final String SCREEN_5 = "5";

    /**
     * Screen 5 keeps the onboarding configuration and the account-summary values here because the
     * two replies can arrive in either order, and prepareUi needs both.
     */
    private OnboardingConfigResponse mOnboardingResponse;
    /**
     * Raw account-summary values: the billing cycle is still in hours and the credit limit is not
     * yet divided by 100.
     */
    private long mBillingCycleFromSummary;
    private long mAmountFromSummary;
    /**
     * Both flags must be true before prepareUi renders anything; a failed balance request also
     * sets the balance flag, so a later onboarding reply can still render.
     */
    private boolean mGotOnboardingResponse;
    private boolean mGotBalanceResponse;
    private View mRoot;
    private TextView mPostpaidScreen2Header;
    private TextView mPostpaidScreen2SubHeader;
    private TextView mPostpaidScreen2Feature1;
    private TextView mPostpaidScreen2Feature2;
    private TextView mPostpaidScreen2Feature3;
    public boolean isCreditActivated() {
        return mCreditActivated;
    }

    /**
     * Request code for the KYC web view, matched again in onActivityResult.
     */
    private static final int KYC_CODE = 101;
    private OMSessionInfo mOMSessionInfo;
    private String mScreenNo;
    private SubscribeResponse mSubscribeResponse;
    private String mVersion;


    /**
     * Rejects a null or empty onboarding type up front, then stores every value under the bundle
     * keys that onCreateView reads back.
     */
    public static CreditOnBoardingFragment newInstance(String onboardingType, long billingCycleHours, long creditLimit, String source, String deeplinkData, String screenNo, String version) {
        if (TextUtils.isEmpty(onboardingType)) {
            throw new IllegalArgumentException("Subscription type for onboarding can't be null or empty");
        }
        CreditOnBoardingFragment fragment = new CreditOnBoardingFragment();
        Bundle bundle = new Bundle();
        bundle.putString("subscription_type", onboardingType);
        bundle.putString("source", source);
        bundle.putString("deeplink_data", deeplinkData);
        bundle.putLong("billing_cycle", billingCycleHours);
        bundle.putLong("credit_limit", creditLimit);
        bundle.putString("screen_no", screenNo);
        bundle.putString("version", version);
        fragment.setArguments(bundle);
        return fragment;
    }
    
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // These stay 0 when there are no arguments, which makes setViewForType fall back to the
        // session attributes or the defaults.
        long billingCycleHours = 0;
        long creditLimit = 0;
        mOMSessionInfo = OMSessionInfo.getInstance();
        mOlaClient = OlaClient.getInstance(getContext());

        View view;
        if (getArguments() != null) {
            mScreenNo = getArguments().getString("screen_no");
            // Bundle.getString with a default gives "0" when the key is missing or holds null, so
            // the onboarding request always receives a version.
            mVersion = getArguments().getString("version", "0");
            mSubscriptionType = getArguments().getString("subscription_type");
            mSource = getArguments().getString("source");
            mDeeplinkData = getArguments().getString("deeplink_data");
            billingCycleHours = getArguments().getLong("billing_cycle");
            creditLimit = getArguments().getLong("credit_limit");

        }
        // The progress dialog is built before the screen branches because screen 5 shows it
        // immediately; it is not cancelable, so it stays up until a reply hides it.
        mProgressDialog = new ProgressDialog(getContext(), R.style.TransparentProgressDialog);
        mProgressDialog.setIndeterminateDrawable(ContextCompat.getDrawable(getContext(), R.drawable.om_loader_progress_background));
        mProgressDialog.setCancelable(false);
        // Any screen_no other than 1, 3, 4 or 5, including null, falls through to the final else
        // branch. Each branch caches only the text views that setViewForType later writes for that
        // same screen.
        if (SCREEN_1.equals(mScreenNo)) {
             view = inflater.inflate(R.layout.fragment_postpaid_onboarding, container, false);
             mFeatureDescription = view.findViewById(R.id.feature_sub_description_1);
        } else if(SCREEN_4.equals(mScreenNo)) {
            view = inflater.inflate(R.layout.fragment_credit_onboarding, container, false);
            mFeatureDescription = view.findViewById(R.id.feature_sub_description_1);
            mFeature3 = view.findViewById(R.id.feature_description_3);
        } else if(SCREEN_3.equals(mScreenNo)) {
            // Screen 3 reuses the second onboarding layout but swaps in its own strings, hides
            // feature 2 and leaves the header to be filled with the day count in setViewForType.
            view = inflater.inflate(R.layout.fragment_postpaid_onboarding_2, container, false);
            mPostpaidScreen2Header = view.findViewById(R.id.postpaid_header);
            mPostpaidScreen2SubHeader =  view.findViewById(R.id.postpaid_sub_header);
            mPostpaidScreen2Feature2 = view.findViewById(R.id.feature_description_2);
            mPostpaidScreen2SubHeader.setText(R.string.postpaid_ob_sub_header_3);
            mPostpaidScreen2Feature2.setVisibility(View.GONE);
            TextView feature3 = view.findViewById(R.id.feature_description_3);
            feature3.setText(R.string.postpaid_ob_screen_3_feature_3);
            TextView learnMoreText = view.findViewById(R.id.learn_more_text);
            learnMoreText.setText(R.string.learn_more_screen_3);
            // LinkMovementMethod makes any links inside the learn-more string clickable.
            learnMoreText.setMovementMethod(LinkMovementMethod.getInstance());
            BorderButtonLayout borderButtonLayout = view.findViewById(R.id.accept_button);
            borderButtonLayout.setButtonText(R.string.start_now);
        } else if (SCREEN_5.equals(mScreenNo)) {
            view = inflater.inflate(R.layout.fragment_postpaid_onboarding_2, container, false);
            mRoot = view;
            mProgressDialog.show();
            mOlaClient.getOnboardingDetails(this, mVersion);
        } else {
            view = inflater.inflate(R.layout.fragment_postpaid_onboarding_2, container, false);
            mPostpaidScreen2Header = view.findViewById(R.id.postpaid_header);
            mPostpaidScreen2SubHeader =  view.findViewById(R.id.postpaid_sub_header);
            mPostpaidScreen2Feature2 = view.findViewById(R.id.feature_description_2);
            TextView learnMore = view.findViewById(R.id.learn_more_text);
            learnMore.setMovementMethod(LinkMovementMethod.getInstance());
            BorderButtonLayout borderButtonLayout = view.findViewById(R.id.accept_button);
            borderButtonLayout.setButtonText(R.string.get_started);
        }
        view.findViewById(R.id.iv_close).setOnClickListener(this);
        mErrorTextView = view.findViewById(R.id.error_text);
        mAcceptButton = view.findViewById(R.id.accept_button);
        mCreditActivatedStub = view.findViewById(R.id.credit_activated_stub);
        // First fill uses the argument values; the balance reply later calls this again, or
        // prepareUi on screen 5, with the account's own values.
        setViewForType(billingCycleHours, creditLimit);

        PostpaidFlowAttributes postpaidFlowAttributes = mOMSessionInfo.getPostpaidFlowAttributes();
        if (postpaidFlowAttributes != null) {
            Log.e("Attributes", String.valueOf(postpaidFlowAttributes.url));
        }
        // When the flow has a valid URL and subscribe is 0, accepting opens the web view instead
        // of subscribing directly, so the button label is changed to match that behaviour.
        if (postpaidFlowAttributes != null && URLUtil.isValidUrl(postpaidFlowAttributes.url)
                && postpaidFlowAttributes.subscribe == 0) {
            mAcceptButton.setButtonText(R.string.continue_to_activate);
        }
        mAcceptButton.setButtonClickListener(this);
        // Started for every screen; on screen 5 its reply is one of the two replies prepareUi
        // waits for, and on the others it refreshes the amount and days text.
        OlaClientHelper.getBalance(mOlaClient, getContext(), this, new VolleyTag(OMPostpaidActivity.TAG, TAG, null));
        OMSessionInfo.getInstance().tagEvent("credit carousel viewed", Utils.getEventAttribute(mSource, mDeeplinkData));
        return view;
    }

    /**
     * Parses HTML into a Spannable, using the flag-taking overload on Android N and above and the
     * older overload below that, then removes link underlines.
     */
    public static Spannable fromHtml(String source) {
        Spannable spannable;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            spannable = (Spannable) Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY);
        }
        else
        {
            spannable = (Spannable) Html.fromHtml(source);
        }


        // For each link span an UnderlineSpan covering the same range is added, whose
        // updateDrawState turns underlining off, so links keep their behaviour but are drawn
        // without an underline.
        URLSpan[] urls = spannable.getSpans(0, spannable.length(), URLSpan.class);

        for(URLSpan span : urls){
            spannable.setSpan(new UnderlineSpan(){
                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);
                }
            }, spannable.getSpanStart(span), spannable.getSpanEnd(span), 0);
        }
        return spannable;
    }



    /**
     * Works out the day count and the amount as strings, each from the first positive source in
     * order: the parameter, then the session's OMAttributes, then the default. It then writes them
     * into the views of the current screen.
     */
    private void setViewForType(long billingCycleHours, long creditLimit) {
        String amount, days;

        // Compute days
        if (billingCycleHours > 0) {
            // Hours are turned into whole days by integer division, so 168 gives "7" and 170 also
            // gives "7".
            days = String.valueOf(billingCycleHours / 24);
        } else {
            // get attributes from OMSessionInfo
            OMAttributes attributes = mOMSessionInfo.getOmAttributes();
            if ((attributes != null) && (attributes.billingCycle > 0)) {
                days = String.valueOf((attributes.billingCycle / 24));
            } else {
                days = String.valueOf(DEFAULT_BILLING_CYCLE_HOURS / 24);
            }
        }

        // Compute amount
        if (creditLimit > 0) {
            // The credit limit is divided by 100 by integer division, so 50000 is shown as "500"
            // and 12345 as "123".
            amount = String.valueOf(creditLimit / 100);
        } else {
            // get attributes from OMSessionInfo
            OMAttributes attributes = mOMSessionInfo.getOmAttributes();
            if ((attributes != null) && (attributes.creditLimit > 0)) {
                amount = String.valueOf((attributes.creditLimit / 100));
            } else {
                // The default is already the final amount, so it is not divided by 100.
                amount = String.valueOf(DEFAULT_CREDIT_LIMIT_AMOUNT);
            }
        }

        // Which views get the values must match the views cached for the same screen in
        // onCreateView; the format arguments are in a different order for screen 1 (amount, days)
        // and screen 4 (days, amount).
        if(SCREEN_1.equals(mScreenNo)) {
            mFeatureDescription.setText(getString(R.string.postpaid_desc_two_alt, amount, days));
        } else if(SCREEN_4.equals(mScreenNo)) {
            mFeatureDescription.setText(getString(R.string.credit_feature_desc_one, days, amount));
            // Feature 3 text is built directly with the amount, for example an amount of "500"
            // gives a line containing ₹500.
            mFeature3.setText("Get ₹" + amount + " Ola Money Postpaid");
        } else if(SCREEN_3.equals(mScreenNo)) {
            mPostpaidScreen2Header.setText(getString(R.string.postpaid_ob_header_3, days));
        } else if (SCREEN_5.equals(mScreenNo)) {
            // On screen 5 this replaces placeholders in texts that prepareUi has just filled from
            // the configuration; before that reply it does nothing.
            updateAmountAndCycle(days, amount);
        } else {
            mPostpaidScreen2SubHeader.setText(getString(R.string.postpaid_ob_sub_header_2, amount));
            mPostpaidScreen2Feature2.setText(getString(R.string.postpaid_ob_screen_2_feature_2, days));
        }
    }

    public void onClick(View v) {
        int viewId = v.getId();
        // The accept button is matched by the id it reports through getButtonId rather than by a
        // layout id, since it is a custom layout.
        if (viewId == mAcceptButton.getButtonId()) {
            PostpaidFlowAttributes postpaidFlowAttributes = mOMSessionInfo.getPostpaidFlowAttributes();
            // When subscribe is 0, KYC comes before subscription: the web view opens with the flow
            // attributes plus publishPostpaidState and a new random session id, and no subscribe
            // request is sent here.
            if (postpaidFlowAttributes != null && URLUtil.isValidUrl(postpaidFlowAttributes.url)
                    && postpaidFlowAttributes.subscribe == 0) {
                // The attribute map is created on demand and changed in place, so the flag written
                // here stays in the session's shared attribute object.
                if (postpaidFlowAttributes.attr == null) {
                    postpaidFlowAttributes.attr = new HashMap<>();
                }
                postpaidFlowAttributes.attr.put("publishPostpaidState", String.valueOf(true));
                Utils.startKYCWebViewActivity(null, this, postpaidFlowAttributes.url, Utils.addSessionId(postpaidFlowAttributes.attr, UUID.randomUUID().toString()), KYC_CODE);
                Map<String, String> eventAttributes = Utils.getEventAttribute(mSource, mDeeplinkData);
                eventAttributes.put("credit segment type", mSubscriptionType);
                OMSessionInfo.getInstance().tagEvent("credit onboarding accept continue click event", eventAttributes);
            } else {
                // In every other case the subscribe request is sent at once; the reply arrives in
                // onSuccess or onFailure, where the progress dialog shown next is hidden.
                mOlaClient.requestSubscribe("outstanding", ACTION_ACCEPT, this, new VolleyTag(OMPostpaidActivity.TAG, TAG, null));
                mProgressDialog.show();
                Map<String, String> eventAttributes = Utils.getEventAttribute(mSource, mDeeplinkData);
                eventAttributes.put("credit segment type", mSubscriptionType);
                OMSessionInfo.getInstance().tagEvent("credit onboarding accept click event", eventAttributes);
            }
        } else if (viewId == R.id.iv_close) {
            if (isAdded()) {
                // Closing goes through the activity's back dispatcher, and only while the fragment
                // is attached, because requireActivity would throw otherwise.
                requireActivity().getOnBackPressedDispatcher().onBackPressed();
            }
        }
    }

    @Override
    public void onSuccess(OlaResponse olaResponse) {
        // Replies can arrive after the fragment has been detached; without this check getString
        // and view updates could fail.
        if (!isAdded()) {
            return;
        }

        // This branch handles the subscribe reply; it counts as accepted only when the message
        // equals the accept action and the data is a SubscribeResponse.
        if (olaResponse.which == 165) {
            mProgressDialog.hide();
            String action = olaResponse.message;
            Object data = olaResponse.data;
            if (ACTION_ACCEPT.equals(action) && data instanceof SubscribeResponse) {
                mCreditActivated = true;
                ((OMPostpaidActivity) getActivity()).setResultDismissed();
                mSubscribeResponse = (SubscribeResponse) data;
                OMSessionInfo.getInstance().tagEvent("credit onboarding success event", Utils.getEventAttribute(mSource, mDeeplinkData));
                OlaClient.getInstance(getContext()).execute(0);

                PostpaidFlowAttributes postpaidFlowAttributes = mOMSessionInfo.getPostpaidFlowAttributes();
                // When subscribe is 1, KYC comes after a successful subscription, using the same
                // publishPostpaidState flag and a new session id as the click path; otherwise the
                // activated confirmation view is shown.
                if (postpaidFlowAttributes != null && URLUtil.isValidUrl(postpaidFlowAttributes.url)
                        && postpaidFlowAttributes.subscribe == 1) {
                    if (postpaidFlowAttributes.attr == null) {
                        postpaidFlowAttributes.attr = new HashMap<>();
                    }
                    postpaidFlowAttributes.attr.put("publishPostpaidState", String.valueOf(true));
                    Utils.startKYCWebViewActivity(null, this, postpaidFlowAttributes.url, Utils.addSessionId(postpaidFlowAttributes.attr, UUID.randomUUID().toString()), KYC_CODE);
                } else {
                    showCreditActivatedView();
                }
            }
        } else if (olaResponse.which == 100) {
            if (olaResponse.data != null && olaResponse.data instanceof AccountSummary) {
                AccountSummary accountDetails = (AccountSummary) olaResponse.data;
                if (accountDetails.userAttributes != null) {
                    OMAttributes attributes = accountDetails.userAttributes;
                    // On screen 5 the account values are only stored and prepareUi is attempted,
                    // which renders only once the onboarding reply is also there; other screens
                    // redraw their text straight away.
                    if (SCREEN_5.equals(mScreenNo)) {
                        mBillingCycleFromSummary = attributes.billingCycle;
                        mAmountFromSummary = attributes.creditLimit;
                        mGotBalanceResponse = true;
                        prepareUi(mOnboardingResponse);
                    } else {
                        setViewForType(attributes.billingCycle, attributes.creditLimit);
                    }
                }
            }
        } else if (olaResponse.which == 700) {
            if (olaResponse.data != null && olaResponse.data instanceof OnboardingConfigResponse) {
                OnboardingConfigResponse data = (OnboardingConfigResponse) olaResponse.data;
                // The flag is set before prepareUi so that, when the balance reply came first,
                // this call renders the screen.
                mGotOnboardingResponse = true;
                mOnboardingResponse = data;
                prepareUi(data);
            }
        }
    }

    @Override
    public void onFailure(OlaResponse olaResponse) {
        // Same attached check as in onSuccess, since failures can also arrive after the view is
        // gone.
        if (!isAdded()) {
            return;
        }

        if (olaResponse.which == 165) {
            mProgressDialog.hide();
            // A SubscribeError shows a dialog with the server's message, or a generic message when
            // it is empty; its OK button finishes the whole activity.
            if (olaResponse.data instanceof SubscribeError) {
                SubscribeError subscribeError = (SubscribeError) olaResponse.data;
                String errorString = subscribeError.message;
                if (TextUtils.isEmpty(errorString)) {
                    errorString = getString(R.string.something_went_wrong);
                }
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (inflater != null) {
                    View dialogView = inflater.inflate(R.layout.om_view_dialog_ok_button, null, false);
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getContext());
                    alertBuilder.setView(dialogView);
                    AlertDialog alertDialog = alertBuilder.create();
                    TextView header = dialogView.findViewById(R.id.item_header);
                    header.setText(getString(R.string.ola_money_pp));
                    TextView message = dialogView.findViewById(R.id.item_message);
                    message.setText(errorString);
                    dialogView.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (getActivity() != null) {
                                getActivity().finish();
                            }
                        }
                    });
                    alertDialog.show();
                }
                // The failure event is tagged only when the error carries attributes, recording
                // the old credit status from them and the new status from the response message.
                if (subscribeError.mOMAttributes != null) {
                    Map<String, String> eventAttributes = Utils.getEventAttribute(mSource, mDeeplinkData);
                    eventAttributes.put("old credit status", subscribeError.mOMAttributes.credit);
                    eventAttributes.put("new credit status", olaResponse.message);
                    eventAttributes.put("failure_reason", TextUtils.isEmpty(subscribeError.message) ? "" : subscribeError.message);
                    OMSessionInfo.getInstance().tagEvent("credit onboarding failure event", eventAttributes);
                }
            } else {
                // Any other subscribe failure shows the inline error text, which mErrorTimer hides
                // again after two seconds.
                mErrorTextView.setText(R.string.something_went_wrong);
                mErrorTextView.setVisibility(View.VISIBLE);
                mErrorTimer.start();
            }
        } else if (olaResponse.which == 100) {
            // A failed balance request still marks the balance as received, so the screen-5 wait
            // does not block on it.
            mGotBalanceResponse = true;
        } else if (olaResponse.which == 700) {
            mProgressDialog.hide();
            // When onboarding config fails, the fragment replaces itself with a new instance built
            // from the same arguments but with screen_no set to 3, so the user gets the fixed
            // screen-3 layout instead.
            if (getArguments() != null) {
                getArguments().putString("screen_no", SCREEN_3);
                CreditOnBoardingFragment creditOnBoardingFragment = new CreditOnBoardingFragment();
                creditOnBoardingFragment.setArguments(getArguments());
                if (getFragmentManager() != null) {
                    getFragmentManager().beginTransaction().replace(R.id.fragment_container, creditOnBoardingFragment, CreditOnBoardingFragment.TAG).commit();
                }
            }
        }
    }

    private void prepareUi(OnboardingConfigResponse onboardingResponse) {
        // Runs only when both screen-5 replies are in; whichever reply arrives second triggers the
        // render.
        if (mGotOnboardingResponse && mGotBalanceResponse) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            OnboardingConfigResponse response = onboardingResponse;
            mPostpaidScreen2Header = mRoot.findViewById(R.id.postpaid_header);
            mPostpaidScreen2SubHeader =  mRoot.findViewById(R.id.postpaid_sub_header);
            // An empty header or sub-header from the configuration hides that view instead of
            // showing blank text.
            if (!TextUtils.isEmpty(onboardingResponse.header1)) {
                mPostpaidScreen2Header.setText(response.header1);
            } else {
                mPostpaidScreen2Header.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(onboardingResponse.header2)) {
                mPostpaidScreen2SubHeader.setText(response.header2);
            } else {
                mPostpaidScreen2SubHeader.setVisibility(View.GONE);
            }
            mPostpaidScreen2Feature1 = mRoot.findViewById(R.id.feature_description_1);
            mPostpaidScreen2Feature2 = mRoot.findViewById(R.id.feature_description_2);
            mPostpaidScreen2Feature3 = mRoot.findViewById(R.id.feature_description_3);

            TextView learnMoreText = mRoot.findViewById(R.id.learn_more_text);
            // Up to three messages fill the three feature rows in order, each with an icon chosen
            // by getIcon; rows with no matching message are hidden, and a null messages array
            // leaves all three rows as they are.
            if (onboardingResponse.messages != null) {
                if (onboardingResponse.messages.length > 0) {
                    // feature 1
                    mPostpaidScreen2Feature1.setText(response.messages[0].msg);
                    mPostpaidScreen2Feature1.setCompoundDrawablesWithIntrinsicBounds(getIcon(response.messages[0].iconId), 0, 0, 0);
                } else {
                    mPostpaidScreen2Feature1.setVisibility(View.GONE);
                }
                if (onboardingResponse.messages.length > 1) {
                    mPostpaidScreen2Feature2.setText(response.messages[1].msg);
                    mPostpaidScreen2Feature2.setCompoundDrawablesWithIntrinsicBounds(getIcon(response.messages[1].iconId), 0, 0, 0);
                } else {
                    mPostpaidScreen2Feature2.setVisibility(View.GONE);
                }
                if (onboardingResponse.messages.length > 2) {
                    // feature 3
                    mPostpaidScreen2Feature3.setText(response.messages[2].msg);
                    mPostpaidScreen2Feature3.setCompoundDrawablesWithIntrinsicBounds(getIcon(response.messages[2].iconId), 0, 0, 0);
                } else {
                    mPostpaidScreen2Feature3.setVisibility(View.GONE);
                }
            }
            // Must run after the feature texts are set, because on screen 5 setViewForType
            // replaces the #amount and #days placeholders in those texts; zero summary values fall
            // back to the session attributes or defaults.
            setViewForType(mBillingCycleFromSummary, mAmountFromSummary);
            // The learn-more row is shown only when the configuration gives a link URL; clicking
            // opens it with ACTION_VIEW.
            if (!TextUtils.isEmpty(response.linkUrl)) {
                learnMoreText.setText(response.linkText);
                learnMoreText.setTextColor(ContextCompat.getColor(getContext(),R.color.tnc_link_color));
                learnMoreText.setOnClickListener(view -> {
                    Uri uri = Uri.parse(response.linkUrl);
                    Intent openLink = new Intent(Intent.ACTION_VIEW, uri);
                    // resolveActivity guards against a link that no installed app can open, so
                    // startActivity is skipped rather than failing.
                    if (openLink.resolveActivity(getContext().getPackageManager()) != null) {
                        startActivity(openLink);
                    }
                });
            } else {
                learnMoreText.setVisibility(View.GONE);
            }
            BorderButtonLayout borderButtonLayout = mRoot.findViewById(R.id.accept_button);
            borderButtonLayout.setButtonText(R.string.get_started);

        }
    }

    /**
     * Maps an icon key, ignoring case, to a drawable; "icon2" and "icon3" get their own drawables,
     * and any other key, including null, gets the pay-later icon.
     */
    private int getIcon(String key) {
        // default is icon 1
        int resId = R.drawable.postpaid_pay_later;
        if ("icon2".equalsIgnoreCase(key)) {
            resId = R.drawable.postpaid_payback_easily;
        } else if ("icon3".equalsIgnoreCase(key)) {
            resId = R.drawable.ola_postpaid;
        }
        return resId;
    }

    private void updateAmountAndCycle(String days, String amount) {
        // Guarded by the onboarding flag because the feature views are only looked up in
        // prepareUi; each text has every #amount and #days replaced, so a text without
        // placeholders is left unchanged.
        if (mGotOnboardingResponse) {
            mPostpaidScreen2Feature1.setText(mPostpaidScreen2Feature1.getText().toString().replace("#amount", amount).replace("#days", days));
            mPostpaidScreen2Feature2.setText(mPostpaidScreen2Feature2.getText().toString().replace("#amount", amount).replace("#days", days));
            mPostpaidScreen2Feature3.setText(mPostpaidScreen2Feature3.getText().toString().replace("#amount", amount).replace("#days", days));
        }
    }

    @Override
    public void onDestroyView() {
        // Cancels this fragment's pending requests by its tag when the view is destroyed, so their
        // callbacks do not run against a view that is gone.
        mOlaClient.cancelRequestWithTag(new VolleyTag(null, TAG, null));
        super.onDestroyView();
    }

    private void showCreditActivatedView() {
        OMSessionInfo.getInstance().tagEvent("credit activation screen shown", Utils.getEventAttribute(mSource, mDeeplinkData));
        // A ViewStub can be inflated only once, so this view is meant to be shown a single time
        // after subscription.
        View inflatedView = mCreditActivatedStub.inflate();
        // Both the close and got-it buttons share this listener; only got-it tags the confirmation
        // event. Either one posts the accepted event with the stored user attributes, or finishes
        // the activity when there are none.
        View.OnClickListener listener = view -> {
            if (view.getId() == R.id.got_it) {
                OMSessionInfo.getInstance().tagEvent("Ola Credit activation confirmation", Utils.getEventAttribute(mSource, mDeeplinkData));
            }
            if (mSubscribeResponse!= null && mSubscribeResponse.userAttributes != null) {
                EventBus.getDefault().post(new OmCreditAcceptedEvent(mSubscribeResponse.userAttributes));
            } else {
                getActivity().finish();
            }
        };
        inflatedView.findViewById(R.id.image_view_close).setOnClickListener(listener);
        inflatedView.findViewById(R.id.got_it).setOnClickListener(listener);
    }

    /**
     * Counts down once over two seconds with no work per tick; when it finishes, the inline error
     * text is hidden again.
     */
    CountDownTimer mErrorTimer = new CountDownTimer(2000, 2000) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            mErrorTextView.setVisibility(View.GONE);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for the KYC request code are handled; result 404 goes back, and result 405
        // posts a sticky accepted event with null attributes so a subscriber can still receive it
        // later.
        if (requestCode == KYC_CODE) {
            if (resultCode == 404 && getActivity() != null) {
                getActivity().onBackPressed();
            } else if (resultCode == 405) {
                EventBus.getDefault().postSticky(new OmCreditAcceptedEvent(null));
            }
        }
    }
}
