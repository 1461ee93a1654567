/*
 * Drives a recharge or bill-payment screen for one phone number. onCreate reads the contact,
 * operator, recharge type and amount from the fragment arguments. The operator and circle come
 * from local lists, a server lookup or the user's picks in a bottom sheet; for prepaid, plans are
 * then fetched, and the pay button is enabled or disabled from the entered amount. Every network
 * reply returns through one onSuccess/onFailure pair that branches on response.which, and these
 * handlers share the plan map, the static selected operator, the circle and the chosen plan with
 * the plan assistant view. Payment runs through the abstract startPaymentWithNetworkCalls, an
 * in-app dialog that polls for status, and a wallet-preference dispatch in onClick that leads to
 * an OTP screen or view-model payment calls.
 */
package com.lorvinor.olamoneyrest.core.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.activities.CircleUtilityActivity;
import com.lorvinor.olamoneyrest.core.adapters.CircleAdapter;
import com.lorvinor.olamoneyrest.core.adapters.OperatorAdapter;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.core.events.ShowContactFragmentEvent;
import com.lorvinor.olamoneyrest.core.events.ShowPlanEvent;
import com.lorvinor.olamoneyrest.core.viewmodel.BBPSViewModel;
import com.lorvinor.olamoneyrest.core.widgets.BorderButtonLayout;
import com.lorvinor.olamoneyrest.core.widgets.CircleSelectionLayout;
import com.lorvinor.olamoneyrest.core.widgets.CircularProgressView;
import com.lorvinor.olamoneyrest.core.widgets.InAppPaymentDialog;
import com.lorvinor.olamoneyrest.core.widgets.OperatorSelectionLayout;
import com.lorvinor.olamoneyrest.core.widgets.PlanAssistantView;
import com.lorvinor.olamoneyrest.core.widgets.PollingEvents;
import com.lorvinor.olamoneyrest.models.OperatorCircleDetails;
import com.lorvinor.olamoneyrest.models.OperatorsCacheModel;
import com.lorvinor.olamoneyrest.models.Plan;
import com.lorvinor.olamoneyrest.models.PlanWrapper;
import com.lorvinor.olamoneyrest.models.RechargeTypeEnum;
import com.lorvinor.olamoneyrest.models.VolleyTag;
import com.lorvinor.olamoneyrest.models.enums.FeedbackTriggerEnum;
import com.lorvinor.olamoneyrest.models.responses.BillChargeResponse;
import com.lorvinor.olamoneyrest.models.responses.ErrorResponse;
import com.lorvinor.olamoneyrest.models.responses.MobileCircle;
import com.lorvinor.olamoneyrest.models.responses.MobileRechargeResponse;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.Operator;
import com.lorvinor.olamoneyrest.models.responses.PromoCode;
import com.lorvinor.olamoneyrest.models.responses.RatingDetailResponse;
import com.lorvinor.olamoneyrest.models.responses.RechargeStatusResponse;
import com.lorvinor.olamoneyrest.utils.BBPSUtils;
import com.lorvinor.olamoneyrest.utils.LollipopAlertDialog;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.olamoneyrest.utils.OlaClientHelper;
import com.lorvinor.olamoneyrest.utils.OperatorUtils;
import com.lorvinor.olamoneyrest.utils.Payment2FAType;
import com.lorvinor.olamoneyrest.utils.PaymentHandler;
import com.lorvinor.olamoneyrest.utils.TwoFactorOTPResponse;
import com.lorvinor.olamoneyrest.utils.Utils;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers itself as the click listener, plan assistant callback, network callback, OTP result
 * receiver and payment interface, so button taps, server replies and OTP outcomes all arrive at
 * this one instance and read the same fields.
 */
