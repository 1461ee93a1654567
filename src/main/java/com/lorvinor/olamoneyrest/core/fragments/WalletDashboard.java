/*
 * Shows a wallet dashboard whose sections are built from a server response, with the back button
 * restyled as the page scrolls. The WalletDashboardFacilitator created in onCreateView loads the
 * data and calls back into prepareDashboard, showRecentTransactions and showFailureSheet through
 * WalletDashboardContract.ViewContract. prepareDashboard clears the section container and adds
 * sections in the order the response lists them, then hides the shimmer and shows the scroll view.
 * Tile, header and quick-action clicks all go through Utils.handleActionToBeTaken with the same
 * action key and request code. The recent transactions response is also kept in a field so
 * onResume can draw it again if the list still shows its shimmer.
 */
package com.lorvinor.olamoneyrest.core.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.activities.OMTransactionDetailActivity;
import com.lorvinor.olamoneyrest.core.activities.OMTransactionsActivity;
import com.lorvinor.olamoneyrest.core.adapters.BannerAdapter;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.facilitators.ApiCallback;
import com.lorvinor.olamoneyrest.core.facilitators.WalletDashboardContract;
import com.lorvinor.olamoneyrest.core.facilitators.WalletDashboardFacilitator;
import com.lorvinor.olamoneyrest.core.viewmodel.StyledStringViewModel;
import com.lorvinor.olamoneyrest.kyc.CommonUtils;
import com.lorvinor.olamoneyrest.models.AlertTileStrategy;
import com.lorvinor.olamoneyrest.models.CtaTileStrategy;
import com.lorvinor.olamoneyrest.models.DoubleCtaTileStrategy;
import com.lorvinor.olamoneyrest.models.ElevatedTileStrategy;
import com.lorvinor.olamoneyrest.models.FlatTileStrategy;
import com.lorvinor.olamoneyrest.models.HeaderSection;
import com.lorvinor.olamoneyrest.models.IconCtaTileStrategy;
import com.lorvinor.olamoneyrest.models.NetworkAction;
import com.lorvinor.olamoneyrest.models.OMBannerTile;
import com.lorvinor.olamoneyrest.models.OMTransaction;
import com.lorvinor.olamoneyrest.models.OfferSection;
import com.lorvinor.olamoneyrest.models.PaymentInstrument;
import com.lorvinor.olamoneyrest.models.PlainCtaTileStrategy;
import com.lorvinor.olamoneyrest.models.QuickActionSection;
import com.lorvinor.olamoneyrest.models.StyledStringUrlModel;
import com.lorvinor.olamoneyrest.models.TextLinkView;
import com.lorvinor.olamoneyrest.models.TileStrategy;
import com.lorvinor.olamoneyrest.models.WalletDashboardResponse;
import com.lorvinor.olamoneyrest.models.responses.RecentTxnResponse;
import com.lorvinor.olamoneyrest.models.responses.StatusResponse;
import com.lorvinor.olamoneyrest.utils.EventTagger;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.olamoneyrest.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WalletDashboard extends BaseOMFragment
        implements WalletDashboardContract.ViewContract, ApiCallback {

    /**
     * Public tag string, left for logging by callers.
     */
    public static final String LOGTAG = "WalletDashboard";
    /**
     * Action key and request code passed unchanged to every Utils.handleActionToBeTaken call in
     * this class.
     */
    private static final String CURRENT_ACTION_KEY = "action_key";
    private static final int MID_ACTION_REQUEST_CODE = 1010;
    /**
     * Raises the back button's elevation in steps as the page scrolls down, checking the
     * thresholds from the largest dimension to the smallest so the first match wins. At scroll 0
     * the last branch runs: elevation 0 and the white circle background are set again. The top
     * branch only calls setElevation when the stored elevation differs, which avoids repeated
     * calls while the user keeps scrolling far down.
     */
    NestedScrollView.OnScrollChangeListener mOnScrollChangeListener = new NestedScrollView.OnScrollChangeListener() {
        @Override
        public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
            if (scrollY > getResources().getDimension(R.dimen.ola_medium_margin)) {
                if (mBackBtnElevation != getResources().getDimension(R.dimen.margin_8)) {
                    mBackBtnElevation = getResources().getDimension(R.dimen.margin_8);
                    ViewCompat.setElevation(mBackButton, mBackBtnElevation);
                }
            } else if (scrollY > getResources().getDimension(R.dimen.recents_layout_margin)) {
                mBackBtnElevation = getResources().getDimension(R.dimen.six);
                ViewCompat.setElevation(mBackButton, mBackBtnElevation);
            } else if (scrollY > getResources().getDimension(R.dimen.margin_8)) {
                mBackBtnElevation = getResources().getDimension(R.dimen.ola_minuscule_margin);
                ViewCompat.setElevation(mBackButton, mBackBtnElevation);
            } else {
                mBackBtnElevation = 0.0f;
                ViewCompat.setElevation(mBackButton, mBackBtnElevation);
                mBackButton.setBackgroundResource(R.drawable.circle_white);
            }
        }
    };
    /**
     * True while a failure sheet is showing that should close the screen when dismissed; the retry
     * button clears it first, so a dismiss that follows a retry leaves the screen open.
     */
    private boolean mDieOnDismiss;
    private AppCompatImageView mBackButton;
    private View mShimmerContainer;
    private ViewGroup mSectionContainer;
    private WalletDashboardContract.ModelContract mDashboardFacilitator;
    private BottomSheetDialog mBottomSheetDialog;
    /**
     * Last elevation given to the back button, compared in the scroll listener to skip calls that
     * would change nothing.
     */
    private float mBackBtnElevation;
    private int mBackArrowImgResId;
    /**
     * Response last passed to prepareDashboard; the section builders read from it.
     */
    private WalletDashboardResponse mPostpaidDashboardResponse;
    /**
     * Root view built once per fragment instance and reused when onCreateView runs again, for
     * example when the fragment comes back from the back stack.
     */
    private ViewGroup mFragRootView;
    /**
     * Shared click handler that branches on view id: the back button, the "view all" link for
     * transactions, and transaction rows, whose tag holds their OMTransaction.
     */
    private final View.OnClickListener mClickListener = view -> {
        int id = view.getId();
        if (id == R.id.fab) {
            if (getActivity() != null) handleBackPress();
        } else if (id == R.id.view_all_txn) {
            EventTagger.tagPPTxnHistoryClicked();
            if (getContext() != null)
                OMTransactionsActivity.start(getContext(), false,false);
        } else if (id == R.id.txn_container) {
            showTransactionDetail((OMTransaction) view.getTag());
        }
    };
    /**
     * Handles links tapped in styled text: type 1 opens the URL in an external viewer through
     * ACTION_VIEW, and any other type tags a click event and opens the URL in the KYC web view
     * with source "wallet_dashboard". A null model or an empty URL is ignored.
     */
    private final Observer<StyledStringUrlModel> mStyledStringUrlObserver = styledStringUrlModel -> {
        if (styledStringUrlModel != null && !TextUtils.isEmpty(styledStringUrlModel.url)) {
            if (styledStringUrlModel.type == 1)
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(styledStringUrlModel.url)));
            else {
                EventTagger.tagUrlClickEvent(styledStringUrlModel.url, "wallet_dashboard");
                final HashMap<String, String> params = new HashMap<>();
                params.put("source", "wallet_dashboard");
                Utils.startKYCWebViewActivity(getContext(), null, this, styledStringUrlModel.url, params, -1);
            }
        }
    };
    private RecentTxnResponse mRecentTxnResponse;
    private StyledStringViewModel mStyledStringViewModel;
    /**
     * One TileStrategy per tile type string, created on first use by getStrategyForTile and reused
     * for every later tile of that type.
     */
    private final Map<String, TileStrategy> mTileStrategyMap = new HashMap<>();
    private ViewPager mOffersPager;
    /**
     * Reports a "Banner_view" event with the banner name, source and position each time an offer
     * page is selected; only onPageSelected does anything.
     */
    private final ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // The instanceof test also returns false when the pager has no adapter yet, so the
            // cast below only runs on a BannerAdapter.
            if (mOffersPager.getAdapter() instanceof BannerAdapter) {
                BannerAdapter bannerAdapter = (BannerAdapter) mOffersPager.getAdapter();
                OMBannerTile deal = bannerAdapter.getAdapterBanner(position);
                if (deal != null) {
                    Map<String, String> properties = new HashMap<>();
                    properties.put("Banner name", deal.bannerName);
                    properties.put("Source", "wallet_dashboard");
                    properties.put("Banner position", String.valueOf(position));
                    OMSessionInfo.getInstance().tagEvent("Banner_view", properties);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Always sets an arguments Bundle, empty when extras is null, so getArguments returns a Bundle
     * even when the caller passed nothing.
     */
    public static WalletDashboard newInstance(Bundle extras) {
        WalletDashboard dashboard = new WalletDashboard();
        if (extras == null) extras = new Bundle();
        dashboard.setArguments(extras);
        return dashboard;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the host window's content out of screenshots and off non-secure
        // displays while this fragment is created.
        requireActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The view, the facilitator, the scroll listener, the inset handling and the ViewModel
        // observer are set up only on the first call; later calls return the cached root.
        if (mFragRootView == null) {
            mFragRootView = (ViewGroup) inflater.inflate(R.layout.fragment_wallet_dashboard, container, false);
            mBackButton = mFragRootView.findViewById(R.id.fab);
            mShimmerContainer = mFragRootView.findViewById(R.id.shimmer_container);
            mSectionContainer = mFragRootView.findViewById(R.id.section_container);
            String source = null;
            String deeplinkData = null;
            if (getArguments() != null) {
                source = getArguments().getString("source");
                deeplinkData = getArguments().getString("deeplink_data");
            }
            // The facilitator gets this fragment as its view callback, plus the "source" and
            // "deeplink_data" arguments, which are null when absent.
            mDashboardFacilitator = new WalletDashboardFacilitator(this, getContext(), source, deeplinkData);
            NestedScrollView scrollView = mFragRootView.findViewById(R.id.scrollView);
            scrollView.setOnScrollChangeListener(mOnScrollChangeListener);
            adjustToInset();
            // Scoped to this fragment, so the tile strategies and styled strings that share this
            // ViewModel all post URL clicks to the one observer.
            mStyledStringViewModel = new ViewModelProvider(this).get(StyledStringViewModel.class);
            mStyledStringViewModel.getUrlLiveData().observe(this, mStyledStringUrlObserver);
        }
        // Registered on every call but tied to the view lifecycle owner, so the callback from an
        // earlier view is removed when that view is destroyed.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(),
                new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        handleBackPress();
                    }
                });
        return mFragRootView;
    }

    /**
     * Pushes the back button and the shimmer down by the top system inset and pads the section
     * container by the same amount.
     */
    private void adjustToInset() {
        //Back button
        RelativeLayout.LayoutParams backButtonParam = (RelativeLayout.LayoutParams) mBackButton.getLayoutParams();
        // The starting margins are captured once, so each inset dispatch adds the inset to the
        // original margin instead of stacking. Example: a margin of 16 px and an inset of 24 px
        // give 40 px on every call, not 64 and then 88.
        final int initialTopMarginBackButton = backButtonParam.topMargin;

        //Shimmer View
        RelativeLayout.LayoutParams shimmerLayoutParams = (RelativeLayout.LayoutParams) mShimmerContainer.getLayoutParams();
        final int initialTopMarginShimmerView = shimmerLayoutParams.topMargin;

        ViewCompat.setOnApplyWindowInsetsListener(mFragRootView, (v, windowInsets) -> {
            int inset = windowInsets.getSystemWindowInsetTop();
            backButtonParam.topMargin = initialTopMarginBackButton + inset;
            mBackButton.setLayoutParams(backButtonParam);
            shimmerLayoutParams.topMargin = initialTopMarginShimmerView + inset;
            mShimmerContainer.setLayoutParams(shimmerLayoutParams);
            mSectionContainer.setPadding(0, inset, 0, 0);
            // Consuming the insets stops them being passed on to child views, which would apply
            // the same offset a second time.
            return windowInsets.consumeSystemWindowInsets();
        });
        // Insets are only dispatched to attached views; this helper requests them once the root is
        // attached.
        Utils.requestApplyInsetsWhenAttached(mFragRootView);
    }


    /**
     * Pops this fragment's manager when its back stack has entries, otherwise finishes the host
     * activity.
     */
    private void handleBackPress() {
        if (getParentFragmentManager().getBackStackEntryCount() > 0) {
            getParentFragmentManager().popBackStack();
        } else
            requireActivity().finish();
    }

    @Override
    public void prepareDashboard(WalletDashboardResponse response) {
        // The facilitator can call back after the fragment is detached; building views then would
        // fail without a context.
        if (!isAdded()) return;
        mPostpaidDashboardResponse = response;
        // Cleared so onResume does not redraw transactions from an earlier load into the new
        // recent section.
        mRecentTxnResponse = null;
        // A null order is the only case treated as a failure here; an empty order gives an empty
        // page with the shimmer hidden.
        if (mPostpaidDashboardResponse.order != null) {
            mSectionContainer.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Sections are added in the order the server lists them. Unknown keys are skipped, and
            // a repeated key adds its section again, except the footer, which addFooter reuses.
            for (String key : mPostpaidDashboardResponse.order) {
                switch (key) {
                    case "header_section":
                        addHeaderSection(mPostpaidDashboardResponse.mHeaderSection, inflater);
                        break;
                    case "quick_action_section":
                        addQuickActionsSection(mPostpaidDashboardResponse.mQuickActionSection, inflater);
                        break;
                    case "tiles_section":
                        addTilesSection(mPostpaidDashboardResponse.mTiles, inflater);
                        break;
                    case "recent_section":
                        //region Header
                        View recentTransactionLayout = inflater.inflate(R.layout.pp_recent_txn_section, mSectionContainer, true);
                        TextView headerView = recentTransactionLayout.findViewById(R.id.recent_header);
                        setText(headerView, getResources().getString(R.string.recent_wallet_dashboard));
                        // Only the header is drawn here; the transaction rows are requested from
                        // the facilitator with the argument 3.
                        mDashboardFacilitator.fetchRecentTransactions(3);
                        break;
                    case "offer_section":
                        if (response.mOfferSection != null && response.mOfferSection.offers != null
                                && !response.mOfferSection.offers.isEmpty()) {
                            //region Offers
                            addOfferSection(mPostpaidDashboardResponse.mOfferSection, inflater);
                        }
                        break;
                    case "footer_text":
                        addFooter(mPostpaidDashboardResponse.footerText, inflater);
                        break;
                    default:
                        break;
                }
            }
            // The back button only gets its click listener after a successful build, so until then
            // it does not respond to clicks.
            mBackArrowImgResId = R.drawable.ic_back_black;
            mBackButton.setImageResource(mBackArrowImgResId);
            mBackButton.setBackgroundResource(R.drawable.circle_white);
            mBackButton.setOnClickListener(mClickListener);
            NestedScrollView scrollView = mFragRootView.findViewById(R.id.scrollView);
            // Scrolls back to the top because the container keeps its scroll position across
            // refreshes.
            scrollView.scrollTo(0, 0);
            Utils.fadeOutView(mShimmerContainer);
            Utils.fadeInView(scrollView);
        } else {
            showFailureSheet("","");
        }
    }


    private void addQuickActionsSection(QuickActionSection quickActionSection, LayoutInflater inflater) {
        if (quickActionSection != null) {
            ViewGroup quickActionRootView = (ViewGroup) inflater.inflate(R.layout.quick_action_section, mSectionContainer, false);
            bindQuickActionsItems(quickActionSection, quickActionRootView);
            mSectionContainer.addView(quickActionRootView);
        }
    }

    /**
     * Adds one view per tile that has a known strategy; tiles whose type has no strategy are
     * dropped quietly. An empty or null list adds nothing, not even an empty section.
     */
    private void addTilesSection(List<PaymentInstrument.InstrumentTile> tiles, LayoutInflater inflater) {
        if (tiles != null && !tiles.isEmpty()) {
            ViewGroup tileRootView = (ViewGroup) inflater.inflate(R.layout.tiles_section, mSectionContainer, false);
            for (PaymentInstrument.InstrumentTile tile :
                    tiles) {
                TileStrategy strategy = getStrategyForTile(tile);
                if (strategy != null) {
                    final View inflatedView = strategy.getInflatedView(tile, inflater, tileRootView);
                    // The strategy decides which view inside the tile fires this listener; the
                    // handler expects that view to carry a NetworkAction under
                    // R.id.key_type_object.
                    strategy.setOnActionClickListener((ViewGroup) inflatedView, tile, t -> {
                        NetworkAction action = (NetworkAction) t.getTag(R.id.key_type_object);
                        EventTagger.tagWDTileClicked(action.eventAttr);
                        // The dialog returned for the action is kept in mActionBottomSheetDialog,
                        // as in the header handlers.
                        mActionBottomSheetDialog = Utils.handleActionToBeTaken(getContext(), null, this, action, CURRENT_ACTION_KEY, MID_ACTION_REQUEST_CODE);
                    });
                    tileRootView.addView(inflatedView);
                }
            }
            mSectionContainer.addView(tileRootView);
        }
    }

    /**
     * Returns null for a null tile, an empty type, or a type not matched below. Unknown types are
     * not cached, so each such tile runs the switch again.
     */
    public TileStrategy getStrategyForTile(PaymentInstrument.InstrumentTile tile) {
        if (tile == null || TextUtils.isEmpty(tile.type)) return null;
        if (mTileStrategyMap.get(tile.type) == null) {
            TileStrategy strategy = null;
            switch (tile.type) {
                case "flat":
                    strategy = new FlatTileStrategy();
                    break;
                case "alert":
                    strategy = new AlertTileStrategy();
                    break;
                case "cta":
                    // The cta and icon_cta strategies get the shared ViewModel so that links in
                    // their styled text reach mStyledStringUrlObserver.
                    strategy = new CtaTileStrategy(mStyledStringViewModel);
                    break;
                case "elevated":
                    strategy = new ElevatedTileStrategy();
                    break;
                case "icon_cta":
                    strategy = new IconCtaTileStrategy(mStyledStringViewModel);
                    break;
                case "plain_cta":
                    strategy = new PlainCtaTileStrategy();
                    break;
                case "double_cta":
                    strategy = new DoubleCtaTileStrategy();
                    break;
            }
            // Caching means every tile of one type shares a single strategy instance, so
            // strategies must not keep state for a single tile.
            if (strategy != null) mTileStrategyMap.put(tile.type, strategy);
            return strategy;
        }
        return mTileStrategyMap.get(tile.type);
    }

    private void addOfferSection(OfferSection offersSection, LayoutInflater inflater) {
        if (offersSection != null) {
            ViewGroup offersRootView = (ViewGroup) inflater.inflate(R.layout.offers_section, mSectionContainer, false);
            bindOfferSection(offersSection, offersRootView);
            mSectionContainer.addView(offersRootView);
        }
    }

    private void bindOfferSection(OfferSection offerSection, ViewGroup offersRootView) {
        //Header
        TextView offersHeaderView = offersRootView.findViewById(R.id.header);
        setText(offersHeaderView, offerSection.sectionHeader);

        // The pager is replaced on each bind, so mOffersPager always points at the pager of the
        // latest offer section.
        BannerAdapter adapter = new BannerAdapter(getActivity(), "wallet_dashboard", offerSection.offers, null);
        mOffersPager = offersRootView.findViewById(R.id.wallet_showcase);
        mOffersPager.setPageMargin((int) getResources().getDimension(R.dimen.recents_layout_margin));
        mOffersPager.setAdapter(adapter);
        // Removing before adding keeps one registration of the listener on this pager, even if the
        // same pager is bound again.
        mOffersPager.removeOnPageChangeListener(mOnPageChangeListener);
        mOffersPager.addOnPageChangeListener(mOnPageChangeListener);
        // Called by hand so the first banner is tagged as viewed without waiting for a swipe.
        mOnPageChangeListener.onPageSelected(0);
    }

    private void addHeaderSection(HeaderSection headerSection, LayoutInflater inflater) {
        if (headerSection != null) {
            ViewGroup offersRootView = (ViewGroup) inflater.inflate(R.layout.header_section_wallet_dashboard, mSectionContainer, false);
            bindHeaderSection(headerSection, offersRootView);
            mSectionContainer.addView(offersRootView);
        }
    }

    /**
     * The header text is always set. The balance block fills only when the balance tile and its
     * CTA button are both present. After that, the card block or the upsell block is shown, and
     * the card wins when both exist.
     */
    private void bindHeaderSection(HeaderSection headerSection, ViewGroup headerLayout) {
        //Header
        TextView headerView = headerLayout.findViewById(R.id.header);
        setText(headerView, headerSection.sectionHeader);

        if (headerSection.balanceTile != null && headerSection.balanceTile.ctaButton != null) {
            //Balance
            TextView boldTextView = headerLayout.findViewById(R.id.bold_text);
            setText(boldTextView, headerSection.balanceTile.header);

            //Description
            TextView descriptionTextView = headerLayout.findViewById(R.id.description_text);
            // An empty description hides its view, so the balance block then shows only the amount
            // and the button.
            if (TextUtils.isEmpty(headerSection.balanceTile.text)) {
                descriptionTextView.setVisibility(View.GONE);
            } else {
                Utils.setStyledString(descriptionTextView, headerSection.balanceTile.text, mStyledStringViewModel);
            }

            //Button
            setText(headerLayout.findViewById(R.id.btn), headerSection.balanceTile.ctaButton.text);
            // Tags the click, then runs the CTA action and keeps the returned dialog in
            // mActionBottomSheetDialog.
            headerLayout.findViewById(R.id.btn).setOnClickListener(v -> {
                EventTagger.tagWDTileClicked(headerSection.balanceTile.ctaButton.eventAttr);
                mActionBottomSheetDialog = Utils.handleActionToBeTaken(getContext(), null, this, headerSection.balanceTile.ctaButton, CURRENT_ACTION_KEY, MID_ACTION_REQUEST_CODE);
            });
        }
        // card_container is only made visible here, so getSharedView finds a visible card icon
        // only when card info was present.
        if (headerSection.mCardInfo != null) {
            View card = headerLayout.findViewById(R.id.card_container);
            card.setVisibility(View.VISIBLE);
            setText(card.findViewById(R.id.bold_card_text), headerSection.mCardInfo.header);
            setText(card.findViewById(R.id.card_text), headerSection.mCardInfo.text);
            setImage(card.findViewById(R.id.card_icon), headerSection.mCardInfo.imageUrl);
            final TextView toggleText = card.findViewById(R.id.toggle_text);
            // The card's button and toggle text each run their own action; the whole card runs the
            // card's action and tags it.
            if (headerSection.mCardInfo.mButton != null) {
                setText(card.findViewById(R.id.button_txt), headerSection.mCardInfo.mButton.text);
                card.findViewById(R.id.button_txt).setOnClickListener(v -> mActionBottomSheetDialog = Utils.handleActionToBeTaken(getContext(), null, this, headerSection.mCardInfo.mButton, CURRENT_ACTION_KEY, MID_ACTION_REQUEST_CODE));
            } else {
                card.findViewById(R.id.button_txt).setVisibility(View.GONE);
            }
            final SwitchCompat toggleSwitch = card.findViewById(R.id.toggle_switch);
            if (headerSection.mCardInfo.toggle != null) {
                setText(toggleText, headerSection.mCardInfo.toggle.text);
                // The switch only reflects the server's "selected" flag; tapping the toggle text
                // runs the toggle's action, and no change listener is set on the switch.
                toggleSwitch.setChecked(headerSection.mCardInfo.toggle.selected);
                toggleText.setOnClickListener(v -> mActionBottomSheetDialog = Utils.handleActionToBeTaken(getContext(), null, this, headerSection.mCardInfo.toggle, CURRENT_ACTION_KEY, MID_ACTION_REQUEST_CODE));
            } else {
                toggleSwitch.setVisibility(View.GONE);
                toggleText.setVisibility(View.GONE);
            }
            card.findViewById(R.id.card).setOnClickListener(v -> {
                EventTagger.tagWDTileClicked(headerSection.mCardInfo.action.eventAttr);
                mActionBottomSheetDialog = Utils.handleActionToBeTaken(getContext(), null, this, headerSection.mCardInfo.action, CURRENT_ACTION_KEY, MID_ACTION_REQUEST_CODE);
            });
        } else if (headerSection.mOMUpsellTile != null) {
            View upsell = headerLayout.findViewById(R.id.upsell_container);
            upsell.setVisibility(View.VISIBLE);
            setText(upsell.findViewById(R.id.textView1), headerSection.mOMUpsellTile.header);
            setText(upsell.findViewById(R.id.textView2), headerSection.mOMUpsellTile.text);
            setText(upsell.findViewById(R.id.textView3), headerSection.mOMUpsellTile.footer);
            setImage(upsell.findViewById(R.id.icon), headerSection.mOMUpsellTile.imageUrl);
            // The last argument is a fixed colour given to the helper along with the tile's card
            // colour.
            Utils.setFillBackgroundColor(upsell, headerSection.mOMUpsellTile.cardColor, Color.parseColor("#394e5a"));
            upsell.setOnClickListener(view -> {
                EventTagger.tagWDTileClicked(headerSection.mOMUpsellTile.action.eventAttr);
                mActionBottomSheetDialog = Utils.handleActionToBeTaken(getContext(), null, this, headerSection.mOMUpsellTile.action, CURRENT_ACTION_KEY, MID_ACTION_REQUEST_CODE);
            });
        }
    }

    /**
     * Rebuilds the quick-action list: clears the container, then inflates one row per sub-section
     * with text, icon and click action.
     */
    private void bindQuickActionsItems(QuickActionSection helpSection, ViewGroup helpRootView) {
        ViewGroup linearLayout = helpRootView.findViewById(R.id.sub_container);
        linearLayout.removeAllViews();

        helpRootView.setVisibility(View.VISIBLE);
        TextView headerView = helpRootView.findViewById(R.id.header);
        setText(headerView, helpSection.sectionHeader);

        if (helpSection.helpSubSections != null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            ViewGroup subView = null;
            for (TextLinkView subSection : helpSection.helpSubSections) {
                // With attachToRoot set to true, inflate returns the parent, so the new row is
                // taken as the parent's last child.
                inflater.inflate(R.layout.quick_action_item, linearLayout, true);
                subView = (ViewGroup) linearLayout.getChildAt(linearLayout.getChildCount() - 1);

                TextView textView = subView.findViewById(R.id.bold_text);
                setText(textView, subSection.text);

                ImageView imageView = subView.findViewById(R.id.icon);
                setImage(imageView, subSection.icon);
                // The action is stored on the row and read back in the click handler.
                subView.setTag(R.id.key_type_object, subSection.action);
                subView.setOnClickListener(v -> {
                    NetworkAction action = (NetworkAction) v.getTag(R.id.key_type_object);
                    EventTagger.tagHelpItemClicked(subSection.text, "wallet_dashboard");
                    // Unlike the tile and header handlers, the dialog returned here is not stored.
                    Utils.handleActionToBeTaken(getContext(), null, WalletDashboard.this, action, CURRENT_ACTION_KEY, MID_ACTION_REQUEST_CODE);
                });
            }
            // Removes the separator from the last row only, so the list does not end with a
            // divider; subView stays null when the list is empty.
            if (subView != null) {
                subView.removeView(subView.findViewById(R.id.separator));
            }
        }
    }

    /**
     * Reuses the footer view when it already exists, so a repeated footer key never adds a second
     * one. Empty text hides an existing footer and adds nothing when there is none.
     */
    private void addFooter(String footerText, LayoutInflater inflater) {
        TextView footerTextView = mSectionContainer.findViewById(R.id.footer_text_view);
        if (!TextUtils.isEmpty(footerText)) {
            if (footerTextView == null) {
                footerTextView = (TextView) inflater.inflate(R.layout.footer_text, mSectionContainer, false);
                mSectionContainer.addView(footerTextView);
            } else footerTextView.setVisibility(View.VISIBLE);
            Utils.setStyledString(footerTextView, footerText);
        } else if (footerTextView != null) {
            footerTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds one dialog per fragment and reuses it for later failure sheets; the flag decides
     * whether touching outside the sheet cancels it.
     */
    private void instantiateBottomSheetIfNeeded(boolean withCancelButton) {
        if (mBottomSheetDialog == null)
            mBottomSheetDialog = new BottomSheetDialog(requireContext(), R.style.OMBottomSheetDialog);
        mBottomSheetDialog.setCanceledOnTouchOutside(withCancelButton);
    }

    /**
     * Only dismisses when the sheet is showing; a null or hidden dialog is left alone.
     */
    private void dismissBottomSheet() {
        if (mBottomSheetDialog != null && mBottomSheetDialog.isShowing()) {
            mBottomSheetDialog.dismiss();
        }
    }

    @Override
    public void showRecentTransactions(RecentTxnResponse response) {
        // Stored before the isAdded check so onResume can draw it later if the response came in
        // while the fragment was detached.
        mRecentTxnResponse = response;
        View recentTxnView = mSectionContainer.findViewById(R.id.recent_txn_section);
        if (!isAdded()) return;
        // A successful response with no transactions hides the rows area and keeps only the header
        // and the "view all" link.
        if (response != null && "success".equalsIgnoreCase(response.status)
                && (response.transactions == null || response.transactions.length == 0)) {
            recentTxnView.findViewById(R.id.txn_content).setVisibility(View.GONE);
            recentTxnView.findViewById(R.id.view_all_txn).setOnClickListener(mClickListener);
            recentTxnView.setVisibility(View.VISIBLE);
        } else {
            // Any other case (failure, null response, or rows present) hides the shimmer; rows are
            // only drawn when the transaction array is non-null.
            recentTxnView.setVisibility(View.VISIBLE);
            Utils.fadeOutView(recentTxnView.findViewById(R.id.txn_shimmer_container));
            recentTxnView.findViewById(R.id.view_all_txn).setOnClickListener(mClickListener);
            if (response != null && response.transactions != null) {
                final LayoutInflater inflater = LayoutInflater.from(getContext());
                final ViewGroup transactionsLayout = recentTxnView.findViewById(R.id.txn_container);
                // Cleared first so a redraw from onResume does not add the rows twice.
                transactionsLayout.removeAllViews();
                for (OMTransaction oMTransaction : response.transactions) {
                    View view1 = inflater.inflate(R.layout.pp_recent_txn_item, transactionsLayout, false);
                    // mClickListener reads this tag to open the transaction's detail screen.
                    view1.setTag(oMTransaction);
                    AppCompatTextView amount = view1.findViewById(R.id.amount);
                    AppCompatTextView description = view1.findViewById(R.id.description_text);
                    AppCompatTextView time = view1.findViewById(R.id.txn_time);
                    AppCompatTextView split = view1.findViewById(R.id.txn_split);
                    final ImageView icon = view1.findViewById(R.id.icon);
                    Utils.setTransactionViews(getContext(), icon, description, amount, time, split, oMTransaction);
                    view1.setOnClickListener(mClickListener);
                    transactionsLayout.addView(view1);
                }
                Utils.fadeInView(transactionsLayout);
            }
        }
    }

    @Override
    public void showFailureSheet(String title, String message) {
        if (!isAdded()) return;
        instantiateBottomSheetIfNeeded(true);
        // Nothing is shown once the refresh count reaches 3. Example: at a count of 2 the retry
        // sheet appears, and at 3 no sheet is shown.
        if (OlaClient.getRefreshCount() < 3) {
            // Set before the sheet appears, so closing it any way other than retry backs out of
            // the screen.
            mDieOnDismiss = true;
            View sheet = CommonUtils.getFailureSheetView(getContext(), null, message, getString(R.string.ola_retry));
            if (sheet != null) {
                CommonUtils.presentBottomSheet(mBottomSheetDialog, sheet, sheet.findViewById(R.id.cta_btn_green), view -> {
                    // Cleared before refetching so the dismiss handler that follows does not also
                    // press back.
                    mDieOnDismiss = false;
                    EventTagger.tagWDLoadErrorRetryClicked();
                    // Retrying reloads all sections, which calls prepareDashboard again on
                    // success.
                    mDashboardFacilitator.fetchDashboardSections();
                }, dialog -> {
                    if (mDieOnDismiss && getActivity() != null)
                        getActivity().getOnBackPressedDispatcher().onBackPressed();
                });
            }
        }
    }

    /**
     * A transaction with an action URL opens it in the KYC web view; one without opens the native
     * detail screen. A null transaction does nothing.
     */
    private void showTransactionDetail(OMTransaction tag) {
        if (tag != null) {
            if (!TextUtils.isEmpty(tag.action)) {
                EventTagger.tagrecentTxnClickOnPpDashboard_page();
                Utils.startKYCWebViewActivity(requireActivity(), this, tag.action,
                        new HashMap<String, String>() {{
                            put("source", "Wallet_dashboard");
                        }}, -1);
            } else {
                OMTransactionDetailActivity.start(getContext(), tag);
            }
        }
    }

    /**
     * Reloads every section; prepareDashboard then rebuilds the container from scratch.
     */
    public void refresh() {
        mDashboardFacilitator.fetchDashboardSections();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Show already fetched transactions if the list is still showing its shimmer
        if (mRecentTxnResponse != null && mFragRootView != null && mFragRootView.findViewById(R.id.txn_shimmer_container).getVisibility() == View.VISIBLE)
            showRecentTransactions(mRecentTxnResponse);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    //region Utils
    private void setText(TextView textView, String text) {
        if (textView != null) {
            if (TextUtils.isEmpty(text)) {
                textView.setVisibility(View.GONE);
            } else {
                textView.setText(Utils.getStyledString(textView.getContext(), text));
            }
        }
    }

    /**
     * An empty URL leaves the image from the layout. Otherwise Glide loads the formatted URL with
     * a placeholder shown while it loads.
     */
    private void setImage(ImageView imageView, String imageUrl) {
        if (imageView != null && !TextUtils.isEmpty(imageUrl)) {
            Glide.with(imageView).load(Utils.formatIconUrl(getContext(), imageUrl)).apply(
                    RequestOptions.placeholderOf(R.drawable.ic_insurance_place_holder_small)).into(imageView);
        }
    }

    @Override
    public void onApiSuccess(StatusResponse response) {
        //Only refresh if in view.
        if (isVisible()) {
            super.onApiSuccess(response);
            refresh();
        }
    }

    @Override
    public void onPostAuth() {
        // Posted to the root view so the check and the refresh run on a later pass of the main
        // thread, once the auth flow has returned; visibility is checked at that moment.
        mFragRootView.post(() -> {
            if (isVisible())
                refresh();
        });
    }

    /**
     * Returns the card icon for use as a shared view only while it is visible, otherwise null.
     */
    public View getSharedView() {
        View iconView = mFragRootView.findViewById(R.id.card_icon);
        return (iconView != null && iconView.getVisibility() == View.VISIBLE) ? iconView : null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses the failure sheet with the view, so the dialog does not stay on screen after
        // the view is gone.
        dismissBottomSheet();
    }
}
