/*
 * Renders a postpaid credit dashboard from a server response. Sections are laid out in the order
 * the response lists, and section views inflated earlier are reused by matching their layout-id
 * tags. The DashboardFacilitator model fetches data and calls back into this view through
 * prepareDashboard, showRecentTransactions, showPollingStatus and showFailureSheet. Clicks go
 * through one shared listener that dispatches on a view's tag or id. The last response, the upsell
 * tile type, a per-flow session id and the deeplink string are kept across callbacks and feed
 * event attributes. Launch arguments are acted on in onPostRefresh after each render and on
 * resume, and window insets adjust the back button, shimmer and welcome section using measurements
 * taken after the first fade-in.
 */
package com.lorvinor.olamoneyrest.core.fragments;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.activities.OMPostpaidActivity;
import com.lorvinor.olamoneyrest.core.activities.OMTransactionDetailActivity;
import com.lorvinor.olamoneyrest.core.activities.OMTransactionsActivity;
import com.lorvinor.olamoneyrest.core.bottomsheet.CreditBlockerBottomSheet;
import com.lorvinor.olamoneyrest.core.bottomsheet.OnNextBottomSheetAction;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.events.ShowSIDetailEvent;
import com.lorvinor.olamoneyrest.core.facilitators.DashboardFacilitator;
import com.lorvinor.olamoneyrest.core.facilitators.PPDashboardContract;
import com.lorvinor.olamoneyrest.core.viewmodel.CreditConsentVM;
import com.lorvinor.olamoneyrest.core.viewmodel.StyledStringViewModel;
import com.lorvinor.olamoneyrest.kyc.CommonUtils;
import com.lorvinor.olamoneyrest.models.AlertTileStrategy;
import com.lorvinor.olamoneyrest.models.BottomSheetViewBuilder;
import com.lorvinor.olamoneyrest.models.CtaTileStrategy;
import com.lorvinor.olamoneyrest.models.DoubleCtaTileStrategy;
import com.lorvinor.olamoneyrest.models.ElevatedTileStrategy;
import com.lorvinor.olamoneyrest.models.FixedCycleSection;
import com.lorvinor.olamoneyrest.models.FlatTileStrategy;
import com.lorvinor.olamoneyrest.models.HelpSection;
import com.lorvinor.olamoneyrest.models.HowItWorksSection;
import com.lorvinor.olamoneyrest.models.IconCtaTileStrategy;
import com.lorvinor.olamoneyrest.models.NBFCSection;
import com.lorvinor.olamoneyrest.models.NetworkAction;
import com.lorvinor.olamoneyrest.models.NetworkButton;
import com.lorvinor.olamoneyrest.models.OMTransaction;
import com.lorvinor.olamoneyrest.models.OneTimeEvent;
import com.lorvinor.olamoneyrest.models.PaySection;
import com.lorvinor.olamoneyrest.models.PaymentInstrument;
import com.lorvinor.olamoneyrest.models.PlainCtaTileStrategy;
import com.lorvinor.olamoneyrest.models.PostpaidDashboardResponse;
import com.lorvinor.olamoneyrest.models.QuickActionSection;
import com.lorvinor.olamoneyrest.models.SISection;
import com.lorvinor.olamoneyrest.models.StyledStringUrlModel;
import com.lorvinor.olamoneyrest.models.TextIconView;
import com.lorvinor.olamoneyrest.models.TextLinkView;
import com.lorvinor.olamoneyrest.models.TileStrategy;
import com.lorvinor.olamoneyrest.models.UpsellSection;
import com.lorvinor.olamoneyrest.models.UsedAmountSection;
import com.lorvinor.olamoneyrest.models.WelcomeSection;
import com.lorvinor.olamoneyrest.models.responses.CreditConsent;
import com.lorvinor.olamoneyrest.models.responses.CreditConsentData;
import com.lorvinor.olamoneyrest.models.responses.CrossSellProduct;
import com.lorvinor.olamoneyrest.models.responses.NetworkStatus;
import com.lorvinor.olamoneyrest.models.responses.RecentTxnResponse;
import com.lorvinor.olamoneyrest.models.responses.StatusResponse;
import com.lorvinor.olamoneyrest.utils.AnimationUtil;
import com.lorvinor.olamoneyrest.utils.CustomTypeFaceSpan;
import com.lorvinor.olamoneyrest.utils.EventTagger;
import com.lorvinor.olamoneyrest.utils.Utils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

/**
 * Dashboard screen.
 */

public class PPDashboardFragment extends BaseOMFragment implements PPDashboardContract.ViewContract, OnNextBottomSheetAction {

    public static final String TAG = "PPDashboardFragment";
    /**
     * Request code handed to Utils.handleActionToBeTaken for network actions from tiles and quick
     * actions.
     */
    private static final int MID_ACTION_REQUEST_CODE = 1010;
    /**
     * onActivityResult reacts only to this request code. Result 406 shows a status sheet, and any
     * result with this code flags a refetch.
     */
    private static final int UPSELL_REQUEST_CODE = 312;
    /**
     * Read from the "is_internal" argument. When it is true, a deeplink launch does not set
     * mIsFromDeeplink, so interruptions are still shown.
     */
    private boolean isInternalLaunch;
    private static final int HELP_REQUEST_CODE = 1246;
    private static final String EVENT_ATTR_PP_DASHBOARD = "PP_dashboard";
    /**
     * Argument key that records whether the last bound upsell tile had status polling.
     * bindUpsellSection reads it to decide whether to animate the tile open.
     */
    private static final String UPGRADE_POLLING = "upgrade_polling";
    private static final String CURRENT_ACTION_KEY = "action_key";
    /**
     * Static, so the flag is shared by every instance. While it is true, showFailureSheet presents
     * no retry sheet.
     */
    public static boolean isDeviceLocked = false;
    private ViewGroup mSectionContainer;
    private View mShimmerContainer;
    private BottomSheetDialog mBottomSheetDialog;
    private BottomSheetDialog mActionBottomSheetDialog;
    private PostpaidDashboardResponse mPostpaidDashboardResponse;
    /**
     * Holds the views detached from mSectionContainer at the start of each prepareDashboard.
     * getOldViewGroupWithTag takes matching ones back out for reuse, and any left unclaimed are
     * never re-added.
     */
    private ArrayList<ViewGroup> mOldSectionViewContainer;
    private PPDashboardContract.ModelContract mDashboardFacilitator;
    private RecentTxnResponse mRecentTxnResponse;
    /**
     * When true, the next onPostAuth refetches the dashboard and resets it to false. Clicks,
     * activity results and refreshIfActionTilePresent set it.
     */
    private boolean mRefreshDataPostAuth;
    /**
     * Resolved in onCreateView from the deeplink's channel query parameter or the launch source.
     * It falls back to "credit dashboard" and is passed to handleCreditClear for a clear_dues
     * launch.
     */
    private String mChannel;
    private ViewGroup mFragRootView;
    private CreditConsentData creditConsentData;
    /**
     * While non-empty, it is used as the event source instead of "PP_dashboard". Upsell and
     * path_id flows set it to null, so later events report the dashboard as source.
     */
    private String mDeeplinkString;
    private CreditConsent creditConsent;
    private CheckBox creditCB;
    private ViewGroup creditconsentsectionView;
    private CreditConsentVM creditConsentVM;
    private int mBackArrowImgResId;
    AppCompatTextView clearBtn;
    /**
     * Set true whenever the failure sheet is prepared. The retry button clears it so that its own
     * dismissal does not finish the host activity.
     */
    private boolean mDieOnDismiss;
    private StyledStringViewModel mStyledStringViewModel;
    private ProgressBar mProgressBar;
    /**
     * Promo type of the most recently bound upsell tile, reset to null on every render. It is sent
     * as the "type" attribute and in upsell events.
     */
    private String mUpsellSectionTileType;
    /**
     * A fresh random UUID per upsell click, deep-linked upsell web view or path_id call. It ties
     * together the events and attributes of that flow.
     */
    private String mUniqueSessionId;
    /**
     * The welcome section height, header top margin and background layer inset, measured once in
     * mAnimationCompleteCallback. The inset listener skips each adjustment while its value is
     * still zero.
     */
    private int mWelcomeSectionOriginalHeight;
    private int mWelcomeHeaderOrigTopMargin;
    private boolean mInsetAdjustedToWelcomeSection;
    private int mWelcomeBgFirstLayerTopInset;
    private AppCompatImageView mBackButton;
    /**
     * Last elevation given to the back button. The scroll listener compares against it so the
     * drawables are swapped only when entering the deepest scroll band.
     */
    private float mBackBtnElevation;
    private CreditBlockerBottomSheet creditBlockerBottomSheet;
    /**
     * True only for a deeplink launch that is not internal. It suppresses the interruptions branch
     * of onPostRefresh.
     */
    private boolean mIsFromDeeplink;

    /**
     * Always attaches a Bundle, even when args is null, so code that writes flags such as
     * UPGRADE_POLLING or si_settings into the arguments has somewhere to store them.
     */
    public static PPDashboardFragment newInstance(Bundle args) {
        PPDashboardFragment dashboardFragment = new PPDashboardFragment();
        if (args == null) {
            args = new Bundle();
        }
        dashboardFragment.setArguments(args);
        return dashboardFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The view model is scoped to the activity, so consent results produced elsewhere in the
        // same activity reach this fragment's observer.
        creditConsentVM = new ViewModelProvider(requireActivity()).get(CreditConsentVM.class);
        String launchSource = null;
        if (getArguments() != null) {
            launchSource = getArguments().getString("source");
            mDeeplinkString = getArguments().getString("deeplink_data");
            isInternalLaunch = getArguments().getBoolean("is_internal");
        }
        // With a deeplink, the channel comes from its query parameter; for example
        // "...?channel=promo" gives mChannel "promo". Without one, the launch source is used as
        // the channel unless it is "payments", which leaves mChannel null.
        if (!TextUtils.isEmpty(mDeeplinkString)) {
            Uri uri = Uri.parse(mDeeplinkString);
            mChannel = uri.getQueryParameter("channel");
            mIsFromDeeplink = !isInternalLaunch;
        } else if (!"payments".equals(launchSource)) {
            mChannel = launchSource;
        }

        // Fall back to the default channel when none was given.
        if (mChannel == null) {
            // Reached when neither the deeplink nor the launch source supplied a channel,
            // including the "payments" source.
            mChannel = "credit dashboard";
        }
        if (mFragRootView == null) {
            mFragRootView = (ViewGroup) inflater.inflate(R.layout.fragment_pp_dashboard, container, false);

            mBackButton = mFragRootView.findViewById(R.id.fab);
            mShimmerContainer = mFragRootView.findViewById(R.id.shimmer_container);
            mSectionContainer = mFragRootView.findViewById(R.id.section_container);
            // The facilitator receives this fragment as its view contract and reports results
            // through the overridden callbacks below.
            mDashboardFacilitator = new DashboardFacilitator(this, getContext(), launchSource, mDeeplinkString);
            NestedScrollView scrollView = mFragRootView.findViewById(R.id.scrollView);
            scrollView.setOnScrollChangeListener(mOnScrollChangeListener);
            // Must come after the back button, shimmer and section container are looked up,
            // because adjustToInset captures their current layout params and margins.
            adjustToInset();
            mStyledStringViewModel = new ViewModelProvider(this).get(StyledStringViewModel.class);
            // Observed with the fragment as owner, and only once because it sits inside the
            // first-inflate branch. URLs tapped inside styled strings arrive at
            // mStyledStringUrlObserver.
            mStyledStringViewModel.getUrlLiveData().observe(this, mStyledStringUrlObserver);
        }

        // Makes sure the next onPostAuth triggers a dashboard fetch after the view is created.
        mRefreshDataPostAuth = true;
        // Registered against the view lifecycle, so it runs on every onCreateView and is removed
        // when the view is destroyed.
        observeCreditConsentData();
        Utils.hideKeyboard(getActivity());
        return mFragRootView;
    }