public abstract class CircleUtilityFragment extends Fragment implements View.OnClickListener,
        PlanAssistantView.PlanAssistantInterface, OlaMoneyCallback  , TwoFactorOTPResponse, PaymentHandler.PaymentActivityInterface {

    /**
     * Argument keys written by getInitialArgument and read back in onCreate; both sides must use
     * the same constants.
     */
    private static final String NAME = "name";
    private static final String NUMBER = "number";
    private static final String TYPE = "type";
    private static final String OPERATOR = "operator";
    private static final String AMOUNT = "amount";
    /**
     * Key under which the chosen PlanWrapper is kept in this fragment's own arguments; onResume
     * reads it back, and the places that pick or clear a plan write it, so the choice survives the
     * fragment being paused and resumed.
     */
    public static final String SELECTED_PLAN = "selected_plan";
    /**
     * Value of mPaymentCallStatus once a payment reply has been handled; showWalletBalanceInDialog
     * acts only in this state.
     */
    private static final int STATE_FINISHED = 2;
    private static final int DISCOVERABLE_COUPONS_ID = 4;
    protected OlaClient mOlaClient;

    /**
     * Activity class name reused as the middle part of each VolleyTag, which lets onDestroyView
     * cancel the requests this fragment started with one tag.
     */
    public static final String TAG = CircleUtilityActivity.class.getName();
    /**
     * Sub-tags that group requests so one group can be cancelled alone: polling requests by
     * cancelPolling, operator lookups before a new lookup is sent, and coupon requests.
     */
    private static final String TAG_POLLING_REQUEST = "polling_request_tag";
    private static final String TAG_OPERATOR_REQUEST = "operator_request_tag";
   static final String TAG_PLAN_REQUEST = "plan_request_tag";
    /**
     * Passed to every Utils.showError call and used as both length and tick of mErrorTimer;
     * CountDownTimer reads it as milliseconds, so 4000 is four seconds.
     */
    private static final long TIME_INTERVAL = 4000;
    /**
     * Static, so its value is shared by every instance and outlives this fragment;
     * setOperatorDetails compares new operators against it and counts an operator as changed only
     * when it differs from what is stored here.
     */
    public static Operator mSelectedOperator;
    /**
     * Set only the first time setOperatorDetails receives a non-null circle; later picks change
     * mSelectedCircle but leave this value as it was.
     */
    public MobileCircle mActualSelectedCircle; // actual circle(that comes from the API)

    // Toolbar
    protected Toolbar mToolbar;

    protected OMSessionInfo mOMSessionInfo;
    private ScrollView mScrollView;

    // This is the plan category map that is being shown on the plans view
    LinkedHashMap<String, List<PlanWrapper>> mPlanCategoryMap;

    protected RechargeTypeEnum mType;
    /**
     * True after money was loaded through the low balance dialog; startPayment then skips the
     * in-app dialog, and the flag is passed on to startPaymentWithNetworkCalls.
     */
    private boolean shouldEnable2FA = false;
    private String mNumber, mButtonText, mCouponMessage, mAnalyticsKey;
    String mName, mPhoneNumber, mSelectedPromoCode;

    /**
     * Operator and circle resolved from the server lookup; showInAppPaymentDialog compares them by
     * reference with the current picks to report whether the user changed either.
     */
    private Operator mNetworkOperator;
    private MobileCircle mNetworkCircle;

    private String mOperatorId;
    /**
     * Preset amount from the AMOUNT argument, truncated toward zero; stays 0 when the argument is
     * missing or unparseable, and 0 means no preset plan is built.
     */
    private int mAmount;
    /**
     * Makes the enter-amount analytics event fire only once per fragment instance.
     */
    private boolean mEnterAmountEventSent;

    //PollingRelated
    protected String mMessage;
    /**
     * Becomes true on a success status in onReceiveResponse or a Completed polling status;
     * doneButtonPressed hands it to the session and rating logic.
     */
    private boolean mIsTxnSuccessful;

    // Plan Details
    private TextView mPromoText, mPromoApplyButton;
    /**
     * Promo codes whose count is shown in the promo text; cleared when a which == 209 request
     * fails.
     */
    private ArrayList<PromoCode> mPromoCodes;
    private CircularProgressView mCouponProgressBar;
    // Stores the position of the plan item that has been selected, can be used in highlighting position of item
    private int mSelectedPlanPosition = -1;

    /**
     * Amount shown when the apply button was last tapped; starts at -1 so the first amount change
     * always resets the promo state in onAmountTextChanged.
     */
    private int mAmountAppliedForPromo = -1;

    //container that will allow us to show in app payment dialog for recharge and plan category and duration
    private InAppPaymentDialog mDialog;
    /**
     * Set from a which == 752 success and cleared to null on failure; passed to
     * Utils.handleRatingLaunch when the user finishes.
     */
    private RatingDetailResponse mRatingDetailResponse;

    /**
     * Separate callback that handles only which == 159 replies, parsing them exactly as the
     * matching branches of onSuccess and onFailure do; replies arriving after the fragment is
     * detached are dropped.
     */
    OlaMoneyCallback mPlanCallback = new OlaMoneyCallback() {
        @Override
        public void onSuccess(OlaResponse response) {

            if (isAdded() && response.which == 159) {
                if (response.data instanceof LinkedHashMap) {
                    LinkedHashMap data = (LinkedHashMap) response.data;
                    // Copying the keys to an array keeps the map's iteration order, so categories
                    // are rebuilt in server order.
                    String[] planTypes = (String[]) data.keySet().toArray(new String[0]);
                    // Cleared before refilling so categories from an earlier operator or circle
                    // don't mix with the new ones.
                    mPlanCategoryMap.clear();
                    for (String type : planTypes) {
                        if (data.get(type) instanceof List) {
                            List<Plan> planArrayList = (List<Plan>) data.get(type);
                            if (planArrayList != null) {
                                List<PlanWrapper> wrapperList = new ArrayList<>(planArrayList.size());

                                for (int i = 0; i < planArrayList.size(); i++) {
                                    Plan plan = planArrayList.get(i);
                                    try {
                                        // Only plans whose recharge amount is a number are kept
                                        int amount = Integer.parseInt(plan.rechargeAmount);
                                        PlanWrapper planWrapper = new PlanWrapper(plan, amount);
                                        planWrapper.setPlanType(type);
                                        wrapperList.add(planWrapper);
                                    } catch (NumberFormatException nfe) {
                                        // Just this plan is not valid, drop it
                                        planArrayList.remove(i);
                                        // Stepping back after remove keeps the index on the
                                        // element that shifted into place: with amounts "10",
                                        // "abc", "20", the failure at index 1 removes "abc", i
                                        // drops to 0, the loop raises it to 1, and "20" is read
                                        // next.
                                        i--;
                                    }
                                }
                                if (!wrapperList.isEmpty()) {
                                    mPlanCategoryMap.put(type, wrapperList); // Get the type and put it in the array list
                                }
                            }

                        }
                    }
                    // The plan button is enabled only if at least one category survived parsing.
                    onPlanFetched(!mPlanCategoryMap.isEmpty());
                }
            }
        }

        @Override
        public void onFailure(OlaResponse response) {
            if (isAdded() && response.which == 159) {
                // Old plans are dropped so a failed refresh can't offer plans for a previous
                // operator or circle.
                mPlanCategoryMap.clear();
                onPlanFetched(false);
            }
        }
    };

    /**
     * Package-private, so only classes in this package can extend it.
     */
    CircleUtilityFragment() {
    }

     /**
      * Drives most branching here: the lookup type string, whether a circle is required, whether
      * plans are fetched or an amount is entered directly, and which analytics labels are sent.
      */
     protected abstract boolean isPrepaid();

    /**
     * Called from proceedRecharge with the flag true and LOW_BALANCE, from doNetworkCall with
     * shouldEnable2FA and PREPAID_RECHARGE, and from the OTP success path with the flag false.
     */
    protected abstract void startPaymentWithNetworkCalls(PlanWrapper plan, Operator operator, Boolean shouldEnable2FA , Payment2FAType payment2FAType);

    /**
     * A null result makes setUpViews load operators from the server before the screen is set up.
     */
    protected abstract List<Operator> getOperatorList();

    protected abstract String getAnalyticsKey();

    /**
     * Runs at the end of initializeViewsLocal, after the operator lookup and balance requests have
     * been sent.
     */
    protected abstract void initializeViews();


    protected abstract String getActionBarTitle();


    protected abstract String getServiceType();

    /**
     * Called by requestForPlan after the plan assistant has been reset; the which == 159 handlers
     * rebuild mPlanCategoryMap from its reply.
     */
    protected abstract void makePlanRequest();

    /**
     * Builds the arguments onCreate reads. Operator and amount go in with putSerializable but are
     * read with getString, which works because both are Strings; rechargeType must not be null,
     * since onCreate calls toString on it.
     */
    static Bundle getInitialArgument(String senderName, String senderNumber, String operatorId, String amount, RechargeTypeEnum rechargeType) {
        Bundle args = new Bundle();
        args.putString(CircleUtilityFragment.NAME, senderName);
        args.putString(CircleUtilityFragment.NUMBER, senderNumber);
        args.putSerializable(CircleUtilityFragment.TYPE, rechargeType);
        args.putSerializable(CircleUtilityFragment.OPERATOR, operatorId);
        args.putSerializable(CircleUtilityFragment.AMOUNT, amount);

        return args;
    }

  private OperatorAdapter mOperatorAdapter;

    /**
     * Amount recorded by BottomSheetFetchCharges and paid by the cta_btn_green branch of onClick,
     * where it is compared against wallet and usable balances.
     */
    public int recharege;

    /**
     * Sent as the plan type in the operator circle lookup; onCreate replaces the TYPE_OF_PLAN
     * value with the string form of mType.
     */
    String mtypeOfPlan;
/**
 * Activity-scoped, so the same view model instance is shared with other fragments of the same
 * activity.
 */
BBPSViewModel mbbpsViewModel;
    public Operator moperator;

    String  mRsSymbol;
    protected ProgressDialog mProgressDialog;
    private AlertDialog mProgressAlertDialog;
    private FragmentManager fragmentManager;

    private static final String TYPE_OF_PLAN = "typeOfPlan" ;
    public static final String SELECTED_POSITION = "selected_position";
    /**
     * Static field filled in onCreateView with the same activity-scoped view model as
     * mbbpsViewModel.
     */
    private static BBPSViewModel mViewModel;
    static final int STATE_CALLED = 1;
    /**
     * Holds STATE_FINISHED once onReceiveResponse has run; showWalletBalanceInDialog checks it
     * before showing a failure.
     */
    int mPaymentCallStatus;
    /**
     * Reads the arguments before any view exists; onCreateView and the request code rely on
     * mNumber, mPhoneNumber, mType and mAmount set here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            Bundle args = getArguments();
            mName = args.getString(CircleUtilityFragment.NAME);
            mNumber = args.getString(CircleUtilityFragment.NUMBER);
            mtypeOfPlan = args.getString(TYPE_OF_PLAN);

            // Spaces are stripped first: mPhoneNumber keeps the bare digits for the lookup and the
            // OTP screen, while mNumber is then reformatted for display, so "12 34" gives
            // mPhoneNumber "1234".
            if (mNumber != null) {
                mNumber = mNumber.replace(" ", "");
                mPhoneNumber = mNumber;
                mNumber = Utils.formatNumber(mNumber);
            }
            mRsSymbol  = getContext().getString(R.string.rs);
            mType = (RechargeTypeEnum) args.getSerializable(CircleUtilityFragment.TYPE);
            mtypeOfPlan=mType.toString();
            mOperatorId = args.getString(CircleUtilityFragment.OPERATOR);
            String amountString = args.getString(CircleUtilityFragment.AMOUNT);
            if (!TextUtils.isEmpty(amountString)) {
                try {
                    // Parsing as a double then casting drops the fraction, so "199.99" becomes
                    // 199; a parse failure leaves mAmount at 0.
                    mAmount = (int) Double.parseDouble(amountString);
                } catch (NumberFormatException ex) {
                }
            }
        }
        mOMSessionInfo = OMSessionInfo.getInstance();
        mOlaClient = OlaClient.getInstance(getContext());
        mbbpsViewModel = new ViewModelProvider(requireActivity()).get(BBPSViewModel.class);


    }

    private View mView;
    TextInputLayout mNameLayout, mOperatorCircleLayout;
    private View mOperatorLayout;
    private BorderButtonLayout mPayButton;
    private TextView mErrorMessage;
    private EditText mOperatorText, mOperatorCircleText;
    private OperatorSelectionLayout mOperatorSelectionLayout;
    private CircleSelectionLayout mCircleSelectionLayout;
    public BottomSheetDialog mBottomSheetDialog;
    PlanAssistantView mPlanAssistantView;
    int id_2=0;
    private View mProgressBar;

    /**
     * Reloads the plan and position from the arguments, where this fragment stores them before
     * leaving, and pushes the plan's amount into the plan assistant; onCreateView must already
     * have set mPlanAssistantView.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getArguments() != null) {
            mSelectedPlan = getArguments().getParcelable(SELECTED_PLAN);
            mSelectedPlanPosition = getArguments().getInt(SELECTED_POSITION, -1);
        }
        if (mSelectedPlan != null) {
            mPlanAssistantView.setAmount(mSelectedPlan.getRechargeAmount());
        }
   }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and wired only once and then returned again, so fields and
        // listeners survive the view being re-attached from the back stack.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_circle_utility, container, false);

            mToolbar = mView.findViewById(R.id.toolbar);
            mScrollView = mView.findViewById(R.id.recharge_operator_scrollview);
            mNameLayout = mView.findViewById(R.id.name_layout);
            EditText nameText = mView.findViewById(R.id.name_display);

            mOperatorLayout = mView.findViewById(R.id.operator_layout);
            mOperatorText = mView.findViewById(R.id.operator_name);
            mOperatorCircleLayout = mView.findViewById(R.id.operator_circle_layout);
            mOperatorCircleText = mView.findViewById(R.id.operator_circle);
            mPlanAssistantView = mView.findViewById(R.id.plan_assistant_view);
            mProgressBar = mView.findViewById(R.id.progress_bar);
            mPayButton = mView.findViewById(R.id.mobile_pay_button);
            mErrorMessage = mView.findViewById(R.id.error_message);
            mPromoApplyButton = mView.findViewById(R.id.apply_now_button);
            mPromoApplyButton.setOnClickListener(this);
            mPromoText = mView.findViewById(R.id.promo_code_text);
            mCouponProgressBar = mView.findViewById(R.id.coupon_progress_bar);

            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleBackPress();
                }
            });


            // Hint animation is off while the name is filled in and turned back on after
            // setUpViews, so the label starts collapsed instead of animating at first display.
            mNameLayout.setHintAnimationEnabled(false);
            // Shows the number alone when there is no name, otherwise the name followed by the
            // formatted number in brackets.
            nameText.setText(TextUtils.isEmpty(mName) ? mNumber : mName + " (" + mNumber + ")");
            nameText.setOnClickListener(this);
            // One bottom sheet is shared by the operator and circle pickers; setupBottomSheet
            // swaps its content.
            mBottomSheetDialog = new BottomSheetDialog(requireContext());
            mOperatorText.setOnClickListener(this);
            mOperatorCircleText.setOnClickListener(this);

            mPlanAssistantView.registerPlanAssistantInterface(this);
            mPayButton.setButtonClickListener(mButtonClickListener);
            mViewModel = new ViewModelProvider(requireActivity()).get(BBPSViewModel.class);

            // If an amount has been passed, store it as the preselected custom plan
            if (mAmount > 0) {
                // For mAmount 199 this stores a plan with rechargeAmount "199" and an empty type,
                // which onResume then loads so the amount shows in the plan assistant.
                Plan plan = new Plan();
                plan.rechargeAmount = String.valueOf(mAmount);
                PlanWrapper planWrapper = new PlanWrapper(plan, mAmount);
                planWrapper.setPlanType("");
                if (getArguments() == null) {
                    setArguments(new Bundle());
                }
                getArguments().putParcelable(SELECTED_PLAN, planWrapper);
            }
            setUpViews();
            mNameLayout.setHintAnimationEnabled(true);
            mAnalyticsKey = getAnalyticsKey();
        }
        return mView;
    }

    /**
     * Uses the local operator and circle lists when both exist and the operator cache is absent or
     * matches the latest version; otherwise the stale cache is dropped and loadOperators fetches a
     * fresh list, whose which == 222 reply calls initializeViewsLocal.
     */
    private void setUpViews() {
        mOperatorList = getOperatorList();
        mCircleList = OperatorUtils.getMobileCircles(getContext());

        OperatorsCacheModel operatorCacheModel = OperatorUtils.getOperatorCacheModel(getContext());
        String latestVersion = OMSessionInfo.getInstance().getLatestOperatorVersion();
        if (mOperatorList != null && mCircleList != null && (operatorCacheModel == null || operatorCacheModel.version.equals(latestVersion))) {
            initializeViewsLocal();
        } else {
            if (operatorCacheModel != null) {
                // Clear the outdated operator cache before reloading
                OperatorUtils.clearPreviousData(getContext(), operatorCacheModel);
            }
            loadOperators();
         }
    }

    /**
     * An unknown preset operator only triggers a warning; setup still continues. Reached from
     * setUpViews and from the operator load reply, so any earlier operator lookup is cancelled
     * before a new one is sent.
     */
    private void initializeViewsLocal() {
        if (!TextUtils.isEmpty(mOperatorId)) {
            if (!isOperatorValid()) {
                LollipopAlertDialog.showInfoDialog(getContext(), getString(R.string.alert), getString(R.string.operator_not_supported),
                        getString(R.string.okay), null);
            }
        }
        mProgressBar.setVisibility(View.VISIBLE);
        mOlaClient.cancelRequestWithTag(new VolleyTag(null, null, TAG_OPERATOR_REQUEST));
        // Postpaid needs no circle, so a known preset operator is applied directly; every other
        // case asks the server for operator and circle by phone number, and the reply lands in the
        // which == 214 branches.
        if (!isPrepaid() && isOperatorValid()) {
            setOperatorDetails(OperatorUtils.getOperatorWithName(getContext(), mOperatorId, mType), null);
        } else {
            // Make request for operator circle details
            mOlaClient.getOperatorCircleDetails(mPhoneNumber, isPrepaid() ? "prepaid" : "postpaid",mtypeOfPlan,
                    this, new VolleyTag(CircleUtilityActivity.TAG, TAG, TAG_OPERATOR_REQUEST));
        }

// A balance request is sent on every setup, alongside the lookup.
OlaClientHelper.getBalance(mOlaClient, getContext(), this, new VolleyTag(CircleUtilityActivity.TAG, TAG, null));

        initializeViews();
    }

    /**
     * Pops the parent back stack when it has entries; with an empty stack the whole activity
     * closes.
     */
    private void handleBackPress() {
        if (getParentFragmentManager().getBackStackEntryCount() > 0) {
            getParentFragmentManager().popBackStack();
        } else {
            requireActivity().finish();
        }
    }

    /**
     * Blocks the screen with a non-cancelable spinner until operators arrive: a bare rotating
     * ProgressDialog when isThisCabsApp() is true, an alert with a message otherwise. The which ==
     * 222 branches dismiss whichever one was made here.
     */
    private void loadOperators() {
        if(mOMSessionInfo.isThisCabsApp()){
            mProgressDialog = new ProgressDialog(getContext(), R.style.TransparentProgressDialog);

            // This is done to make the progress dialog show nothing but just rotate
            mProgressDialog.setIndeterminateDrawable(ContextCompat.getDrawable(requireContext(),
                    R.drawable.om_loader_progress_background));
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        } else {
            mProgressAlertDialog = LollipopAlertDialog.showProgressDialogWithMessage(getContext(), getString(R.string.please_wait_for_operator));
            mProgressAlertDialog.setCanceledOnTouchOutside(false);
            mProgressAlertDialog.setCancelable(false);
        }
        mOlaClient.getOperators("mobile_prepaid", "prepaid", CircleUtilityFragment.this,
                new VolleyTag(CircleUtilityActivity.TAG, TAG, null));

    }

    /**
     * The toolbar becomes the support action bar once the activity exists, and the title is set
     * after that call so it is the one shown.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() != null) {
            if (getActivity() instanceof AppCompatActivity) {
                ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
                 mToolbar.setTitle(getActionBarTitle());

            }
        }
    }

    /**
     * True only when a preset operator id exists and it resolves to a local operator of mType.
     */
    private boolean isOperatorValid() {
        return !TextUtils.isEmpty(mOperatorId)
                && OperatorUtils.getOperatorWithName(getContext(), mOperatorId, mType) != null;
    }

    private List<Operator> mOperatorList;
    private List<MobileCircle> mCircleList;
    MobileCircle mSelectedCircle;


    /**
     * Shared by the server lookup, its failure path and both pickers. A null argument leaves the
     * matching text unchanged but is still compared against the stored selection, so a null circle
     * clears mSelectedCircle when one was set.
     */
    private void setOperatorDetails(Operator operator, MobileCircle mobileCircle) {
        mOperatorLayout.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
        mPlanAssistantView.setPlanFetchedState(false);
        if (operator != null) {
            mOperatorText.setText(operator.operatorName);
        }

        if (mobileCircle != null) {
            mOperatorCircleText.setText(mobileCircle.circleName);
        }
        int operatorChanged = 0, circleChanged = 0;
        // equals(null) is false, so passing null while an operator is stored also counts as a
        // change and clears mSelectedOperator.
        if ((mSelectedOperator == null && operator != null) || (mSelectedOperator != null && !mSelectedOperator.equals(operator))) {
            // We're able to get an operator from the API that differs from what we had selected in the phone.
            // We consider this one instead.
            mSelectedOperator = operator;
            operatorChanged = 1;
        }

        if (this.mActualSelectedCircle == null && mobileCircle != null) {
            this.mActualSelectedCircle = mobileCircle;
        }

        if ((this.mSelectedCircle == null && mobileCircle != null) || (this.mSelectedCircle != null && !this.mSelectedCircle.equals(mobileCircle))) {
            this.mSelectedCircle = mobileCircle;
            circleChanged = 1;
        }
        // For prepaid, plans are fetched only when both operator and circle are known and one of
        // them changed; picking a new circle with the same operator requests plans, while a call
        // with no change reuses the current map.
        if (isPrepaid()) {
            if (operator != null && mobileCircle != null) {
                // Will go for plan selection
                if (operatorChanged != 0 || circleChanged != 0) {
                    requestForPlan();
                } else {
                    // This part can either be reached out of default behaviour or due to the plan being fetched successfully earlier
                    onPlanFetched(mPlanCategoryMap != null && !mPlanCategoryMap.isEmpty());
                }
            }
        } else {

            if (operator != null) {
                onPlanFetched(true); // Known Bill Payment operator is available, will go for amount selection
            }
        }
   }


    /**
     * Resets the plan assistant before a new plan request: the typed amount is kept only when it
     * equals the preset mAmount, so a preset 199 survives an operator change while a typed 50 is
     * cleared; the plan button stays off until onPlanFetched.
     */
    private void requestForPlan() {
        mPlanAssistantView.setVisibility(View.VISIBLE);
        mPlanAssistantView.enablePlanButton(false);
        if (mPlanAssistantView.getAmount() != mAmount) {
            mPlanAssistantView.clearAmount();
        }
        mPlanAssistantView.setPlanFetchedState(false);
        Utils.hideKeyboard(getActivity());
         makePlanRequest();
    }

    /**
     * Fetches the coupons
     */
    private void fetchCoupons() {
        // Needs an operator code; the request carries the plan tag, and the apply button is hidden
        // whether or not a request is sent.
        if (mOlaClient != null && mSelectedOperator != null) {
            mOlaClient.getDebitCoupons(getServiceType(), mSelectedOperator.operator, CircleUtilityFragment.this,
                    new VolleyTag(CircleUtilityActivity.TAG, TAG, TAG_PLAN_REQUEST));
        }
        mPromoApplyButton.setVisibility(View.GONE);
    }

    /**
     * Runs on plan success and failure alike: the assistant is shown either way so an amount can
     * still be typed, and only the plan button depends on the result. Focus is requested only
     * while no picker sheet is open.
     */
    private void onPlanFetched(boolean isSuccessful) {
        mPlanAssistantView.setVisibility(View.VISIBLE);
        mPlanAssistantView.setPlanFetchedState(true);

        mPlanAssistantView.enablePlanButton(isSuccessful);
        if (!mBottomSheetDialog.isShowing()) {
            mPlanAssistantView.setFocus(true);
        }
        fullScrollDown();
    }

    private void fullScrollDown() {
        // Handle the scrolling here
        if (mScrollView != null) {
            // Posted with a 300 ms delay so views made visible just before have been laid out when
            // the scroll measures the content.
            mScrollView.postDelayed(() ->
                            mScrollView.fullScroll(ScrollView.FOCUS_DOWN)
                    , 300);
        }
    }

 /**
  * Called by the plan assistant as the amount changes; it sets the pay button label and state and
  * the minimum-amount warning, drops a plan that no longer matches, and resets promo state when
  * the amount moves away from the one it was applied to.
  */
 @Override
    public void onAmountTextChanged(int currentAmount, TextView warningText) {

        if (!isAdded()) {
            return;
        }
        if (!mEnterAmountEventSent) {
            mEnterAmountEventSent = true;
            if (isPrepaid()) {
                mOMSessionInfo.tagEvent(mAnalyticsKey + " enter prepaid amount event");
            } else {
                mOMSessionInfo.tagEvent(mAnalyticsKey + "enter postpaid amount event");
            }
        }
        mButtonText = currentAmount > 0
                ? getString(R.string.confirm_pay_rs_format, String.valueOf(currentAmount))
                : getString(R.string.str_proceed_to_pay);

        int minAmount = 0; // Zero unless the operator defines a minimum amount
        if (mSelectedOperator != null && mSelectedOperator.minAmountLimit != null) {
            // minAmountLimit is divided by 100 and truncated, so a limit of "1000" gives a minimum
            // of 10, and "1050" gives 10 as well.
            minAmount = (int)(Double.parseDouble(mSelectedOperator.minAmountLimit) / 100);
        }

        // Zero hides the warning and disables pay; a negative amount matches neither branch and
        // leaves the button as it was.
        if (currentAmount == 0) {
            warningText.setVisibility(View.GONE);
            mPayButton.setEnabled(false);
            mPayButton.setButtonText(mButtonText);
        } else if (currentAmount > 0) {
            String text = String.valueOf(minAmount);
            // With a minimum of 10, an amount of 5 shows the warning with 10 and disables pay,
            // while 12 hides it and enables pay only if an operator is selected.
            if (currentAmount >= minAmount) {
                warningText.setVisibility(View.GONE);
                setPayEnabled(currentAmount > 0 && mSelectedOperator != null);
            } else {
                warningText.setText(String.format(getContext().getString(R.string.amount_allowed), mRsSymbol, text));
                warningText.setVisibility(View.VISIBLE);
                mPayButton.setEnabled(false);
                mPayButton.setButtonText(mButtonText);
            }
        }
        // Typing an amount other than the chosen plan's turns the entry into a custom amount, so
        // the plan and its stored position are dropped.
        if (mSelectedPlan != null &&
                currentAmount != mSelectedPlan.getRechargeAmount()) {
            invalidateSelectedPlan();
        }
        // Any amount other than the one the promo was applied at clears the coupon message and
        // promo code and restores the default promo text.
        if(currentAmount != mAmountAppliedForPromo) {
            mCouponMessage = null;
            mSelectedPromoCode = null;
            if(mPromoCodes!= null && mPromoCodes.size()>0){
                mPromoText.setText(getString(R.string.promo_code_available, mPromoCodes.size()));
                mPromoApplyButton.setText(R.string.apply_now);
            }else {
                mPromoText.setText(R.string.got_promo_code);
                mPromoApplyButton.setText(R.string.apply_now);
            }
         }

    }

    /**
     * Tells the plan assistant whether the operator's minAmountLimit string compares at or above
     * the amount's string form; the comparison is lexicographic, so "1000" against "5" is negative
     * because '1' sorts before '5'.
     */
    private void setWarningEnable(int currentPlanAmount, Operator selectedOperator, TextView warningText) {
        if (currentPlanAmount == 0) {
            warningText.setVisibility(View.GONE);
        }
        if(currentPlanAmount > 0 &&
               selectedOperator !=null){

            if(selectedOperator.minAmountLimit.compareTo(String.valueOf(currentPlanAmount))>= 0){
                mPlanAssistantView.enableText(true, selectedOperator.minAmountLimit, currentPlanAmount);
            } else {
                mPlanAssistantView.enableText(false, selectedOperator.minAmountLimit, currentPlanAmount);
            }
         }
    }

    /**
     * Clears the plan in the arguments as well as the field; otherwise onResume would restore the
     * dropped plan.
     */
    private void invalidateSelectedPlan() {
        if (mSelectedPlan != null) {
            mSelectedPlan = null;
            requireArguments().putParcelable(SELECTED_PLAN, null);
            mSelectedPlanPosition = -1;
            requireArguments().putInt(SELECTED_POSITION, mSelectedPlanPosition);
        }
    }

    private void setPayEnabled(boolean enabled) {
        mPayButton.setEnabled(enabled);
        mPayButton.setButtonText(mButtonText);
    }
public PlanWrapper mSelectedPlan;
    /**
     * Falls back to a custom plan built from the typed amount, saves plan and position to the
     * arguments so they come back on resume, and posts a sticky event so a subscriber that
     * registers later still receives the plan map and selection.
     */
    @Override
    public void onChoosePlanButtonClicked() {
        if (!isAdded()) {
            return;
        }
        if (mSelectedPlan == null) {
            mSelectedPlan = mPlanAssistantView.getCustomPlan();
        }
        requireArguments().putParcelable(SELECTED_PLAN, mSelectedPlan);
        requireArguments().putInt(SELECTED_POSITION, mSelectedPlanPosition);
        Utils.hideKeyboard(getActivity());

         EventBus.getDefault().postSticky(new ShowPlanEvent(mPlanCategoryMap, mSelectedPlan, mSelectedPlanPosition));
   }




    /**
     * Pay button handler: with no chosen plan it builds one from the typed amount, and a null
     * result means the amount is invalid. It then checks that the operator text and, for prepaid,
     * the circle text are filled before proceedRecharge.
     */
    private View.OnClickListener mButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isPrepaid()) {
                mOMSessionInfo.tagEvent(mAnalyticsKey + "confirm and pay event prepaid");
            } else {
                mOMSessionInfo.tagEvent(mAnalyticsKey + "confirm and pay postpaid event");
            }
            if (mSelectedPlan == null) {
                mSelectedPlan = mPlanAssistantView.getCustomPlan();
                if (mSelectedPlan == null) {
                    Utils.showError(mErrorMessage, getString(R.string.invalid_amount), TIME_INTERVAL);
                    return;
                }
             }
            int currentAmount = mSelectedPlan.getRechargeAmount();
            if (isDetailValid()) {

                proceedRecharge(currentAmount);

            }
        }
    };

    /**
     * Reacts only to an operator different from the stored one; the amount is cleared since plans
     * depend on the operator, and the current circle is kept.
     */
    private OperatorSelectionLayout.OperatorSelectionInterface mOperatorInterface = new OperatorSelectionLayout.OperatorSelectionInterface() {
        @Override
        public void onOperatorSelected(Operator selectedOperator) {
            if (isAdded()) {
                if (isPrepaid()) {
                    mOMSessionInfo.tagEvent(mAnalyticsKey + " recharge operator select click event");
                } else {
                    mOMSessionInfo.tagEvent(mAnalyticsKey + " bill pay operator select click event");
                }
                 mBottomSheetDialog.dismiss();
                if (selectedOperator != null && !selectedOperator.equals(mSelectedOperator)) {
                    mPlanAssistantView.clearAmount();
                    setOperatorDetails(selectedOperator, mSelectedCircle);
                }
            }
        }
    };

    /**
     * On a new circle, pay is disabled and the amount cleared until setOperatorDetails has fetched
     * plans for it.
     */
    private CircleSelectionLayout.CircleSelectionInterface mCircleInterface = new CircleSelectionLayout.CircleSelectionInterface() {
        @Override
        public void onCircleSelected(MobileCircle circle) {
            if (isAdded()) {
                mOMSessionInfo.tagEvent(mAnalyticsKey + " recharge circle select click event");
                mBottomSheetDialog.dismiss();
                if ((circle != null) && !circle.equals(mSelectedCircle)) {
                    mPayButton.setEnabled(false);
                    mPlanAssistantView.clearAmount();
                    setOperatorDetails(mSelectedOperator, circle);
                }
            }
        }
    };