    /**
     * Sets the back button's elevation by scroll depth, with thresholds taken from dimension
     * resources. Past ola_medium_margin it uses margin_8 elevation, and over a welcome section it
     * switches to a white circle with a black arrow. Two shallower bands use six and
     * ola_minuscule_margin. At the top it drops to zero: a transparent background with a white
     * arrow when a welcome section is present, otherwise a white circle.
     */
    NestedScrollView.OnScrollChangeListener mOnScrollChangeListener = new NestedScrollView.OnScrollChangeListener() {
        @Override
        public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
            boolean isWelcomeSectionPresent = mPostpaidDashboardResponse.welcomeSection != null;
            if (scrollY > getResources().getDimension(R.dimen.ola_medium_margin)) {
                // Only entering this band from a shallower one changes anything. Further scrolling
                // inside the band sees the same elevation and skips the drawable swap.
                if (Float.compare(mBackBtnElevation, getResources().getDimension(R.dimen.margin_8)) != 0) {
                    mBackBtnElevation = getResources().getDimension(R.dimen.margin_8);
                    if (isWelcomeSectionPresent) {
                        mBackButton.setBackgroundResource(R.drawable.circle_white);
                        mBackButton.setImageResource(R.drawable.ic_back_black);
                    }
                    ViewCompat.setElevation(mBackButton, mBackBtnElevation);
                }
            } else if (scrollY > getResources().getDimension(R.dimen.recents_layout_margin)) {
                mBackBtnElevation = getResources().getDimension(R.dimen.six);
                ViewCompat.setElevation(mBackButton, mBackBtnElevation);
            } else if (scrollY > getResources().getDimension(R.dimen.margin_8)) {
                mBackBtnElevation = getResources().getDimension(R.dimen.ola_minuscule_margin);
                ViewCompat.setElevation(mBackButton, mBackBtnElevation);
            } else {
                mBackBtnElevation = 0;
                ViewCompat.setElevation(mBackButton, mBackBtnElevation);
                if (isWelcomeSectionPresent) {
                    mBackButton.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                    mBackButton.setImageResource(R.drawable.ic_back_white);
                } else {
                    mBackButton.setBackgroundResource(R.drawable.circle_white);
                }
            }
        }
    };

    /**
     * Captures the original margins once, then on every inset dispatch sets margin = original +
     * top inset, so repeated dispatches never accumulate. For example, a 16px margin with a 24px
     * status bar becomes 40px on every pass.
     */
    private void adjustToInset() {
        RelativeLayout.LayoutParams backBtnLayoutParams =
                (RelativeLayout.LayoutParams) mBackButton.getLayoutParams();
        int backBtnOriginalTopMargin = backBtnLayoutParams.topMargin;

        RelativeLayout.LayoutParams shimmerContainerLayoutParams =
                (RelativeLayout.LayoutParams) mShimmerContainer.getLayoutParams();
        int shimmerTopMargin = shimmerContainerLayoutParams.topMargin;

        // Returns the insets unconsumed so the dispatch can continue down to child views such as
        // mSectionContainer, which has its own listener.
        ViewCompat.setOnApplyWindowInsetsListener(mFragRootView, (view, windowInsetsCompat) -> {
            int topInset = windowInsetsCompat.getSystemWindowInsetTop();

            backBtnLayoutParams.topMargin = backBtnOriginalTopMargin + topInset;
            mBackButton.setLayoutParams(backBtnLayoutParams);

            shimmerContainerLayoutParams.topMargin = shimmerTopMargin + topInset;
            mShimmerContainer.setLayoutParams(shimmerContainerLayoutParams);
            return windowInsetsCompat;
        });

        // With a welcome section, its gradient extends under the status bar: the section's height,
        // its header margin and background layer 1 all shift by the inset. Without one, the
        // container gets top padding of inset plus ola_largish_margin instead.
        ViewCompat.setOnApplyWindowInsetsListener(mSectionContainer, (view, windowInsetsCompat) -> {
            int topInset = windowInsetsCompat.getSystemWindowInsetTop();
            // Records which layout the insets were last applied for. mAnimationCompleteCallback
            // compares this with the current response and requests a new pass when they disagree.
            mInsetAdjustedToWelcomeSection =
                    mPostpaidDashboardResponse != null && mPostpaidDashboardResponse.welcomeSection != null;
            if (mInsetAdjustedToWelcomeSection) {
                mSectionContainer.setPadding(0, 0, 0,
                        (int) getResources().getDimension(R.dimen.ola_largish_margin));
                ViewGroup welcomeSectionContainer =
                        (ViewGroup) mSectionContainer.findViewWithTag(R.layout.pp_welcome_section);
                if (welcomeSectionContainer != null) {
                    View welcomeSection = welcomeSectionContainer.findViewById(R.id.welcome_section);
                    // Until mAnimationCompleteCallback has measured the original height, this step
                    // is skipped and the welcome section keeps its laid-out height.
                    if (welcomeSection != null && mWelcomeSectionOriginalHeight > 0) {
                        LinearLayout.LayoutParams layoutParams =
                                (LinearLayout.LayoutParams) welcomeSection.getLayoutParams();
                        layoutParams.height = mWelcomeSectionOriginalHeight + topInset;
                        welcomeSection.setLayoutParams(layoutParams);
                        View header = welcomeSection.findViewById(R.id.header);
                        if (header != null) {
                            if (mWelcomeHeaderOrigTopMargin > 0) {
                                RelativeLayout.LayoutParams headerLayoutParams =
                                        (RelativeLayout.LayoutParams) header.getLayoutParams();
                                headerLayoutParams.topMargin = mWelcomeHeaderOrigTopMargin + topInset;
                                header.setLayoutParams(headerLayoutParams);
                            }
                        }
                        LayerDrawable welcomeSectionBg =
                                (LayerDrawable) welcomeSection.getBackground();
                        // LayerDrawable.setLayerInsetTop is only available from API 23, so older
                        // devices keep the background's original layer inset.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (welcomeSectionBg != null) {
                                if (mWelcomeBgFirstLayerTopInset > 0) {
                                    welcomeSectionBg.setLayerInsetTop(1,
                                            mWelcomeBgFirstLayerTopInset + topInset);
                                }
                            }
                        }
                    }
                }
            } else {
                mSectionContainer.setPadding(0, topInset + (int) getResources().getDimension(R.dimen.ola_largish_margin), 0,
                        (int) getResources().getDimension(R.dimen.ola_largish_margin));
            }

            // Consumed here so views below the section container do not apply the same top inset
            // again.
            return windowInsetsCompat.consumeSystemWindowInsets();
        });

        Utils.requestApplyInsetsWhenAttached(mFragRootView);

    }

    /**
     * Flags a refetch for the next onPostAuth, but only when the current dashboard shows an action
     * tile.
     */
    public void refreshIfActionTilePresent() {
        if(mPostpaidDashboardResponse != null && mPostpaidDashboardResponse.actionTile != null){
            changeDashboardRefreshStatus(true);
        }
    }

    public void observeCreditConsentData() {
        creditConsentVM.getMCreditConsent().observe(getViewLifecycleOwner(), mcreditconsentobserve);
    }

    @Override
    public void prepareDashboard(PostpaidDashboardResponse postpaidDashboardResponse) {
        if (!isAdded()) {
            return;
        }
        boolean usedLimitChanged =
                (postpaidDashboardResponse.usedAmountSection != null && mPostpaidDashboardResponse != null &&
                        mPostpaidDashboardResponse.usedAmountSection != null &&
                        postpaidDashboardResponse.usedAmountSection.allottedPostpaidLimit !=
                                mPostpaidDashboardResponse.usedAmountSection.allottedPostpaidLimit);

        mPostpaidDashboardResponse = postpaidDashboardResponse;
        // Cleared because the recent-transaction section is rebuilt below. showRecentTransactions
        // stores the new result once it arrives.
        mRecentTxnResponse = null;
        if (mPostpaidDashboardResponse.order != null) {
            // Removing index 0 childCount times empties the container while keeping the on-screen
            // order in mOldSectionViewContainer. The list is created before any add method runs,
            // since getOldViewGroupWithTag needs it.
            int childCount = mSectionContainer.getChildCount();
            if (mOldSectionViewContainer == null) {
                mOldSectionViewContainer = new ArrayList<ViewGroup>(childCount);
            }
            mOldSectionViewContainer.clear();

            for (int i = 0; i < childCount; i++) {
                mOldSectionViewContainer.add((ViewGroup) mSectionContainer.getChildAt(0));
                mSectionContainer.removeViewAt(0);
            }
            // Reset so a response without promotion tiles does not keep the previous tile type in
            // events and attributes.
            mUpsellSectionTileType = null;
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            // The order array decides which sections appear and in what order. Unknown keys are
            // skipped, and sections whose data is null add nothing.
            for (String section : mPostpaidDashboardResponse.order) {
                switch (section) {
                    case "welcome_section":
                        addWelcomeSection(mPostpaidDashboardResponse.welcomeSection,
                                layoutInflater);
                        break;
                    case "recent_section":
                        //Recent section view will be inflated here, and data will be set
                        //in showRecentTransactions method.
                        layoutInflater.inflate(R.layout.pp_recent_txn_section,
                                mSectionContainer, true);
                        // Asks for three recent transactions. The facilitator answers through
                        // showRecentTransactions, which finds this freshly inflated section by its
                        // view id.
                        mDashboardFacilitator.fetchRecentTransactions(3);
                        break;
                    case "si_section":
                        addSISection(mPostpaidDashboardResponse.siSection, layoutInflater);
                        break;
                    case "quick_action_section":
                        addQuickActionsSection(mPostpaidDashboardResponse.mQuickActionSection, layoutInflater);
                        break;
                    case "pay_section":
                        addPaySection(mPostpaidDashboardResponse.paySection, layoutInflater);
                        break;
                    case "help_section":
                        addHelpSection(mPostpaidDashboardResponse.helpSection, layoutInflater);
                        break;
                    case "how_it_works_section":
                        addHowItWorksSection(mPostpaidDashboardResponse.howItWorksSection,
                                layoutInflater);
                        break;
                    case "nbfc_section":
                        addNBFCSection(mPostpaidDashboardResponse.nbfcSection, layoutInflater);
                        break;
                    case "promotion_tiles":
                        // Each non-null entry adds its own tile. Reuse hands out at most one old
                        // view per tag, so entries beyond the first inflate new views.
                        if (mPostpaidDashboardResponse.upsellSection != null && mPostpaidDashboardResponse.upsellSection.length > 0) {
                            for (UpsellSection upsellSection : mPostpaidDashboardResponse.upsellSection) {
                                if (upsellSection != null)
                                    addUpsellSection(upsellSection, layoutInflater);
                            }
                        }
                        break;
                    case "bureau_consent_section":
                        addConsentTile(mPostpaidDashboardResponse.creditConsentData, layoutInflater);
                        break;
                    case "used_amount_section":
                        addUsedAmtSection(mPostpaidDashboardResponse.usedAmountSection, layoutInflater, usedLimitChanged);
                        break;
                    case "fixed_cycle_movement_tile":
                        addFixedCycleSection(mPostpaidDashboardResponse.fixedCycleSection, layoutInflater);
                        break;
                    case "action_tile":
                        addActionTile(mPostpaidDashboardResponse.actionTile, layoutInflater);
                        break;
                    default:
                        break;
                }
            }
            // Without the welcome gradient behind it, the button needs a black arrow on a white
            // circle. With a welcome section, bindWelcomeSection sets the white arrow instead.
            if (postpaidDashboardResponse.welcomeSection == null) {
                mBackArrowImgResId = R.drawable.ic_back_black;
                mBackButton.setImageResource(mBackArrowImgResId);
                mBackButton.setBackgroundResource(R.drawable.circle_white);
            }
            mBackButton.setOnClickListener(mClickListener);
            NestedScrollView scrollView = mFragRootView.findViewById(R.id.scrollView);
            // New content always starts at the top, which also puts the back button back in the
            // scroll listener's top band.
            scrollView.scrollTo(0, 0);
            // On a first render or an unchanged limit, the shimmer fades out and the scroll view
            // fades in. The fade-in's completion runs mAnimationCompleteCallback, which measures
            // the welcome section.
            if (!usedLimitChanged) {
                Utils.fadeOutView(mShimmerContainer);
                Utils.fadeInViewWithCallback(scrollView, mAnimationCompleteCallback);
            }
            // Acts on any pending launch arguments after each successful render.
            onPostRefresh();
        } else {
            // A response without an order list is treated as a load failure and shown with an
            // empty header and message.
            showFailureSheet("", "");
        }

    }

    /**
     * The tile's type selects a drawing strategy. An empty or unrecognised type yields no
     * strategy, so nothing is added. Clicks on the tile go to mClickListener.
     */
    private void addActionTile(PaymentInstrument.InstrumentTile actionTile, LayoutInflater layoutInflater) {
        if (actionTile != null) {
            TileStrategy tile = getAppropriateStrategy(actionTile.type);
            if (tile != null) {
                View ok = tile.getInflatedView(actionTile, layoutInflater, mSectionContainer);
                tile.setOnActionClickListener((ViewGroup) ok, actionTile, mClickListener);
                mSectionContainer.addView(ok);
            }
        }
    }

    /**
     * Returns a new strategy per call: "alert", "flat", "elevated", "plain_cta", "icon_cta", "cta"
     * or "double_cta". Any other or empty value returns null. The two CTA variants receive the
     * styled-string view model shared with the rest of the dashboard.
     */
    private TileStrategy getAppropriateStrategy(String type) {
        TileStrategy tile = null;
        if (!TextUtils.isEmpty(type)) {
            switch (type) {
                case "alert":
                    tile = new AlertTileStrategy();
                    break;
                case "flat":
                    tile = new FlatTileStrategy();
                    break;
                case "elevated":
                    tile = new ElevatedTileStrategy();
                    break;
                case "plain_cta":
                    tile = new PlainCtaTileStrategy();
                    break;
                case "icon_cta":
                    tile = new IconCtaTileStrategy(mStyledStringViewModel);
                    break;
                case "cta":
                    tile = new CtaTileStrategy(mStyledStringViewModel);
                    break;
                case "double_cta":
                    tile = new DoubleCtaTileStrategy();
                    break;
            }
        }
        return tile;
    }

    /**
     * Follows the shared reuse pattern: take a detached view tagged with this layout id, or else
     * inflate one unattached and tag it with the id. Then bind it and append it to the container.
     */
    private void addPaySection(PaySection paySection, LayoutInflater layoutInflater) {
        if (paySection != null) {
            ViewGroup payRootView = getOldViewGroupWithTag(R.layout.pp_repay_section);
            if (payRootView == null) {
                payRootView = (ViewGroup) layoutInflater.inflate(R.layout.pp_repay_section,
                        mSectionContainer, false);
                payRootView.setTag(R.layout.pp_repay_section);
            }
            bindPaySection(paySection, payRootView);
            mSectionContainer.addView(payRootView);
        }
    }

    /**
     * Same reuse pattern for the credit-report consent tile, tagged with its own layout id.
     */
    private void addConsentTile(CreditConsentData creditConsentData, LayoutInflater layoutInflater) {
        if (creditConsentData != null) {
            ViewGroup payRootView = getOldViewGroupWithTag(R.layout.credit_report_consent);
            if (payRootView == null) {
                payRootView = (ViewGroup) layoutInflater.inflate(R.layout.credit_report_consent,
                        mSectionContainer, false);
                payRootView.setTag(R.layout.credit_report_consent);
            }
            bindConsentTile(creditConsentData, payRootView);
            mSectionContainer.addView(payRootView);
        }
    }

    /**
     * Stores the data and view in fields read later by the clear-dues click and the consent
     * observer. The checkbox is only ever set checked here, never cleared, so a reused tile keeps
     * its earlier state when the item is not preselected.
     */
    private void bindConsentTile(CreditConsentData creditConsentData, ViewGroup payRootView) {
        this.creditConsentData = creditConsentData;
        creditconsentsectionView = payRootView;
        payRootView.setVisibility(View.VISIBLE);
        creditCB = payRootView.findViewById(R.id.credit_cb);
        TextView consentTitleTV = payRootView.findViewById(R.id.checkbox_text_tv);
        TextView consentDescTV = payRootView.findViewById(R.id.credit_desc_tv);
        AppCompatImageView creditIText = payRootView.findViewById(R.id.creditbill_i_text);

        if (creditConsentData.consentTile.isPreSelected)
            creditCB.setChecked(true);

        consentTitleTV.setText(creditConsentData.consentTile.title);
        consentDescTV.setText(creditConsentData.consentTile.description);
        // The info button opens a CreditBlockerBottomSheet with this fragment as its
        // OnNextBottomSheetAction. handleCreditProtect later dismisses it.
        creditIText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTagger.tagCREDITConsentEvent("i_button_clicked");
                creditBlockerBottomSheet = new CreditBlockerBottomSheet(PPDashboardFragment.this, creditConsentData.infoSheet);
                creditBlockerBottomSheet.show(getChildFragmentManager(), "bureau_consent_bottomSheet_open");
            }
        });

        // Only records events. The checkbox state itself is read when the clear-dues button is
        // tapped.
        creditCB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (creditCB.isChecked()) {
                    EventTagger.tagCREDITConsentEvent("consent_checked");
                } else {
                    EventTagger.tagCREDITConsentEvent("consent_unchecked");
                }
            }
        });
    }

    /**
     * Same reuse pattern. usedLimitChanged is passed through to the binder so it can animate from
     * the previous progress.
     */
    private void addUsedAmtSection(UsedAmountSection usedAmountSection, LayoutInflater layoutInflater, boolean usedLimitChanged) {
        if (usedAmountSection != null) {
            ViewGroup ubRootView = getOldViewGroupWithTag(R.layout.pp_used_amt_section);
            if (ubRootView == null) {
                ubRootView = (ViewGroup) layoutInflater.inflate(R.layout.pp_used_amt_section,
                        mSectionContainer, false);
                ubRootView.setTag(R.layout.pp_used_amt_section);
            }
            bindUsedAmountSection(usedAmountSection, ubRootView, usedLimitChanged);
            mSectionContainer.addView(ubRootView);
        }
    }

    /**
     * Same reuse pattern. The binder clears and rebuilds the item rows each time.
     */
    private void addHelpSection(HelpSection helpSection, LayoutInflater layoutInflater) {
        if (helpSection != null) {
            ViewGroup helpRootView = getOldViewGroupWithTag(R.layout.pp_help_section);
            if (helpRootView == null) {
                helpRootView = (ViewGroup) layoutInflater.inflate(R.layout.pp_help_section,
                        mSectionContainer, false);
                helpRootView.setTag(R.layout.pp_help_section);
            }
            bindHelpSectionItems(helpSection, helpRootView);
            mSectionContainer.addView(helpRootView);
        }
    }

    /**
     * The gradient background is set only on a fresh inflate, so a reused view keeps the one it
     * already has. If loading the drawable throws, the layout's own background stays.
     */
    private void addWelcomeSection(WelcomeSection welcomeSection, LayoutInflater layoutInflater) {
        if (welcomeSection != null) {
            ViewGroup welcomeRootView = getOldViewGroupWithTag(R.layout.pp_welcome_section);
            if (welcomeRootView == null) {
                welcomeRootView = (ViewGroup) layoutInflater.inflate(R.layout.pp_welcome_section,
                        mSectionContainer, false);
                welcomeRootView.setTag(R.layout.pp_welcome_section);
                try {
                    welcomeRootView.setBackground(AppCompatResources.getDrawable(requireContext(),
                            R.drawable.pp_welcome_gradient));
                } catch (Exception ignored) {
                    //no-op
                }
            }
            bindWelcomeSection(welcomeSection, welcomeRootView);
            mSectionContainer.addView(welcomeRootView);
        }
    }

    /**
     * Same reuse pattern for the how-it-works list.
     */
    private void addHowItWorksSection(HowItWorksSection section, LayoutInflater layoutInflater) {
        if (section != null) {
            ViewGroup howItWorksRootView = getOldViewGroupWithTag(R.layout.pp_how_it_works_section);
            if (howItWorksRootView == null) {
                howItWorksRootView = (ViewGroup) layoutInflater.inflate(R.layout.pp_how_it_works_section,
                        mSectionContainer, false);
                howItWorksRootView.setTag(R.layout.pp_how_it_works_section);
            }
            bindHowItWorksSectionItems(section, howItWorksRootView);
            mSectionContainer.addView(howItWorksRootView);
        }
    }

    /**
     * Unlike most sections, it is always inflated fresh. Any fixed-cycle view from the previous
     * render is left in the discarded list.
     */
    private void addFixedCycleSection(FixedCycleSection fixedCycleSection, LayoutInflater layoutInflater) {
        if (fixedCycleSection != null) {
            ViewGroup fixedCycleRootView =
                    (ViewGroup) layoutInflater.inflate(R.layout.pp_fixed_cycle_section,
                            mSectionContainer, false);
            bindFixedCycleSection(fixedCycleSection, fixedCycleRootView);
            mSectionContainer.addView(fixedCycleRootView);
        }
    }

    /**
     * A shown event is tagged every time a tile is bound. Before binding, the section's attr map
     * is handed to its interception info.
     */
    private void addUpsellSection(UpsellSection upsellSection, LayoutInflater layoutInflater) {

        if (upsellSection != null) {
            ViewGroup upsellRootView = getOldViewGroupWithTag(R.layout.pp_upsell_section);
            if (upsellRootView == null) {
                upsellRootView = (ViewGroup) layoutInflater.inflate(R.layout.pp_upsell_section,
                        mSectionContainer, false);
                upsellRootView.setTag(R.layout.pp_upsell_section);
            }
            mUpsellSectionTileType = upsellSection.promoType;
            EventTagger.tagUpSellSectionShown(mUpsellSectionTileType, upsellSection.header, getSourceStringForEvent());
            if (upsellSection.interceptionInfo != null) {
                upsellSection.interceptionInfo.setButtonAttrIfNull(upsellSection.attr);
            }
            bindUpsellSection(upsellSection, upsellRootView);
            mSectionContainer.addView(upsellRootView);
        }
    }

    /**
     * Inflated straight into the container with attachToRoot true, so no separate addView call
     * follows.
     */
    private void addNBFCSection(NBFCSection nbfcSection, LayoutInflater layoutInflater) {
        if (nbfcSection != null) {
            ViewGroup nbfcRootView = getOldViewGroupWithTag(R.layout.nbfc_section);
            if (nbfcRootView == null) {
                nbfcRootView = (ViewGroup) layoutInflater.inflate(R.layout.nbfc_section,
                        mSectionContainer, true);
                nbfcRootView.setTag(R.layout.nbfc_section);
            }
            bindNBFCSection(nbfcSection, nbfcRootView);
        }
    }

    /**
     * Linear scan of the detached views. The first one whose tag equals the layout id is removed
     * and returned, so each old view is reused at most once. Views without a tag are skipped, and
     * null means the caller must inflate.
     */
    private ViewGroup getOldViewGroupWithTag(int key) {
        Iterator<ViewGroup> iterator = mOldSectionViewContainer.iterator();
        while (iterator.hasNext()) {
            ViewGroup oldViewGroup = iterator.next();
            if (oldViewGroup.getTag() != null && ((int) oldViewGroup.getTag() == key)) {
                iterator.remove();
                return oldViewGroup;
            }
        }
        return null;
    }

    /**
     * Same reuse pattern for the standing-instruction card section.
     */
    private void addSISection(SISection siSection, LayoutInflater layoutInflater) {
        if (siSection != null) {
            ViewGroup siRootView = getOldViewGroupWithTag(R.layout.pp_si_section);
            if (siRootView == null) {
                siRootView = (ViewGroup) layoutInflater.inflate(R.layout.pp_si_section,
                        mSectionContainer, false);
                siRootView.setTag(R.layout.pp_si_section);
            }
            bindSISection(siSection, siRootView);
            mSectionContainer.addView(siRootView);
        }
    }

    /**
     * The progress bars work in hundredths: max = limit × 100 and target = consumed × 100. For
     * example, limit 5000 and consumed 1250.5 give max 500000 and target 125050. When the limit
     * changed, the start is the old progress rescaled to the new max; otherwise it starts at 0.
     */
    private void bindUsedAmountSection(UsedAmountSection usedAmountSection,
                                       ViewGroup usedAmountRootView, boolean usedLimitChanged) {
        usedAmountRootView.setVisibility(View.VISIBLE);
        AppCompatTextView ubSectionHeader = usedAmountRootView.findViewById(R.id.header);
        ubSectionHeader.setText(usedAmountSection.sectionHeader);

        TextSwitcher textSwitcher = usedAmountRootView.findViewById(R.id.pp_ub);
        // The text slides and fades only when the limit changed. Otherwise any animations left on
        // a reused switcher are cleared, so the new text appears instantly.
        if (usedLimitChanged) {
            textSwitcher.setInAnimation(AnimationUtils.loadAnimation(getContext(),
                    R.anim.slide_fade_in_right));
            textSwitcher.setOutAnimation(AnimationUtils.loadAnimation(getContext(),
                    R.anim.slide_fade_out_left));
        } else {
            textSwitcher.setInAnimation(null);
            textSwitcher.setOutAnimation(null);
        }
        String rsFormatString = getString(R.string.rs_format,
                Utils.getAmountInFormat(usedAmountSection.allottedPostpaidLimit));
        textSwitcher.setText(rsFormatString);

        AppCompatTextView limitBalView = usedAmountRootView.findViewById(R.id.pp_lb);
        // An empty consumption text shows the currency format with zero instead of leaving the
        // view blank.
        if (TextUtils.isEmpty(usedAmountSection.consumptionText)) {
            limitBalView.setText(getString(R.string.rs_format, String.valueOf(0)));
        } else {
            Utils.setStyledString(limitBalView, usedAmountSection.consumptionText, mStyledStringViewModel);
        }

        // This local variable shadows the field of the same name. The field keeps pointing at the
        // pay section's self-serve bar used by showProgressBar.
        ProgressBar mProgressBar = usedAmountRootView.findViewById(R.id.progress);
        ProgressBar mProgressBarDummy = usedAmountRootView.findViewById(R.id.progress_dummy);
        int oldMax = mProgressBar.getMax();

        int MAX_PROGRESS_MULTIPLIER = 100;
        int maxProgress = (int) usedAmountSection.allottedPostpaidLimit * MAX_PROGRESS_MULTIPLIER;
        mProgressBar.setMax(maxProgress);
        mProgressBarDummy.setMax(maxProgress);

        int newProgress = (int) (usedAmountSection.consumed * MAX_PROGRESS_MULTIPLIER);
        // Rescaling example: old progress 200000 of old max 400000 with new max 500000 gives
        // 250000. The long cast keeps progress × max from overflowing int.
        long additionalProgress = (usedLimitChanged && oldMax > 0) ? ((long) mProgressBar.getProgress() * maxProgress / oldMax) : 0;
        int updatedProgress = (int) additionalProgress;
        mProgressBar.setProgress((int) additionalProgress);
        mProgressBarDummy.setProgress((int) additionalProgress);
        // The tint and animation run only when both consumed and limit are positive. Otherwise
        // both bars stay at the starting value set above.
        if (usedAmountSection.consumed > 0 && usedAmountSection.allottedPostpaidLimit > 0) {
            double progressPercentage =
                    Math.abs((double) (newProgress - additionalProgress)
                            / usedAmountSection.allottedPostpaidLimit);
            mProgressBar.setProgressTintList(ColorStateList.valueOf(usedAmountSection.getColor()));
            mProgressBarDummy.setProgressTintList(ColorStateList.valueOf(usedAmountSection.getColor()));
            ValueAnimator animator = ValueAnimator.ofInt(updatedProgress, newProgress);
            int animationTimePerUnit = 30;
            // The cast binds to progressPercentage before the multiply. In the example above,
            // (125050 − 0) / 5000 = 25.01 truncates to 25, giving 750 ms.
            animator.setDuration((int) progressPercentage * animationTimePerUnit);
            // A shorter delay after a limit change, so the bar moves right after the text switch.
            // A fresh render waits longer to allow for the fade-in.
            if (usedLimitChanged) {
                animator.setStartDelay(200);
            } else {
                animator.setStartDelay(500);
            }
            animator.addUpdateListener(valueAnimator -> {
                // Once the bar is detached, for example because the section was removed by a later
                // render, the animator cancels itself instead of updating views that are off
                // screen.
                if (ViewCompat.isAttachedToWindow(mProgressBar)) {
                    int animatedProgress = (int) valueAnimator.getAnimatedValue();
                    mProgressBar.setProgress(animatedProgress);
                    mProgressBarDummy.setProgress(animatedProgress);
                } else {
                    valueAnimator.cancel();
                }
            });
            animator.start();

        }
    }

    /**
     * Stores the clear button in a field so showProgressBar and hideProgressBar can disable and
     * enable it. The info icon prefers an InfoSheet over an infoAction, and its tag carries
     * whichever one is chosen for the info_icon branch of mClickListener.
     */
    private void bindPaySection(PaySection paySection, ViewGroup payRootView) {
        EventTagger.tagPPClearDuesBoxShown();
        payRootView.setVisibility(View.VISIBLE);
        AppCompatTextView amountText = payRootView.findViewById(R.id.amount_text);
        AppCompatTextView amountDescText = payRootView.findViewById(R.id.amount_desc);
        clearBtn = payRootView.findViewById(R.id.clear_btn);
        clearBtn.setText(paySection.ctaText);
        clearBtn.setOnClickListener(mClickListener);

        amountText.setText(paySection.amount);
        amountDescText.setText(paySection.amountDescription);

        View infoIcon = payRootView.findViewById(R.id.info_icon);
        if (paySection.infoSheet != null) {
            infoIcon.setVisibility(View.VISIBLE);
            infoIcon.setTag(paySection.infoSheet);
            infoIcon.setOnClickListener(mClickListener);
        } else if (paySection.infoAction != null) {
            infoIcon.setVisibility(View.VISIBLE);
            infoIcon.setTag(paySection.infoAction);
            infoIcon.setOnClickListener(mClickListener);
        } else {
            infoIcon.setVisibility(View.GONE);
        }

        // The first message fills info_text and the rest fill rows of message_container, reused by
        // index. Missing rows are inflated and surplus rows removed. mProgressBar is assigned only
        // on this path.
        if (paySection.infoMessages != null) {
            AppCompatTextView infoText = payRootView.findViewById(R.id.info_text);
            mProgressBar = payRootView.findViewById(R.id.progressBarSelfServe);
            Utils.setStyledString(infoText, paySection.infoMessages[0], mStyledStringViewModel);
            LayoutInflater inflater = LayoutInflater.from(getContext());
            ViewGroup infoContainer = payRootView.findViewById(R.id.message_container);
            for (int i = 1; i < paySection.infoMessages.length; i++) {
                AppCompatTextView textColor =
                        (AppCompatTextView) infoContainer.getChildAt(i - 1);
                if (null == textColor) {
                    textColor = (AppCompatTextView) inflater.inflate(R.layout.pp_info_item, infoContainer,
                            false);
                    infoContainer.addView(textColor);
                }
                Utils.setStyledString(textColor, paySection.infoMessages[i], mStyledStringViewModel);
            }
            // For example, 4 messages use 3 rows. If the container already holds 5, the 2 rows
            // from index 3 onward are removed.
            int usedRows = paySection.infoMessages.length - 1;
            if (infoContainer.getChildCount() > usedRows) {
                infoContainer.removeViews(usedRows, infoContainer.getChildCount() - usedRows);
            }
        }
    }

    /**
     * Joins the messages with newlines, so ["A", "B"] shows as "A\nB". The white back arrow suits
     * the gradient behind it.
     */
    private void bindWelcomeSection(WelcomeSection welcomeSection, ViewGroup welcomeRootView) {
        welcomeRootView.setVisibility(View.VISIBLE);
        AppCompatTextView header = welcomeRootView.findViewById(R.id.header);
        header.setText(welcomeSection.sectionHeader);

        AppCompatTextView subHeader = welcomeRootView.findViewById(R.id.sub_header);
        subHeader.setText(welcomeSection.message[0]);
        for (int i = 1; i < welcomeSection.message.length; i++) {
            subHeader.append("\n" + welcomeSection.message[i]);
        }
        mBackButton.setImageResource(R.drawable.ic_back_white);
    }

    /**
     * Clears and rebuilds one row per sub-section. Each row is tagged with its TextLinkView and
     * handled by the help_item branch of mClickListener. The last row's separator is removed so
     * the list has no trailing divider.
     */
    private void bindHelpSectionItems(HelpSection helpSection, ViewGroup helpRootView) {
        ViewGroup container = helpRootView.findViewById(R.id.sub_container);
        container.removeAllViews();

        helpRootView.setVisibility(View.VISIBLE);
        AppCompatTextView header = helpRootView.findViewById(R.id.header);
        header.setText(helpSection.sectionHeader);

        if (helpSection.helpSubSections != null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            ViewGroup lastView = null;
            for (TextLinkView view : helpSection.helpSubSections) {
                inflater.inflate(R.layout.pp_help_item, container, true);
                lastView = (ViewGroup) container.getChildAt(container.getChildCount() - 1);
                AppCompatTextView descriptionText = lastView.findViewById(R.id.description_text);
                descriptionText.setText(view.text);
                lastView.setOnClickListener(mClickListener);
                lastView.setTag(view);
            }
            if (lastView != null) {
                lastView.removeView(lastView.findViewById(R.id.separator));
            }
        }
    }

    /**
     * Rebuilds the rows each time. Each icon loads from icon/<density string>/index.png with a
     * small placeholder while it downloads or if it fails.
     */
    private void bindHowItWorksSectionItems(HowItWorksSection section, ViewGroup helpRootView) {
        helpRootView.setVisibility(View.VISIBLE);
        AppCompatTextView header = helpRootView.findViewById(R.id.header);
        header.setText(section.sectionHeader);

        if (section.details != null) {
            ViewGroup container = helpRootView.findViewById(R.id.sub_container);
            LayoutInflater inflater = LayoutInflater.from(getContext());
            container.removeAllViews();
            for (TextIconView view : section.details) {
                inflater.inflate(R.layout.pp_how_it_works_item, container, true);
                View lastView = container.getChildAt(container.getChildCount() - 1);
                AppCompatTextView descriptionText = lastView.findViewById(R.id.description_text);
                descriptionText.setText(view.text);
                AppCompatImageView icon = lastView.findViewById(R.id.icon);
                String url = view.icon + File.separator +
                        Utils.getScreenDensityString(getContext()) + File.separator + "index.png";
                Glide.with(icon).load(url)
                        .apply(RequestOptions.placeholderOf(ContextCompat.getDrawable(getContext(),
                                R.drawable.ic_insurance_place_holder_small)))
                        .into(icon);
            }
        }
    }

    /**
     * Builds "information  cta" with two spaces. The span from information's length to the end
     * gets the link colour and medium font. For example, "Move cycle" (10 chars) plus "Know more"
     * gives 21 chars styled from 10 to 21, which covers the spaces and the CTA.
     */
    private void bindFixedCycleSection(FixedCycleSection fixedCycleSection, ViewGroup fixedCycleRootView) {
        View sideLineView = fixedCycleRootView.findViewById(R.id.fixed_cycle_side_line);
        sideLineView.setBackgroundColor(fixedCycleSection.getSideLineColor(getContext()));
        String allString = fixedCycleSection.informationText + "  " + fixedCycleSection.ctaText;
        SpannableString spannableString = new SpannableString(allString);
        if (getContext() != null) {
            spannableString.setSpan(new ForegroundColorSpan
                            (ContextCompat.getColor(getContext(), R.color.tnc_link_color)),
                    fixedCycleSection.informationText.length(), allString.length(),
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            spannableString.setSpan(new CustomTypeFaceSpan("",
                            ResourcesCompat.getFont(getContext(), R.font.roboto_medium)),
                    fixedCycleSection.informationText.length(), allString.length(),
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        TextView fixedCycleText = fixedCycleRootView.findViewById(R.id.fixed_cycle_text);
        fixedCycleText.setText(spannableString);
        // The tag lets the fixed_cycle_text branch of mClickListener open the section's web view
        // URL with its attributes.
        fixedCycleText.setTag(fixedCycleSection);
        fixedCycleText.setOnClickListener(mClickListener);
    }

    /**
     * Empty header, message or action text hides its view. The tile is clickable only when action
     * text exists, and the third text view's tag carries the section for the upsell_layout branch
     * of mClickListener.
     */
    private void bindUpsellSection(UpsellSection upsellSection, ViewGroup upsellRootView) {

        if (upsellSection != null) {
            TextView firstSubSection = upsellRootView.findViewById(R.id.textView1);
            setText(firstSubSection, upsellSection.header);

            TextView secondSubSection = upsellRootView.findViewById(R.id.textView2);
            setText(secondSubSection, upsellSection.message);

            TextView thirdSubSection = upsellRootView.findViewById(R.id.textView3);

            ImageView imageViewIcon = upsellRootView.findViewById(R.id.icon);
            String url = upsellSection.iconUrl + File.separator +
                    Utils.getScreenDensityString(getContext()) + File.separator + "index.png";
            Glide.with(imageViewIcon)
                    .load(url)
                    .apply(RequestOptions.placeholderOf(R.drawable.om_error))
                    .into(imageViewIcon);
            if (TextUtils.isEmpty(upsellSection.actionText)) {
                thirdSubSection.setVisibility(View.GONE);
            } else {
                setText(thirdSubSection, upsellSection.actionText);
                upsellRootView.setOnClickListener(mClickListener);
                thirdSubSection.setTag(upsellSection);
            }

            if (upsellSection.statusPolling != null) {
                // UPGRADE_POLLING defaults to true, so the first bind never expands. After each
                // bind it records whether polling was present, so the tile animates open only when
                // a polling tile follows one without polling.
                boolean isPollingRequired = getArguments() == null || getArguments().getBoolean(UPGRADE_POLLING, true);
                if (!isPollingRequired) {
                    // Posted with a 300 ms delay so layout can settle. The isAdded check prevents
                    // expand from running after the fragment has left.
                    mSectionContainer.postDelayed(() -> {
                        if (isAdded()) {
                            expand(upsellRootView);
                        }
                    }, 300L);

                }
                // Polling starts whenever the tile carries a polling config, whether or not it
                // expands. Results come back through showPollingStatus.
                mDashboardFacilitator.pollUpsellStatus(upsellSection.statusPolling);
            }
            if (getArguments() != null) {
                getArguments().putBoolean(UPGRADE_POLLING, upsellSection.statusPolling != null);
            }
        }


    }

    private void bindNBFCSection(NBFCSection nbfcSection, ViewGroup nbfcRootView) {


        TextView tv = nbfcRootView.findViewById(R.id.nbfc_text);
        setText(tv, nbfcSection.text);

        ImageView imageView = nbfcRootView.findViewById(R.id.nbfc_image);

        // The image loads only when a URL is given, from imageUrl/<density string>/index.png, with
        // a card placeholder.
        if (!TextUtils.isEmpty(nbfcSection.imageUrl)) {

            String nbfcImageUrl =
                    nbfcSection.imageUrl + File.separator + Utils.getScreenDensityString(getContext())
                            + File.separator + "index.png";
            Glide.with(imageView)
                    .load(nbfcImageUrl)
                    .apply(RequestOptions.placeholderOf(R.drawable.om_card))
                    .into(imageView);

        }
    }


    /**
     * Null views are ignored. Empty text hides the view; non-empty text is set without changing
     * visibility.
     */
    private void setText(TextView textView, String text) {
        if (textView != null) {
            if (TextUtils.isEmpty(text)) {
                textView.setVisibility(View.GONE);
            } else {
                textView.setText(text);
            }
        }
    }

    /**
     * If the view has no measured height yet, it is measured at screen width minus twice
     * recents_layout_margin, with unconstrained height. Height then grows from 1 to the target
     * over 500 ms. At the final frame the height becomes WRAP_CONTENT, so later content changes
     * still resize it.
     */
    public void expand(final View v) {
        int measuredHeight = v.getMeasuredHeight();
        if (measuredHeight <= 0) {
            int margin = (int) getResources().getDimension(R.dimen.recents_layout_margin) * 2;
            int width = getResources().getDisplayMetrics().widthPixels - margin;
            int measureWidth = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
            int measureHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            v.measure(measureWidth, measureHeight);
            measuredHeight = v.getMeasuredHeight();
        }
        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        int targetHeight = measuredHeight;
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(500);
        v.startAnimation(a);
    }

    /**
     * The section object is stored under the si_header tag key on the root. The si_layout branch
     * of mClickListener reads it back to open the standing-instruction settings.
     */
    private void bindSISection(SISection siSection, ViewGroup siSectionRootView) {

        TextView header = siSectionRootView.findViewById(R.id.si_header);
        ImageView cardImage = siSectionRootView.findViewById(R.id.card_brand);
        TextView cardText = siSectionRootView.findViewById(R.id.card_text);
        TextView cardDescText = siSectionRootView.findViewById(R.id.card_description);

        header.setText(siSection.sectionHeader);
        Utils.setCardImage(siSection.card.cardBrand, cardImage);
        cardText.setText(getString(R.string.card_detail_text,
                Utils.getCardStringFromType(siSection.card.cardType), siSection.card.cardNumber));
        cardDescText.setText(siSection.card.cardDescription);

        siSectionRootView.setTag(R.id.si_header, siSection);
        siSectionRootView.setOnClickListener(mClickListener);
    }

    /**
     * One dialog instance is shared by the info, failure, status and shimmer sheets. Each call
     * only updates whether touching outside cancels it. The upsell branch of mClickListener may
     * replace it with a dialog from Utils.handleBlocker.
     */
    private void instantiateBottomSheetIfNeeded(boolean needCancelOnTouch) {
        if (mBottomSheetDialog == null) {
            mBottomSheetDialog = new BottomSheetDialog(getContext(), R.style.OMBottomSheetDialog);
        }
        mBottomSheetDialog.setCanceledOnTouchOutside(needCancelOnTouch);
    }

    /**
     * Dismisses only a dialog that is currently showing, so calling it repeatedly or before any
     * sheet exists does nothing.
     */
    private void dismissBottomSheet() {
        if (mBottomSheetDialog != null && mBottomSheetDialog.isShowing()) {
            mBottomSheetDialog.dismiss();
        }
    }

    /**
     * A null sheet is ignored. Otherwise the content is built fresh each time, with messages in
     * sans-serif and the lnp text colour. Its cta_btn is handled by mClickListener, which
     * dismisses the sheet.
     */
    private void showInfoSheet(PaySection.InfoSheet sheet) {
        if (sheet != null) {
            instantiateBottomSheetIfNeeded(true);
            View sheetView = getLayoutInflater().inflate(R.layout.pp_repay_info, null);
            AppCompatTextView headerText = sheetView.findViewById(R.id.header);
            Utils.setStyledString(headerText, sheet.sheetHeader, mStyledStringViewModel);

            AppCompatTextView cta = sheetView.findViewById(R.id.cta_btn);
            cta.setText(sheet.ctaText);
            cta.setOnClickListener(mClickListener);

            if (sheet.sheetMessages != null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                ViewGroup container = sheetView.findViewById(R.id.message_container);
                for (int i = 0; i < sheet.sheetMessages.length; i++) {
                    AppCompatTextView textColor = (AppCompatTextView) inflater.inflate(R.layout.pp_info_item,
                            container, false);
                    textColor.setTypeface(Typeface.SANS_SERIF);
                    textColor.setTextColor(ContextCompat.getColor(getContext(), R.color.lnp_text_color));
                    Utils.setStyledString(textColor, sheet.sheetMessages[i], mStyledStringViewModel);
                    container.addView(textColor);
                }
            }

            mBottomSheetDialog.setContentView(sheetView);
            mBottomSheetDialog.show();
        }
    }

    @Override
    public void showRecentTransactions(RecentTxnResponse recentTxnResponse) {
        mRecentTxnResponse = recentTxnResponse;
        View recentTxnRootView = mSectionContainer.findViewById(R.id.recent_txn_section);
        if (!isAdded()) {
            return;
        }

        if (recentTxnResponse != null &&
                "success".equalsIgnoreCase(recentTxnResponse.status) &&
                (recentTxnResponse.transactions == null ||
                        recentTxnResponse.transactions.length == 0)) {
            recentTxnRootView.setVisibility(View.GONE);
        } else {
            recentTxnRootView.setVisibility(View.VISIBLE);

            View shimmerView = recentTxnRootView.findViewById(R.id.txn_shimmer_container);
            Utils.fadeOutView(shimmerView);

            View tv = recentTxnRootView.findViewById(R.id.view_all_txn);
            tv.setOnClickListener(mClickListener);

            // Rows are rebuilt only when there are transactions. Each row is tagged with its
            // transaction so mClickListener can open its detail.
            if (recentTxnResponse != null && recentTxnResponse.transactions != null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                ViewGroup container = recentTxnRootView.findViewById(R.id.txn_container);
                container.removeAllViews();
                for (OMTransaction txn : recentTxnResponse.transactions) {
                    View layout = inflater.inflate(R.layout.pp_recent_txn_item, container, false);
                    layout.setTag(txn);
                    AppCompatTextView amount = layout.findViewById(R.id.amount);
                    AppCompatTextView description = layout.findViewById(R.id.description_text);
                    AppCompatTextView time = layout.findViewById(R.id.txn_time);
                    AppCompatTextView txnSplit = layout.findViewById(R.id.txn_split);
                    ImageView icon = layout.findViewById(R.id.icon);
                    Utils.setTransactionViews(getContext(), icon, description, amount , time, txnSplit, txn);
                    layout.setOnClickListener(mClickListener);
                    container.addView(layout);
                }
                Utils.fadeInView(container);
            }
        }
    }
    /**
     * Always inflated fresh, with no lookup among the old views.
     */
    private void addQuickActionsSection(QuickActionSection helpSection, LayoutInflater layoutInflater) {
        if (helpSection != null) {
            ViewGroup helpRootView = (ViewGroup) layoutInflater.inflate(R.layout.quick_action_section,
                    mSectionContainer, false);
            helpRootView.setTag(R.layout.quick_action_section);
            bindQuickActionsItems(helpSection, helpRootView);
            mSectionContainer.addView(helpRootView);
        }
    }
    /**
     * Each row keeps its NetworkAction under the key_type_object tag and gets its own listener,
     * which tags a help event and passes the action to Utils.handleActionToBeTaken. The last row's
     * separator is removed.
     */
    private void bindQuickActionsItems(QuickActionSection helpSection, ViewGroup helpRootView) {
        ViewGroup container = helpRootView.findViewById(R.id.sub_container);
        container.removeAllViews();

        helpRootView.setVisibility(View.VISIBLE);
        TextView header = helpRootView.findViewById(R.id.header);
        setText(header, helpSection.sectionHeader);

        if (helpSection.helpSubSections != null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            ViewGroup lastView = null;
            for (TextLinkView view : helpSection.helpSubSections) {
                inflater.inflate(R.layout.quick_action_item, container, true);
                lastView =
                        (ViewGroup) container.getChildAt(container.getChildCount() - 1);
                TextView descriptionText = lastView.findViewById(R.id.bold_text);
                setText(descriptionText, view.text);
                ImageView image = lastView.findViewById(R.id.icon);
                setImage(image, view.icon);
                lastView.setTag(R.id.key_type_object, view.action);
                lastView.setOnClickListener(v -> {
                    NetworkAction networkaction = (NetworkAction)v.getTag(R.id.key_type_object);
                    EventTagger.tagHelpItemClicked(view.text, "postpaid_dashboard");
                    Utils.handleActionToBeTaken(getContext(), null, this, networkaction, CURRENT_ACTION_KEY, MID_ACTION_REQUEST_CODE);
                });
            }
            if (lastView != null) {
                lastView.removeView(lastView.findViewById(R.id.separator));
            }
        }
    }
    /**
     * Null views and empty values are skipped. Utils.formatIconUrl builds the URL, with a
     * placeholder while it loads.
     */
    private void setImage(ImageView imageView, String value) {
        if (imageView != null) {
            if (!TextUtils.isEmpty(value)) {
                Glide.with(imageView).load(Utils.formatIconUrl(getContext(), value))
                        .apply(RequestOptions.placeholderOf(R.drawable.ic_insurance_place_holder_small))
                        .into(imageView);
            }
        }
    }
    @Override
    public void showFailureSheet(String header, String message) {
        if (!isAdded()) {
            return;
        }
        instantiateBottomSheetIfNeeded(true);
        mDieOnDismiss = true;
        if (OlaClient.getRefreshCount() < 3) {
            View failureSheet = CommonUtils.getFailureSheetView(getContext(), header, message,
                    getString(R.string.ola_retry));
            if (failureSheet != null && !isDeviceLocked) {
                CommonUtils.presentBottomSheet(mBottomSheetDialog, failureSheet, failureSheet.findViewById(R.id.cta_btn_green),
                        view -> {
                            // Cleared before refetching so this dismissal keeps the activity open.
                            // A later failure sets the flag again.
                            mDieOnDismiss = false;
                            EventTagger.tagPPDashboardLoadErrorRetryClicked();
                            mDashboardFacilitator.fetchDashboardSections();
                        }, dialogInterface -> {
                            if (mDieOnDismiss && getActivity() != null) {
                                getActivity().finish();
                            }
                        });
            }
        }
    }

    @Override
    public void showPollingStatus(int pollType, StatusResponse statusResponse) {
        if (isResumed()) {
            if (pollType == 711) {
                View upsellSectionRootView = mSectionContainer.findViewById(R.id.upsell_layout);
                if (upsellSectionRootView != null) {
                    AnimationUtil animationUtil = new AnimationUtil(getContext());
                    animationUtil.addAnimationToQueue(105, new View[]{upsellSectionRootView});
                    animationUtil.startAnimations(null);
                }
            }

            if (statusResponse == null) {
                dismissBottomSheet();
                EventTagger.tagUpSellFeedbackBottomSheetFailure(mUpsellSectionTileType, mUniqueSessionId, getSourceStringForEvent());
            } else {
                EventTagger.tagUpSellFeedbackBottomSheetSuccess(mUpsellSectionTileType, statusResponse.header,
                        mUniqueSessionId, getSourceStringForEvent());
                View bottomSheet = CommonUtils.getInterventionSheetView(getContext(),
                        new BottomSheetViewBuilder().setHeader(statusResponse.header)
                                .setMessages(statusResponse.messages)
                                .setButtons(statusResponse.button)
                                .setImageUrl(getContext(), statusResponse.imgUrl));
                if (bottomSheet != null) {
                    instantiateBottomSheetIfNeeded(true);
                    // Both buttons dismiss the sheet before acting. The green button runs the
                    // green-typed action and the grey button the other.
                    CommonUtils.presentBottomSheet(mBottomSheetDialog, bottomSheet,
                            bottomSheet.findViewById(R.id.cta_btn_green),
                            view -> {
                                dismissBottomSheet();
                                onBottomSheetButtonClick(true, statusResponse);
                            },
                            bottomSheet.findViewById(R.id.cta_btn_grey),
                            view -> {
                                dismissBottomSheet();
                                onBottomSheetButtonClick(false, statusResponse);
                            },
                            null, true);
                }
            }
            refresh();
        }
    }

    /**
     * Utils.getButtonWithType picks the button matching the pressed colour. Its attributes gain
     * source, session id and tile type before Utils.handleUrlWithType runs it with request code
     * 310.
     */
    private void onBottomSheetButtonClick(boolean greenCTA, StatusResponse statusResponse) {
        NetworkButton buttonToPerformAction =
                Utils.getButtonWithType(greenCTA, statusResponse.button);
        if (buttonToPerformAction != null && getContext() != null) {
            Utils.handleUrlWithType(getContext(), requireActivity(), this,
                    buttonToPerformAction.getActionType(), buttonToPerformAction.action,
                    getAttributeMap(buttonToPerformAction.getAttr()), 310);
        }
    }

    /**
     * Views carrying a NetworkAction under key_type_object, such as action tiles, are handled
     * first regardless of id. Everything else is dispatched by view id. The casts to
     * OMPostpaidActivity assume that is the host activity.
     */
    private View.OnClickListener mClickListener = v -> {
        if (v.getTag(R.id.key_type_object) != null) {
            NetworkAction networkAction = (NetworkAction) v.getTag(R.id.key_type_object);
            EventTagger.tagPPTileClicked(networkAction.eventAttr);
            mActionBottomSheetDialog = Utils.handleActionToBeTaken(getContext(), null, this,
                    networkAction, CURRENT_ACTION_KEY,
                    MID_ACTION_REQUEST_CODE);
            if (getActivity() instanceof OMPostpaidActivity) {
                // When hosted by OMPostpaidActivity, acting on a tile flags a refetch for the next
                // onPostAuth.
                mRefreshDataPostAuth = true;
            }
        } else {
            int itemId = v.getId();
            if (itemId == R.id.fab) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            } else if (itemId == R.id.clear_btn) {
                // Both branches start the same clear-dues flow. Only the tagged event differs with
                // the consent checkbox. Checking creditConsentData first means creditCB is read
                // only after the consent tile has been bound.
                if (creditConsentData != null && creditCB.isChecked() && getActivity() != null) {
                    EventTagger.tagCREDITConsentEvent("clear_dues_clicked_checkbox_on");
                    ((OMPostpaidActivity) getActivity()).handleCreditClear(true, "credit dashboard");
                } else if (getActivity() != null) {
                    EventTagger.tagCREDITConsentEvent("clear_dues_clicked_checkbox_off");
                    ((OMPostpaidActivity) getActivity()).handleCreditClear(true, "credit dashboard");
                }


            } else if (itemId == R.id.info_icon) {
                // The tag's type decides the action: an InfoSheet opens the local sheet, and a
                // NetworkAction goes to Utils.handleUrlWithType with request code -1.
                if (v.getTag() instanceof PaySection.InfoSheet) {
                    showInfoSheet((PaySection.InfoSheet) v.getTag());
                } else if (v.getTag() instanceof NetworkAction) {
                    NetworkAction networkAction = (NetworkAction) v.getTag();
                    Utils.handleUrlWithType(getContext(), null, this,
                            networkAction.getActionType(),
                            networkAction.action,
                            networkAction.getAttr(), -1);
                }
                EventTagger.tagPPIIconClicked();
            } else if (itemId == R.id.help_item) {//help
                TextLinkView view = (TextLinkView) v.getTag();
                EventTagger.tagHelpItemClicked(view.text, "postpaid_dashboard");
                if (!TextUtils.isEmpty(view.link)) {
                    // Gives the web view a non-null attribute map, stored back on the
                    // TextLinkView.
                    if (view.attr == null) {
                        view.attr = new HashMap<>();
                    }
                    Utils.startKYCWebViewActivity(getActivity(), this, view.link,
                            view.attr, -1);
                }
            } else if (itemId == R.id.fixed_cycle_text) {
                FixedCycleSection fixedCycleSection = (FixedCycleSection) v.getTag();
                if (fixedCycleSection != null) {
                    EventTagger.tagFixedCycleClickedEvent();
                    Utils.startKYCWebViewActivity(null, this, fixedCycleSection.webviewUrl,
                            fixedCycleSection.attributes, -1);
                }
            } else if (itemId == R.id.cta_btn) {
                if (mBottomSheetDialog != null && mBottomSheetDialog.isShowing()) {
                    EventTagger.tagPPOkayButtonBottomsheet();
                    dismissBottomSheet();
                }
            } else if (itemId == R.id.view_all_txn) {
                EventTagger.tagPPTxnHistoryClicked();
                if (getContext() != null) {
                    OMTransactionsActivity.start(getContext(), false, false);
                    // Opening the full history flags a refetch only when an action tile is on
                    // screen.
                    refreshIfActionTilePresent();
                }
            } else if (itemId == R.id.txn_container) {
                showTransactionDetail((OMTransaction) v.getTag());
            } else if (itemId == R.id.si_layout) {
                goToSISettings((SISection) v.getTag(R.id.si_header));
            } else if (itemId == R.id.upsell_layout) {
                View thirdSection = v.findViewById(R.id.textView3);
                if (thirdSection != null) {
                    UpsellSection upsellSection = (UpsellSection) thirdSection.getTag();
                    // Each click starts a new session id shared by the click, intrusion and web
                    // view events.
                    mUniqueSessionId = UUID.randomUUID().toString();
                    boolean isInvokedManually = true;
                    // onPostRefresh sets this tag to true before a programmatic click. Only a
                    // manual click clears the deeplink before the events are tagged, so their
                    // source reads as the dashboard.
                    if (v.getTag(R.id.textView3) != null) {
                        isInvokedManually = !((boolean) v.getTag(R.id.textView3));
                    }
                    if (isInvokedManually) {
                        mDeeplinkString = null;
                    }
                    EventTagger.tagUpSellSectionClicked(upsellSection.promoType, upsellSection.header, mUniqueSessionId,
                            getSourceStringForEvent());
                    BottomSheetDialog bottomSheet =
                            Utils.handleBlocker(getContext(), upsellSection.interceptionInfo,
                                    null, this, upsellSection.actionType, upsellSection.action,
                                    getAttributeMap(upsellSection.attr),
                                    UPSELL_REQUEST_CODE, null , upsellSection.promoType, mUniqueSessionId, getSourceStringForEvent());
                    // A blocker dialog, when returned, replaces the shared sheet reference so
                    // dismissBottomSheet later closes it.
                    if (bottomSheet != null) {
                        mBottomSheetDialog = bottomSheet;
                        EventTagger.tagUpSellIntrusionPopUp(upsellSection.promoType, upsellSection.header, mUniqueSessionId,
                                getSourceStringForEvent());
                    }
                    mDeeplinkString = null;
                }
            }
        }
    };
    /**
     * Acts only on Success statuses, and only while the consent tile is visible. A body whose
     * status is "success" shows the tile's success message as a toast and hides the tile.
     */
    private final Observer<OneTimeEvent<NetworkStatus<CreditConsent>>> mcreditconsentobserve = networkStatusOneTimeEvent -> {
        NetworkStatus<CreditConsent> networkStatus = networkStatusOneTimeEvent.getContentIfNotHandled();
        if (networkStatus instanceof NetworkStatus.Success) {
            creditConsent = networkStatus.getBody();
            if (creditconsentsectionView.getVisibility() == View.VISIBLE) {
                if (creditConsent != null && creditConsent.data.status.equals("success")) {
                    Toast.makeText(getContext(), creditConsentData.successMessage, Toast.LENGTH_LONG).show();
                    creditconsentsectionView.setVisibility(View.GONE);
                }
            }
        }
    };
    /**
     * Ignores null models and empty URLs. Type 1 opens the URL in an external viewer; any other
     * type opens the in-app web view with source "PP_dashboard" and UPSELL_REQUEST_CODE, so its
     * result reaches onActivityResult.
     */
    private Observer<StyledStringUrlModel> mStyledStringUrlObserver = styledStringUrlModel -> {
        if (styledStringUrlModel != null) {
            if (!TextUtils.isEmpty(styledStringUrlModel.url)) {
                if (styledStringUrlModel.type == 1) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(styledStringUrlModel.url));
                    startActivity(intent);
                } else {
                    EventTagger.tagUrlClickEvent(styledStringUrlModel.url, EVENT_ATTR_PP_DASHBOARD);
                    final HashMap<String, String> attr = new HashMap<>();
                    attr.put("source", EVENT_ATTR_PP_DASHBOARD);
                    Utils.startKYCWebViewActivity(getContext(), null, this, styledStringUrlModel.url,
                            attr, UPSELL_REQUEST_CODE);
                }
            }
        }
    };

    /**
     * Setting this to false cancels a pending refetch; true requests one on the next onPostAuth.
     */
    public void changeDashboardRefreshStatus(boolean isRefreshRequired) {
        mRefreshDataPostAuth = isRefreshRequired;
    }

    /**
     * The facilitator reports the result through prepareDashboard or showFailureSheet.
     */
    public void refresh() {
        mDashboardFacilitator.fetchDashboardSections();
    }

    /**
     * Only the first upsell entry is considered. Polling is needed when it exists and carries a
     * polling config.
     */
    public boolean isPollingRequired(){
        return mPostpaidDashboardResponse != null &&
                mPostpaidDashboardResponse.upsellSection != null &&
                mPostpaidDashboardResponse.upsellSection.length > 0 &&
                mPostpaidDashboardResponse.upsellSection[0] != null &&
                mPostpaidDashboardResponse.upsellSection[0].statusPolling != null;
    }

    @Override
    public void onResume() {
        try{
            super.onResume();
            Log.e("getIntent_2","PPdASHBOARDfRAGMENT");
            if(isPollingRequired()){
                Log.e("getIntent_3","isPollingRequired");
                mDashboardFacilitator.pollUpsellStatus(
                        mPostpaidDashboardResponse.upsellSection[0].statusPolling);
            }
            if (mRecentTxnResponse != null && mFragRootView!=null && mFragRootView.findViewById(R.id.txn_shimmer_container).getVisibility() ==View.VISIBLE) {
                Log.e("getIntent_4","isPollingRequired");
                showRecentTransactions(mRecentTxnResponse);
            }
            onPostRefresh();
        }catch(Exception e){

            Log.e("getIntent_2_e", String.valueOf(e.getMessage()), e);


        }
    }
    @Override
    public void onPause() {
        // Stops polling while the fragment is not visible. The condition mirrors the one in
        // onResume.
        if (isPollingRequired()) {
            mDashboardFacilitator.stopPolling();
        }
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == UPSELL_REQUEST_CODE) {
            if (resultCode == 406) {
                if (data != null) {
                    String bottomSheetData = data.getStringExtra("bottomsheet_detail");
                    if (!TextUtils.isEmpty(bottomSheetData)) {
                        Gson gson = new Gson();
                        StatusResponse statusResponse = gson.fromJson(bottomSheetData, StatusResponse.class);
                        EventTagger.tagUpgradeVerifyingBottomSheetLaunched(mUpsellSectionTileType, statusResponse.header,
                                mUniqueSessionId, getSourceStringForEvent());
                        instantiateBottomSheetIfNeeded(true);
                        View bottomSheet = CommonUtils.getInterventionSheetView(getContext(),
                                new BottomSheetViewBuilder().setHeader(statusResponse.header)
                                        .setMessages(statusResponse.messages)
                                        .setButtons(statusResponse.button)
                                        .setImageUrl(getContext(), statusResponse.imgUrl));
                        if (mBottomSheetDialog != null && bottomSheet != null) {
                            CommonUtils.presentBottomSheet(mBottomSheetDialog, bottomSheet,
                                    bottomSheet.findViewById(R.id.cta_btn_green),
                                    view -> onBottomSheetButtonClick(true, statusResponse),
                                    bottomSheet.findViewById(R.id.cta_btn_grey),
                                    view -> onBottomSheetButtonClick(false, statusResponse),
                                    null, true);
                        }
                    }
                }
            }
            // Any result for this request code flags a refetch on the next onPostAuth, provided
            // the fragment is attached.
            if (getActivity() != null) {
                mRefreshDataPostAuth = true;
            }
        }
    }

    /**
     * Runs at most one branch per call, in priority order: clear_dues, upsell_type, path_id,
     * si_settings, then interruptions. Each branch removes or resets its argument so it fires
     * once. The interruptions branch consumes nothing, so it can run on every render and resume of
     * a non-deeplink launch.
     */
    private void onPostRefresh() {
        Log.e("getIntent_3","onPostRefresh");
        if (getArguments() == null || mPostpaidDashboardResponse == null) {
            return;
        }
        boolean isFromClearDues = !TextUtils.isEmpty(getArguments().getString("clear_dues"));
        String upsellUrlType = getArguments().getString("upsell_type");
        String pathId = getArguments().getString("path_id");
        boolean isFromLink = getArguments().getBoolean("si_settings", false);
        if (isFromClearDues && mPostpaidDashboardResponse.paySection != null) {
            getArguments().remove("clear_dues");
            if (getActivity() != null)
                ((OMPostpaidActivity) getActivity()).handleCreditClear(true, mChannel);
        } else if (!TextUtils.isEmpty(upsellUrlType)) {
            getArguments().remove("upsell_type");
            String webViewUrl = getArguments().getString("web_url");
            getArguments().remove("web_url");
            // If the first upsell tile matches the requested promo type, ignoring case, and is on
            // screen, it is clicked programmatically, flagged so the deeplink stays as event
            // source. Otherwise a given web_url opens directly.
            if (mPostpaidDashboardResponse.upsellSection != null &&
                    mPostpaidDashboardResponse.upsellSection[0] != null &&
                    upsellUrlType.equalsIgnoreCase(mPostpaidDashboardResponse.upsellSection[0].promoType) &&
                    mSectionContainer.findViewById(R.id.upsell_layout) != null) {
                View upsellSectionRootView = mSectionContainer.findViewById(R.id.upsell_layout);
                upsellSectionRootView.setTag(R.id.textView3, true);
                upsellSectionRootView.callOnClick();
            } else if (!TextUtils.isEmpty(webViewUrl)) {
                mUpsellSectionTileType = upsellUrlType;
                String attrString = getArguments().getString("attr");
                // The URL is OlaClient's base URL, a separator, then web_url after
                // Utils.stripUnwantedChars. The "attr" argument is parsed by prepareAttr.
                String actualUrl = OlaClient.getInstance(getContext()).getBaseUrl() + File.separator +
                        Utils.stripUnwantedChars(webViewUrl);
                HashMap<String, String> attributeMap = prepareAttr(attrString);
                mUniqueSessionId = UUID.randomUUID().toString();
                Utils.startKYCWebViewActivity(null, this,
                        actualUrl, getAttributeMap(attributeMap), UPSELL_REQUEST_CODE);
                mDeeplinkString = null;
            }
        } else if (!TextUtils.isEmpty(pathId) && getContext() != null) {
            getArguments().remove("path_id");
            // A shimmer sheet that cannot be cancelled by touching outside covers the wait while
            // the facilitator calls the API for the stripped path id.
            instantiateBottomSheetIfNeeded(false);
            View shimmerSheet = LayoutInflater.from(getContext())
                    .inflate(R.layout.shimmer_bottomsheet, null, false);
            mBottomSheetDialog.setContentView(shimmerSheet);
            mBottomSheetDialog.show();
            mUniqueSessionId = UUID.randomUUID().toString();
            EventTagger.tagUpSellFeedbackBottomSheetLaunch(mUpsellSectionTileType, mUniqueSessionId, getSourceStringForEvent());
            mDashboardFacilitator.callAPI(Utils.stripUnwantedChars(pathId));
            mDeeplinkString = null;
        } else if (isFromLink && mPostpaidDashboardResponse.siSection != null) {
            // The flag is reset instead of removed. The shimmer is hidden and the scroll view
            // shown before navigating, since this path can run before any fade-in.
            getArguments().putBoolean("si_settings", false);
            if (mFragRootView != null) {
                if (mFragRootView.findViewById(R.id.shimmer_container) != null)
                    mFragRootView.findViewById(R.id.shimmer_container).setVisibility(View.GONE);
                if (mFragRootView.findViewById(R.id.scrollView) != null)
                    mFragRootView.findViewById(R.id.scrollView).setVisibility(View.VISIBLE);
            }
            goToSISettings(mPostpaidDashboardResponse.siSection);
        } else if (!mIsFromDeeplink && mPostpaidDashboardResponse.interruptions != null &&
                mPostpaidDashboardResponse.interruptions.length > 0) {
            Utils.handleInterruptions(getContext(), null, this, mPostpaidDashboardResponse.interruptions, -1);
        }
    }

    /**
     * Adds source, session id and tile type to the given map, changing it in place, or to a new
     * map when it is null. Session id and type may be null.
     */
    private HashMap<String, String> getAttributeMap(HashMap<String, String> attrMap) {
        if (attrMap == null) {
            attrMap = new HashMap<>();
        }
        attrMap.put("source", getSourceStringForEvent());
        attrMap.put("session_id", mUniqueSessionId);
        attrMap.put("type", mUpsellSectionTileType);
        return attrMap;
    }

    /**
     * For example, a launch with deeplink data reports that string as source until an upsell or
     * path flow clears it; otherwise it reports "PP_dashboard".
     */
    private String getSourceStringForEvent() {
        return TextUtils.isEmpty(mDeeplinkString) ? EVENT_ATTR_PP_DASHBOARD : mDeeplinkString;
    }

    /**
     * Splits on "~" and then "=". For example, "a=1~b=2" gives {a=1, b=2}. A piece like "c=" or
     * "c" is dropped, "k=v=w" keeps only k=v, and an empty input returns null.
     */
    private HashMap<String, String> prepareAttr(String attrString) {
        if (TextUtils.isEmpty(attrString)) {
            return null;
        }
        HashMap<String, String> attributeMap = new HashMap<>();
        String[] attrArr = attrString.split("~");
        for (String string : attrArr) {
            String[] attr = string.split("=");
            if (attr.length > 1) {
                attributeMap.put(attr[0], attr[1]);
            }
        }
        return attributeMap;
    }

    @Override
    public void onDestroyView() {
        // Dismisses the shared sheet so it does not stay on screen after the view is gone.
        super.onDestroyView();
        dismissBottomSheet();
    }

    /**
     * Without data yet, it sets si_settings and refetches, and onPostRefresh then opens the
     * settings after the render. If the arguments are null, the flag cannot be stored.
     */
    public void startSISettingsMovement() {
        if (mPostpaidDashboardResponse == null) {
            if (getArguments() != null) {
                getArguments().putBoolean("si_settings", true);
            }
            refresh();
        } else {
            goToSISettings(mPostpaidDashboardResponse.siSection);
        }
    }

    /**
     * Posts ShowSIDetailEvent with the section and whether dues are payable. It needs
     * mPostpaidDashboardResponse to be set, and a null section posts nothing.
     */
    private void goToSISettings(SISection siSection) {
        if(siSection!=null){
            EventBus.getDefault().post(new ShowSIDetailEvent(siSection, mPostpaidDashboardResponse.paySection != null));
        }

    }

    /**
     * A transaction with an action URL opens it in the web view with source "PP_dashboard";
     * otherwise the native detail screen opens. Null is ignored.
     */
    private void showTransactionDetail(OMTransaction txn) {
        if (txn != null) {
            if (!TextUtils.isEmpty(txn.action)) {
                EventTagger.tagrecentTxnClickOnPpDashboard_page();
                Utils.startKYCWebViewActivity(requireActivity(), this, txn.action, new HashMap<String, String>() {
                    {
                        put("source", EVENT_ATTR_PP_DASHBOARD);
                    }
                }, -1);
            } else {
                OMTransactionDetailActivity.start(getContext(), txn);
            }
        }
    }

    /**
     * Does nothing until a pay section with info messages has assigned mProgressBar. While shown,
     * the clear button is disabled.
     */
    public void showProgressBar() {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.VISIBLE);
            clearBtn.setEnabled(false);
        }
    }

    public void hideProgressBar() {
        Log.e("response", "hideProgressBar");
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
            clearBtn.setEnabled(true);
        }
    }

    /**
     * A payment error only hides the pay section's progress bar and re-enables the clear button.
     */
    public void onRazorPayPaymentError() {
        hideProgressBar();
    }

    public void onRazorPayPaymentSuccess(String razorpayPaymentID) {

    }

    /**
     * Runs after the scroll view fades in. The welcome metrics are captured only while the height
     * is still zero, so it happens once. Insets are then re-requested when the last pass was
     * applied for a different layout than the current response.
     */
    private AnimationUtil.AnimationCompleteCallback mAnimationCompleteCallback = () -> {
        if (mWelcomeSectionOriginalHeight == 0) {
            ViewGroup welcomeSectionContainer =
                    (ViewGroup) mSectionContainer.findViewWithTag(R.layout.pp_welcome_section);
            if (welcomeSectionContainer != null) {
                View welcomeSection = welcomeSectionContainer.findViewById(R.id.welcome_section);
                if (welcomeSection != null) {
                    mWelcomeSectionOriginalHeight = welcomeSection.getHeight();
                    View header = welcomeSection.findViewById(R.id.header);
                    if (header != null) {
                        RelativeLayout.LayoutParams headerLayoutParams =
                                (RelativeLayout.LayoutParams) header.getLayoutParams();
                        mWelcomeHeaderOrigTopMargin = headerLayoutParams.topMargin;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            LayerDrawable welcomeSectionBg =
                                    (LayerDrawable) welcomeSection.getBackground();
                            if (welcomeSectionBg != null) {
                                mWelcomeBgFirstLayerTopInset = welcomeSectionBg.getLayerInsetTop(1);
                            }
                        }
                    }
                }
            }
        }
        // For example, an inset pass before any data gives false. With a welcome section present
        // the right side is also false, so they match and a new pass applies the welcome
        // adjustments.
        if (mInsetAdjustedToWelcomeSection == (mPostpaidDashboardResponse.welcomeSection == null)) {
            Utils.requestApplyInsetsWhenAttached(mSectionContainer);
        }
    };

    @Override
    public void onPostAuth() {
        if (mRefreshDataPostAuth) {
            refresh();
            mRefreshDataPostAuth = false;
        }
    }

    @Override
    public void handleCreditProtect(CrossSellProduct.Tile tile) {
        if (creditBlockerBottomSheet != null) {
            creditBlockerBottomSheet.dismissAllowingStateLoss();
        }
    }
}