private CircleAdapter mCircleAdapter;
private Payment2FAType payment2FAType;
    /**
     * One handler for every view that uses this listener, dispatched on view id; the cta_btn_green
     * block is a separate if, so after it runs the else-if chain below is still checked but
     * matches none of its ids.
     */
    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.cta_btn_green){
            mOMSessionInfo = OMSessionInfo.getInstance();
            // Pays recharege, set by BottomSheetFetchCharges, and routes by the session's wallet
            // preference; each route that goes to the view model first marks the session as coming
            // from prepaid.
            OMSessionInfo.getInstance().setAmount((double) recharege);

            if(OMSessionInfo.getInstance().getWalletPrefernce()!=null) {
                // walletAndPPP: a wallet that covers the amount goes to OTP; otherwise a postpaid
                // plus user whose usable balance covers it pays through callpaymentPPrecharge when
                // the wallet is empty and through OTP when it is not. With recharege 199 and a
                // wallet of 250, OTP opens for 199.
                if (OMSessionInfo.getInstance().getWalletPrefernce().equals("walletAndPPP")) {
                    if (mOMSessionInfo.getWalletBalance() >= recharege) {
                        startOtpFragment(recharege);
                    } else if (OMSessionInfo.getInstance().isPostPaidPlusUser()) {
                        if (mOMSessionInfo.getServiceUsableBalance() >= recharege) {
                            OMSessionInfo.getInstance().isFromPrepaid(true);
                            if (mOMSessionInfo.getWalletBalance() <= 0.0) {

                                mbbpsViewModel.callpaymentPPrecharge(this, recharege, mSelectedOperator);

                            } else {
                                startOtpFragment(recharege);
                            }
                        } else {
                            // A postpaid plus user whose usable balance is short still goes to
                            // callpaymentPPrecharge; users who are not postpaid plus go to
                            // startPaymentHelpers.
                            OMSessionInfo.getInstance().isFromPrepaid(true);
                            mbbpsViewModel.callpaymentPPrecharge(this, recharege, mSelectedOperator);


                        }
                    } else {
                        OMSessionInfo.getInstance().isFromPrepaid(true);

                        mbbpsViewModel.startPaymentHelpers(this, recharege, mSelectedOperator);
                    }

                } else if (OMSessionInfo.getInstance().getWalletPrefernce().equals("walletAndPP")) {
                    // walletAndPP: same wallet check, but a postpaid plus user goes straight to
                    // startPaymentHelpers, and only a postpaid user gets the usable balance test.
                    if (mOMSessionInfo.getWalletBalance() >= recharege) {
                        startOtpFragment(recharege);
                    } else if (OMSessionInfo.getInstance().isPostPaidPlusUser()) {
                        OMSessionInfo.getInstance().isFromPrepaid(true);
                        mbbpsViewModel.startPaymentHelpers(this, recharege, mSelectedOperator);
                    } else if (OMSessionInfo.getInstance().isPostPaidUser()) {
                        if (mOMSessionInfo.getServiceUsableBalance() >= recharege) {
                            OMSessionInfo.getInstance().isFromPrepaid(true);
                            if (mOMSessionInfo.getWalletBalance() <= 0.0) {

                                mbbpsViewModel.callpaymentPPrecharge(this, recharege, mSelectedOperator);

                            } else {
                                startOtpFragment(recharege);
                            }
                        } else {
                            OMSessionInfo.getInstance().isFromPrepaid(true);
                            mbbpsViewModel.startPaymentHelpers(this, recharege, mSelectedOperator);

                        }
                    } else {
                        OMSessionInfo.getInstance().isFromPrepaid(true);
                        mbbpsViewModel.startPaymentHelpers(this, recharege, mSelectedOperator);

                    }

                } else if (OMSessionInfo.getInstance().getWalletPrefernce().equals("walletOnly")) {
                    // walletOnly: a short wallet shows the insufficient balance toast and still
                    // hands off to startPaymentHelpers.
                    if (mOMSessionInfo.getWalletBalance() >= recharege) {
                        startOtpFragment(recharege);
                    } else {
                        Toast.makeText(requireContext(), getResources().getString(R.string.insufficent_wallet_balance), Toast.LENGTH_SHORT).show();
                        OMSessionInfo.getInstance().isFromPrepaid(true);
                        mbbpsViewModel.startPaymentHelpers(this,recharege, mSelectedOperator);

                    }
                } else if (OMSessionInfo.getInstance().getWalletPrefernce().equals("ppOnly")) {
                    // ppOnly: only a postpaid user who is not postpaid plus can pay, and only when
                    // the usable balance covers the amount; the other cases show a toast.
                    if (!OMSessionInfo.getInstance().isPostPaidPlusUser()) {
                        if (OMSessionInfo.getInstance().isPostPaidUser()) {
                            if (mOMSessionInfo.getServiceUsableBalance() >= recharege) {
                                OMSessionInfo.getInstance().isFromPrepaid(true);
                                mbbpsViewModel.callpaymentPPrecharge(this, recharege, mSelectedOperator);
                            } else {
                                Toast.makeText(requireContext(), requireContext().getString(R.string.insufficent_pp_balance), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(requireContext(), getResources().getString(R.string.error_not_postpaidUser), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(requireContext(), getResources().getString(R.string.error_not_postpaidUser), Toast.LENGTH_SHORT).show();
                    }
                } else if (OMSessionInfo.getInstance().getWalletPrefernce().equals("pppOnly")) {
                    // pppOnly: a postpaid plus user pays through callpaymentPPrecharge when the
                    // usable balance covers the amount; otherwise a toast explains why not.
                    if (OMSessionInfo.getInstance().isPostPaidPlusUser()) {
                        if (mOMSessionInfo.getServiceUsableBalance() >= recharege) {
                            OMSessionInfo.getInstance().isFromPrepaid(true);
                            mbbpsViewModel.callpaymentPPrecharge(this, recharege, mSelectedOperator);
                        } else {
                            Toast.makeText(requireContext(), getResources().getString(R.string.insufficent_pp_balance), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(requireContext(), getResources().getString(R.string.error_not_ppuser), Toast.LENGTH_SHORT).show();

                    }
                }
            }else {
                Toast.makeText(requireActivity(), "You don't have any payment preferance. Try again later", Toast.LENGTH_SHORT).show();
            }

        }
        // Opening contacts is left to whatever subscriber handles ShowContactFragmentEvent.
        if (view.getId() == R.id.name_display) {
            EventBus.getDefault().post(new ShowContactFragmentEvent());

        } else if (view.getId() == R.id.operator_name) {
            if (isPrepaid()) {
                mOMSessionInfo.tagEvent(mAnalyticsKey + " recharge operator click event");
            } else {
                mOMSessionInfo.tagEvent(mAnalyticsKey + " bill pay operator click event");
            }
            Utils.hideKeyboard(getActivity());
            // Picker layout and adapter are built once and reused; the adapter holds the selection
            // listener through a weak reference, and a missing operator list gives an empty
            // picker.
            if (mOperatorSelectionLayout == null) {
                if (mOperatorAdapter == null) {
                    List<Operator> operatorList = mOperatorList ==null?new ArrayList<>(): mOperatorList;
                    mOperatorAdapter = new OperatorAdapter(getContext(), operatorList, (mType == RechargeTypeEnum.TYPE_MOBILE_RECHARGE) ? R.drawable.ic_prepaid : R.drawable.ic_mobile_postpaid,
                            new WeakReference<>(mOperatorInterface));
                }
                mOperatorSelectionLayout = new OperatorSelectionLayout(getContext(), mType, mOperatorAdapter);
            }
            // The sheet opens 200 ms later, after the keyboard hide call; the isAdded check skips
            // it if the fragment was removed meanwhile.
            new Handler().postDelayed(() -> {
                if (isAdded()) {
                    mOperatorSelectionLayout.showElement(0);
                    setupBottomSheet(mOperatorSelectionLayout);
                }
            }, 200);
        } else if (view.getId() == R.id.operator_circle) {
            mOMSessionInfo.tagEvent(mAnalyticsKey + " recharge circle click event");
            Utils.hideKeyboard(getActivity());
            if (mCircleSelectionLayout == null) {
                if(mCircleAdapter == null) {
                    // The circle adapter reads the circles from OperatorUtils again instead of
                    // using mCircleList.
                    mCircleAdapter = new CircleAdapter(requireContext(), OperatorUtils.getMobileCircles(getActivity()),
                            new WeakReference<>(mCircleInterface));                 }
                mCircleSelectionLayout = new CircleSelectionLayout(getContext(), mType, mCircleAdapter);
             }
            new Handler().postDelayed(() -> {
                if (isAdded()) {
                    mCircleSelectionLayout.showElement(0);
                    setupBottomSheet(mCircleSelectionLayout);
                }
            }, 200);
        }
        else if (view.getId() == R.id.apply_now_button) {
            // Ensures a plan is stored and records the amount the promo applies to, so
            // onAmountTextChanged keeps the promo state until that amount changes.
            if (mSelectedPlan == null) {
                mSelectedPlan = mPlanAssistantView.getCustomPlan();
            }
            requireArguments().putParcelable(SELECTED_PLAN, mSelectedPlan);
            Bundle bundle = new Bundle();

            mAmountAppliedForPromo = mPlanAssistantView.getAmount();

         }
    }

    /**
     * Needs a non-empty operator code from the selected operator; without one a generic error
     * shows and nothing is paid. Otherwise payment starts with 2FA requested under LOW_BALANCE.
     */
    private void proceedRecharge(int currentAmount) {
        String operator  = "";
        if (mSelectedOperator != null) {
            operator  = mSelectedOperator.operator;
        }
        if (TextUtils.isEmpty(operator)) {
            Utils.showError(mErrorMessage, getString(R.string.something_went_wrong), TIME_INTERVAL);
            return;
        }


        Utils.hideKeyboard(getActivity());
        startPaymentWithNetworkCalls(mSelectedPlan, mSelectedOperator, true,Payment2FAType.LOW_BALANCE);

    }

    /**
     * Only a positive amount starts payment; zero or less shows the invalid amount error.
     */
    private void checkAndStartPayment(int currentAmount) {

        if (currentAmount > 0) {
            if (isPrepaid()) {
                mOMSessionInfo.tagEvent("_direct_pay_prepaid");
            } else {
                mOMSessionInfo.tagEvent("_direct_pay_postpaid");
            }
            startPayment();
        } else {
            Utils.showError(mErrorMessage, getString(R.string.invalid_amount), TIME_INTERVAL);
        }
    }

    /**
     * Handles the outcome of the low balance dialog: after a successful load, payment runs with
     * 2FA on, so startPayment skips the in-app dialog; when funds were already enough, it runs
     * with 2FA off and the dialog shows.
     */
    private LowBalanceAlertDialogFragment.LowBalanceDialogCallback lowBalanceDialogCallback = new LowBalanceAlertDialogFragment.LowBalanceDialogCallback() {
        @Override
        public void onLoadSuccessful() {
            if (isPrepaid()) {
                mOMSessionInfo.tagEvent(mAnalyticsKey + "_load_and_pay_prepaid");
            } else {
                mOMSessionInfo.tagEvent(mAnalyticsKey + "_load_and_pay_postpaid");
            }
            if (isAdded()) {
                shouldEnable2FA = true;
                startPayment();
            }
        }

        @Override
        public void onLoadFailed() {
        }

        @Override
        public void onLoadCancelled() {
            // Retry the payment if the usable balance now covers the amount
            if (mOMSessionInfo.getServiceUsableBalance() >= mSelectedPlan.getRechargeAmount()) {
                // Replays the full pay button handler, so the plan and operator checks run again
                // before payment.
                mButtonClickListener.onClick(mPayButton);
             }
        }

        @Override
        public void onAlreadyHadEnoughAmount() {
            if (isAdded()) {
                shouldEnable2FA = false;
                startPayment();
            }
        }

        @Override
        public boolean isActivityFullScreen() {
            return false;
        }
    };

    /**
     * The dialog is shown on the activity's fragment manager, and the flag passed tells it whether
     * this is a mobile recharge.
     */
    private void showLowBalanceAlert(int currentAmount) {
        // While we show the plans view, we need to ensure that the last selected plan remains in the view
        requireArguments().putParcelable(SELECTED_PLAN, mSelectedPlan);
        LowBalanceAlertDialogFragment.getInstance(lowBalanceDialogCallback, String.valueOf(currentAmount),
                mType == RechargeTypeEnum.TYPE_MOBILE_RECHARGE)
                .show(requireActivity().getSupportFragmentManager(), LowBalanceAlertDialogFragment.TAG);
    }

    /**
     * Method for setting the bottom sheet view which will be used for setting the operator
     */
    private void setupBottomSheet(final View view) {
        // A View can have only one parent, and Android throws when adding a child that already has
        // one, so the picker is detached from its previous container before being reused as sheet
        // content.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        mBottomSheetDialog.setContentView(view);
        mBottomSheetDialog.show();
    }

    /**
     * Checks the visible operator and circle texts, not the selected objects; the circle is
     * required only for prepaid.
     */
    private boolean isDetailValid() {
        if (TextUtils.isEmpty(mOperatorText.getText()) ||
                (isPrepaid() && TextUtils.isEmpty(mOperatorCircleText.getText()))) {
            Utils.showError(mErrorMessage, getString(R.string.operator_error), TIME_INTERVAL);
            return false;
        }

        return true;
    }

    /**
     * With 2FA on, the in-app dialog is not shown here; the OTP success path in
     * onSuccess(Payment2FAType) shows it later. The network call runs either way.
     */
    private void startPayment() {
        if (mSelectedPlan == null) {
            Utils.showError(mErrorMessage, getString(R.string.please_choose_plans), TIME_INTERVAL);
        } else {
            if (!this.shouldEnable2FA) {
                showInAppPaymentDialog();
            }
             doNetworkCall();
        }
    }

    /**
     * Tags a pay analytics event, saves plan and position to the arguments, then builds a dialog
     * that opens in its progress state with contact, logo and amount. The != checks compare
     * references, so they report whether the current picks are the very objects the server lookup
     * returned.
     */
    private void showInAppPaymentDialog() {
        Map<String, String> paymentInitData = new HashMap<>();

        paymentInitData.put("operator changed", String.valueOf(mNetworkOperator != mSelectedOperator));
         paymentInitData.put("circle changed", String.valueOf(mNetworkCircle != mSelectedCircle));
         paymentInitData.put("plan category", mSelectedPlan.getPlanType());
        paymentInitData.put("amount recharged", String.valueOf(mSelectedPlan.getRechargeAmount()));
        paymentInitData.put("prepaid", String.valueOf(isPrepaid()));
        OMSessionInfo.getInstance().tagEvent("_pay_clicked", paymentInitData);
        requireArguments().putParcelable(SELECTED_PLAN, mSelectedPlan);
        requireArguments().putInt(SELECTED_POSITION, mSelectedPlanPosition);
        InAppPaymentDialog.Builder inAppPaymentBuilder = new InAppPaymentDialog.Builder();
        // Without a name, the number is the main line and the second line is empty; with a name,
        // the number moves to the second line.
        inAppPaymentBuilder.contactInfo((mName == null) ? mNumber : mName, (mName == null) ? "" : mNumber)
                .merchantLogo(getDefaultOperatorImageId())
                .merchantLogo(mSelectedOperator == null ? null : mSelectedOperator.getPopImageUrl(getContext()))
                .payableAmount(String.valueOf(mSelectedPlan.getRechargeAmount()))
                .initialState(InAppPaymentDialog.InitialState.PROGRESS_STATE);

        // Postpaid overrides the result texts with bill payment strings.
        if (!isPrepaid()) {
            inAppPaymentBuilder.statusTexts(-1, -1, R.string.bill_payment_success, R.string.bill_payment_fail,
                    R.string.payment_done);
        }
        if (!TextUtils.isEmpty(mCouponMessage)) {
            inAppPaymentBuilder.promoStatusText(mCouponMessage);
        }
        // Both callbacks are registered before show, so button presses and polling reach this
        // fragment from the moment the dialog appears.
        mDialog = inAppPaymentBuilder.create(getContext());
        mDialog.registerViewButtonEventsCallback(mViewButtonEvents);
        mDialog.registerPollingEventsCallback(mPollingEvents);
        mDialog.show();
        }

    private int getDefaultOperatorImageId() {
        if (isPrepaid()) {
            return R.drawable.icon_recharge_default;
        } else {
            return R.drawable.icon_bill_pay_default;
        }

    }


    /**
     * Clears the previous error so a new failure reports its own message; the feedback trigger
     * request is sent only when isThisCabsApp() is false.
     */
    private void doNetworkCall() {
        mMessage = null;
        if(!mOMSessionInfo.isThisCabsApp())
        mOlaClient.getFeedbackTriggerDetails(FeedbackTriggerEnum.SP_TXN, this);
        startPaymentWithNetworkCalls(mSelectedPlan, mSelectedOperator, shouldEnable2FA,Payment2FAType.PREPAID_RECHARGE);

    }

    /**
     * Done stores the transaction result in the session, hands off to rating, and finishes the
     * activity; confirm and retry both require a selected plan and otherwise close the dialog with
     * an error.
     */
    private InAppPaymentDialog.ViewButtonEvents mViewButtonEvents = new InAppPaymentDialog.ViewButtonEvents() {
        @Override
        public void doneButtonPressed() {
            mOMSessionInfo.setOMTransactionDone(mIsTxnSuccessful);
            Utils.handleRatingLaunch(getContext(), mIsTxnSuccessful, mRatingDetailResponse);
            if (getActivity() != null) {
                getActivity().finish();
            }
        }

        @Override
        public void confirmButtonPressed() {
            if (mSelectedPlan != null) {
                mDialog.moveToProgressState();
             } else {
                mDialog.dismiss();
                Utils.showError(mErrorMessage, getString(R.string.please_choose_plans), TIME_INTERVAL);
            }
        }

        @Override
        public void cancelButtonPressed() {
            mDialog.dismiss();
        }

        @Override
        public void retryButtonPressed() {
            if (mSelectedPlan != null) {
                mDialog.moveToToRestartState();
                // Retry restarts the dialog and sends the same payment again with the current 2FA
                // flag.
                doNetworkCall();
             } else {
                mDialog.dismiss();
                Utils.showError(mErrorMessage, getString(R.string.please_choose_plans), TIME_INTERVAL);
            }
        }
    };

    /**
     * Polling requests carry TAG_POLLING_REQUEST, so cancelPolling cancels only them; a null
     * transaction id or client sends nothing.
     */
    private PollingEvents mPollingEvents = new PollingEvents() {
        @Override
        public void pollForStatusUpdate(String transactionId) {
            if (transactionId != null && mOlaClient != null) {
               mOlaClient.requestRechargeStatus(transactionId, CircleUtilityFragment.this,
                        new VolleyTag(CircleUtilityActivity.TAG, TAG, TAG_POLLING_REQUEST));
             }
        }

        @Override
        public void cancelPolling() {
            VolleyTag volleyTag = new VolleyTag(null, null, TAG_POLLING_REQUEST);
            if (mOlaClient != null) {
                mOlaClient.cancelRequestWithTag(volleyTag);
            }
        }

        @Override
        public boolean isDialogShown() {
            // Reports shown only while attached to an activity; it reads mDialog, which is
            // assigned before these callbacks are registered.
            return getActivity() != null && mDialog.isShowing();
        }
    };

    /**
     * Four-second one-shot timer whose only effect is hiding the error message when it ends.
     */
    private CountDownTimer mErrorTimer = new CountDownTimer(TIME_INTERVAL, TIME_INTERVAL) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            mErrorMessage.setVisibility(View.GONE);
        }
    };


    /**
     * Every request in this class passes this fragment as callback, so their replies are
     * dispatched here by response.which; most branches drop the result once the fragment is
     * detached.
     */
    @Override
    public void onSuccess(OlaResponse response) {
        // Replies with which == 100 show the failure result using the last stored mMessage;
        // showWalletBalanceInDialog does so only after a payment reply was handled.
        if (response.which ==100) {
            showWalletBalanceInDialog(mMessage);
        } else if (response.which == 752) {
            if (isAdded() && response.data instanceof RatingDetailResponse) {
                mRatingDetailResponse = (RatingDetailResponse) response.data;
            }
        } else  if(response.which == 160 || response.which == 161) {
            // A recharge reply records its status on the chosen plan and then updates the dialog
            // from the unique bill id.
            if(response.data instanceof  MobileRechargeResponse) {
                if (!isAdded())
                    return;

                MobileRechargeResponse rechargeResponse = (MobileRechargeResponse) response.data;
                if (mSelectedPlan != null) {
                    mSelectedPlan.setResponseStatus(rechargeResponse.status, isPrepaid(), mAnalyticsKey);
                }


                onReceiveResponse(rechargeResponse.uniqueBillId);
            }
        } else if (response.which == 208) {
            if (isAdded() && response.data instanceof RechargeStatusResponse) {
                RechargeStatusResponse pollingResponse = (RechargeStatusResponse) response.data;
                // A non-empty polling status is forwarded to the dialog; "Completed" and "Failed"
                // are matched case-insensitively, and only Completed marks the transaction
                // successful.
                if (!TextUtils.isEmpty(pollingResponse.status)) {
                    if (mDialog != null) {
                        mDialog.setPollingStatus(pollingResponse.status);
                    }
                    if (pollingResponse.status.equalsIgnoreCase("Completed")) {
                        mIsTxnSuccessful = true;
                        mOMSessionInfo.tagEvent("_polling_success");
                    } else if (pollingResponse.status.equalsIgnoreCase("Failed")) {
                        mOMSessionInfo.tagEvent("_polling_failure");
                     }
                }
            }
        } else if (response.which == 222) {
            // Dismiss the progress alert
            if (isAdded()) {
                // Dismisses whichever progress dialog loadOperators created, reloads both lists
                // now that operators are cached, and continues setup; this branch relies on
                // loadOperators having created that dialog.
                if(mOMSessionInfo.isThisCabsApp()) {
                    if (mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                } else {
                    if (mProgressAlertDialog.isShowing()) {
                        mProgressAlertDialog.dismiss();
                    }
                }

                mOperatorList = getOperatorList();
                mCircleList = OperatorUtils.getMobileCircles(getContext());
                initializeViewsLocal();

                }
        } else if (response.which == 209) {
            if (isAdded()) {

            }
        } else if (response.which == 214) {
            if (isAdded() && response.data instanceof OperatorCircleDetails) {
                OperatorCircleDetails operatorCircleDetails = (OperatorCircleDetails) response.data;
                // A valid preset operator wins over the server's operator id, while the circle
                // always comes from the server's circle id; both are kept as the network values
                // before being applied.
                Operator operator = OperatorUtils.getOperatorWithName(getContext(), isOperatorValid() ? mOperatorId : operatorCircleDetails.getOperatorId(), mType);
                MobileCircle circle = OperatorUtils.getCircleWithId(getContext(), operatorCircleDetails.circleId);
                this.mNetworkOperator = operator;
                this.mNetworkCircle = circle;
                setOperatorDetails(operator, circle);
            }
        } else    if (isAdded() && response.which == 159) {
            // Same parsing as mPlanCallback: non-numeric plans are removed and empty categories
            // skipped.
            if (response.data instanceof LinkedHashMap) {
                LinkedHashMap data = (LinkedHashMap) response.data;
                String[] planTypes = (String[]) data.keySet().toArray(new String[0]);
                mPlanCategoryMap.clear();
                for (String type : planTypes) {
                    if (data.get(type) instanceof List) {
                        List<Plan> planArrayList = (List<Plan>) data.get(type);
                        if (planArrayList != null) {
                            List<PlanWrapper> wrapperList = new ArrayList<>(planArrayList.size());

                            for (int i = 0; i < planArrayList.size(); i++) {
                                Plan plan = planArrayList.get(i);
                                try {
                                    // Only plans whose recharge amount is a number are kept
                                    int amount = Integer.parseInt(plan.rechargeAmount);
                                    PlanWrapper planWrapper = new PlanWrapper(plan, amount);
                                    planWrapper.setPlanType(type);
                                    wrapperList.add(planWrapper);
                                } catch (NumberFormatException nfe) {
                                    // Just this plan is not valid, drop it
                                    planArrayList.remove(i);
                                    i--;
                                }
                            }
                            if (!wrapperList.isEmpty()) {
                                mPlanCategoryMap.put(type, wrapperList); // Get the type and put it in the array list
                             }
                        }

                     }
                }
                onPlanFetched(!mPlanCategoryMap.isEmpty());
            }
        }
    }

    /**
     * Failure counterpart of onSuccess, dispatched on the same which values.
     */
    @Override
    public void onFailure(OlaResponse response) {
        // A which == 100 failure shows the same failure result as its success does.
        if (response.which == 100) {
        if (isAdded()) {
            showWalletBalanceInDialog(mMessage);
        }
        } else if (response.which == 752) {
            if (isAdded()) {
                mRatingDetailResponse = null;
             }
        } else  if(response.which == 160 || response.which == 161) {
            if(!isAdded())
                return;
            if ((response.data instanceof ErrorResponse)) {
                // A server message is kept only when both message and errorCode are present; for
                // postpaid, messages starting with "Sorry, We" or "Either no" get the invalid bill
                // text appended.
                if (!TextUtils.isEmpty(((ErrorResponse) response.data).message) && !TextUtils.isEmpty(((ErrorResponse) response.data).errorCode)) {
                    mMessage = ((ErrorResponse) response.data).message;
                    if (mMessage.startsWith("Sorry, We") || mMessage.startsWith("Either no")) {
                        if (!isPrepaid()) {
                            mMessage += getString(R.string.invalid_bill);
                         }
                    }
                }
            }
            // With a plan chosen, the failure goes to the dialog through onReceiveResponse;
            // otherwise the error shows inline, falling back to a generic text, and an open dialog
            // is closed.
            if (mSelectedPlan != null) {
                mSelectedPlan.setResponseStatus("FAILED", isPrepaid(), mAnalyticsKey);
                onReceiveResponse("");
            } else {
                String errorMessage;
                if (TextUtils.isEmpty(mMessage)) {
                    errorMessage = getString((isPrepaid()) ? R.string.unable_to_recharge : R.string.unable_to_pay_bill);
                } else {
                    errorMessage = mMessage;
                }
                Utils.showError(mErrorMessage, errorMessage, TIME_INTERVAL);
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }

        } else if (response.which == 208) {
            if (isAdded() && mDialog != null) {
                mDialog.setPollingStatus("failed");
            }
        } else if (response.which == 222) {
            // Dismiss the progress alert
            if (isAdded()) {
                if(mOMSessionInfo.isThisCabsApp()) {
                    if (mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                } else {
                    if (mProgressAlertDialog.isShowing()) {
                        mProgressAlertDialog.dismiss();
                    }
                }
                // The failure dialog appears only when the reply has a message, and its OK button
                // sends the user to the dashboard when the activity is a CircleUtilityActivity.
                if (response.message != null) {
                    LollipopAlertDialog.showInfoDialog(getContext(), getString(R.string.text_failure),
                            getString(R.string.operators_failure), getString(R.string.okay), (dialog, which) -> {
                                if (isAdded() && getActivity() != null) {
                                    if (getActivity() != null && getActivity() instanceof CircleUtilityActivity) {
                                        ((CircleUtilityActivity) getActivity()).goToDashBoard();
                                    }
                                }
                            });
                }
            }
        } else if (response.which == 209) {
            if (isAdded()) {
                mPromoCodes = null;

             }
        } else if (response.which == 214) {
            if (isAdded()) {
                // Without a usable preset operator, both values are cleared; otherwise the preset
                // operator is applied with no circle.
                if (!isOperatorValid()) {
                    // If there's no specified operator, then send the error to this method with current operator only
                    setOperatorDetails(null, null);
                 } else {
                    setOperatorDetails(OperatorUtils.getOperatorWithName(getContext(), mOperatorId, mType), null);
                }
            }
        }else   if (isAdded() && response.which == 159) {
            mPlanCategoryMap.clear();
            onPlanFetched(false);

        }
    }



    /**
     * An applied promo code takes priority over the count of available codes; with neither, the
     * current text stays.
     */
    private void setPromoCodeLayout() {
        mPromoApplyButton.setVisibility(View.VISIBLE);
        mCouponProgressBar.setVisibility(View.GONE);
        if (mPromoText == null || mPromoApplyButton == null) {
            return;
        }
        if (!TextUtils.isEmpty(mSelectedPromoCode)) {

            mPromoText.setText(R.string.promo_code_applied);
            mPromoApplyButton.setText(R.string.change);
         } else if (mPromoCodes != null && mPromoCodes.size() > 0) {
            mPromoText.setText(getString(R.string.promo_code_available, mPromoCodes.size()));
            mPromoApplyButton.setText(R.string.apply_now);
         }
    }


    /**
     * Sets STATE_FINISHED first, then maps the plan's status: 1 shows success with the id
     * uppercased, so "ab12" becomes "AB12"; 2 requests the balance again; any other value, or no
     * selected plan, moves the dialog to its pending result. Dialog updates happen only while it
     * is showing.
     */
    private void onReceiveResponse(String message) {
        mPaymentCallStatus = STATE_FINISHED;
        // This method gets called when the response from payment has returned
        if (mSelectedPlan != null && mSelectedPlan.getResponseStatus() == 1) {

            // If the mDialog is also not null, then only mark it as success
            if (mDialog != null && mDialog.isShowing()) {
                InAppPaymentDialog.InAppResultWrapper result = new InAppPaymentDialog.InAppResultWrapper();
                result.resultState = InAppPaymentDialog.InAppResultWrapper.RESULT_STATE_SUCCESS; // success
                result.isAmountDebited = true;
                result.transactionId = message.toUpperCase();
                mDialog.moveToResultState(result);
                Map<String, String> paymentInitData = new HashMap<>();
                paymentInitData.put("billId", message);
                OMSessionInfo.getInstance().tagEvent(mAnalyticsKey + " Recharge Payment success", paymentInitData);
            }
            mIsTxnSuccessful = true;
        } else if (mSelectedPlan != null && mSelectedPlan.getResponseStatus() == 2) {
            OlaClientHelper.getBalance(mOlaClient, getContext(), this, new VolleyTag(CircleUtilityActivity.TAG, TAG, null));
        } else {
            if (mDialog != null && mDialog.isShowing()) {
                InAppPaymentDialog.InAppResultWrapper result = new InAppPaymentDialog.InAppResultWrapper();
                result.resultState = InAppPaymentDialog.InAppResultWrapper.RESULT_STATE_PENDING; // pending, status is polled
                result.isAmountDebited = true;
                result.transactionId = message.toUpperCase();
                mDialog.moveToResultState(result);
            }
        }
    }

    /**
     * Shows a failure with retry and write-to-us buttons, the current usable balance and the given
     * message, but only while the dialog is open after a payment reply.
     */
    private void showWalletBalanceInDialog(String errorMessage) {
        if (mDialog != null && mDialog.isShowing() && mPaymentCallStatus == STATE_FINISHED) {
            InAppPaymentDialog.InAppResultWrapper result = new InAppPaymentDialog.InAppResultWrapper();
            result.resultState = InAppPaymentDialog.InAppResultWrapper.RESULT_STATE_FAILURE; // failed
            result.isWriteToUsButtonShown = true;
            result.isRetryButtonShown = true;
            result.walletBalance = String.valueOf(mOMSessionInfo.getServiceUsableBalance());
            result.statusByLineText = errorMessage;
            mDialog.moveToResultState(result);
        }
    }


    /**
     * Receives the OTP outcome. For PREPAID_RECHARGE the dialog opens and payment is sent again
     * with 2FA off, so no second OTP is asked; any other type shows the low balance alert for the
     * plan's amount.
     */
    @Override
    public void onSuccess(Payment2FAType mPaymentType) {
        if(mPaymentType == Payment2FAType.PREPAID_RECHARGE) {
            showInAppPaymentDialog();
            startPaymentWithNetworkCalls(mSelectedPlan, mSelectedOperator, false,Payment2FAType.PREPAID_RECHARGE);
        } else {
            if (mSelectedPlan != null) {
                showLowBalanceAlert(mSelectedPlan.getRechargeAmount());
            }
        }
     }

    /**
     * Polling stops while the fragment is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mDialog != null) {
            mDialog.stopPolling();
        }
    }

     /**
      * Cancels the requests tagged with TAG and closes the four dialogs before the view goes away.
      */
     @Override
    public void onDestroyView() {
        if (getActivity() != null) {
            Utils.hideKeyboard(getActivity());
        }
        if (mOlaClient != null) {
            mOlaClient.cancelRequestWithTag(new VolleyTag(null, TAG, null));
        }
        Utils.closeDialogs(new ArrayList<>(Arrays.asList(new Dialog[]{mDialog, mProgressAlertDialog, mProgressDialog, mBottomSheetDialog})));

        super.onDestroyView();
    }




    /**
     * Shows the bill confirmation sheet with this fragment as listener, then records amount,
     * operator and 2FA type for the cta_btn_green branch and startOtpFragment, which read them
     * when the user confirms.
     */
    protected   void  BottomSheetFetchCharges(Context context, BillChargeResponse response, int amount, Operator mSelectedOperator, Payment2FAType payment2FAType) {
        BBPSUtils.Companion.showBottomBillSheet(context, response , "Confirm Details", "", "Confirm", "Cancel" ,  this );

         this.recharege = amount;
         this.moperator = mSelectedOperator;
        this.payment2FAType = payment2FAType;

     }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        fragmentManager = requireActivity().getSupportFragmentManager();


    }

    /**
     * Replaces the activity's fragment_container content with the OTP screen without adding to the
     * back stack; the OTP result comes back through onSuccess(Payment2FAType), and the operator
     * sent is moperator from BottomSheetFetchCharges.
     */
    private void startOtpFragment(int amount) {

        FragmentTransaction transaction = requireActivity().getSupportFragmentManager().beginTransaction();

        RechargeOtpFragment fragment = RechargeOtpFragment.newInstance(amount , mPhoneNumber, mSelectedPlan, moperator);
        fragment.setRechargeOTPResponse(this);
        fragment.setRecharge2FAType(this.payment2FAType);
        transaction.replace(R.id.fragment_container, fragment);
        transaction.commit();
    }


}
