/*
 * Shows the result screen after a payment: a card list built from the status passed in the
 * arguments, an optional credit cross-sell tile with a horizontal benefits list, and an optional
 * countdown that closes the screen. onCreateView reads the arguments and sets up both adapters. It
 * also asks for recent transactions when the status is success or completed. onSuccess and
 * onFailure sort responses by their which code: 130 or 131 carry transactions and 761 carries
 * upsell cards. When onPostAuth runs, it either starts the auto-close countdown, requests context
 * cards once, or just hides the shimmer. The instance is retained and its root view cached, so all
 * fields outlive configuration changes.
 */
package com.lorvinor.olamoneyrest.core.fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.activities.OMPostpaidActivity;
import com.lorvinor.olamoneyrest.core.activities.OMTransactionDetailActivity;
import com.lorvinor.olamoneyrest.core.adapters.CreditPaymentBenefitsAdapter;
import com.lorvinor.olamoneyrest.core.adapters.OMCardAdapter;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.core.events.CancelOnStatusDashboardEvent;
import com.lorvinor.olamoneyrest.core.events.RetryOnStatusDashboardEvent;
import com.lorvinor.olamoneyrest.core.facilitators.CreditInterface;
import com.lorvinor.olamoneyrest.models.NetworkAction;
import com.lorvinor.olamoneyrest.models.OMCard;
import com.lorvinor.olamoneyrest.models.OMTransaction;
import com.lorvinor.olamoneyrest.models.PaymentStatusFooter;
import com.lorvinor.olamoneyrest.models.responses.CreditBenefits;
import com.lorvinor.olamoneyrest.models.responses.CrossSellProduct;
import com.lorvinor.olamoneyrest.models.responses.JuspayStatusResponse;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.PostPaymentUpsellResponse;
import com.lorvinor.olamoneyrest.models.responses.RecentTxnResponse;
import com.lorvinor.olamoneyrest.utils.EventTagger;
import com.lorvinor.olamoneyrest.utils.Utils;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Acts as the network callback, the benefits-item listener and the postpaid tile listener, so
 * responses and clicks from several sources all land on this one instance.
 */
public class PaymentStatusFragment extends BaseOMFragment implements OlaMoneyCallback, CreditInterface, OMPostpaidActivity.TILE {
    public static final String TAG = PaymentStatusFragment.class.getSimpleName();
    /**
     * The cross-sell tile container; dismisstile hides it together with mll, the layout that
     * showCredit paints with a gradient.
     */
    private View mtile;
    private View  mll;
    private OMCardAdapter mOMCardAdapter;
    /**
     * Read from the arguments; when true, onPostAuth starts the countdown instead of loading
     * cards.
     */
    private boolean mShouldAutoClose;
    /**
     * Cleared once the context-card request is sent, so a later onPostAuth does not request the
     * cards again.
     */
    private boolean mLoadCards;
    private String mPaymentContext;
    private static final String CURRENT_ACTION_KEY = "action_key1";

    private RecyclerView mrecylerview;
    private CreditPaymentBenefitsAdapter madapter;
    private CrossSellProduct mcrosssellproduct;
    private ArrayList<CrossSellProduct.Tile> tilelist;
    /**
     * mbenfeits holds only the benefits of the tile being copied inside getBenefits; list keeps
     * the flattened copies that onItem looks up by adapter position.
     */
    private ArrayList<CreditBenefits> mbenfeits;
    private ArrayList<CreditBenefits> list;
    private Button mokbutton;
    private TextView mtext,mtitletext;
    private ImageView mimage;

    private AppCompatImageView mBackButton;
    /**
     * Cached so the top scroll band can skip setting the same elevation again on every scroll
     * event.
     */
    private float mBackBtnElevation;
    private static final String CONTEXT = "context";
    private static final String TYPE = "type";
    private static final String STATUS_DATA = "status_data";
    private static final String CLOSE_AUTOMATICALLY = "close_automatically";
    private static final String LOAD_CARDS = "load_cards";
    private View rootView;
    /**
     * Passed for card clicks; view clicks and the transaction web view pass -1 instead.
     */
    private static final int MID_ACTION_REQUEST_CODE = 1011;
    private OlaClient mOlaClient;
    /**
     * Most recent transaction from the transactions response; it stays null until that arrives,
     * and detail_text clicks do nothing until then.
     */
    private OMTransaction mLastTxn;

    private CountDownTimer mCountDownTimer;
    /**
     * Countdown length in milliseconds, counted in one-second ticks.
     */
    private static final int AUTO_CLOSE_TIME = 3000;
    private TextView mTimerText;

    /**
     * Routes adapter events: card clicks become NetworkActions, and view clicks either run their
     * attached action or are dispatched by view id.
     */
    private OMCardAdapter.CardAdapterCallback mOMCardAdapterCallback = new OMCardAdapter.CardAdapterCallback() {
        @Override
        public void onItemClicked(int position, OMCard clickedItem) {

            EventTagger.tagCardClicked(position, mPaymentContext, clickedItem.bannerName);

            // Copies the card's action fields into a NetworkAction, the form
            // Utils.handleActionToBeTaken takes.
            NetworkAction action = new NetworkAction();
            action.action = clickedItem.action;
            action.actionType = clickedItem.actionType;
            action.actionAttr = clickedItem.attr;
            Utils.handleActionToBeTaken(getContext(), null, PaymentStatusFragment.this, action, CURRENT_ACTION_KEY, MID_ACTION_REQUEST_CODE);
        }

        @Override
        public void onItemVisible(int position, OMCard clickedItem) {
            // A null item is tagged as "Unknown" so visibility tracking still records the
            // position.
            EventTagger.tagCardShown(position, mPaymentContext, clickedItem == null ? "Unknown" : clickedItem.bannerName);
        }

        @Override
        public void onViewClicked(View view, NetworkAction action) {
            // An attached action takes precedence, so the id checks below run only for views
            // without one.
            if (action != null)
                Utils.handleActionToBeTaken(requireContext(), requireActivity(), PaymentStatusFragment.this, action, CURRENT_ACTION_KEY, -1);
            else {
                // Green and grey buttons post retry and cancel events on the default EventBus;
                // whichever subscribers are registered decide what happens next.
                if (view.getId() == R.id.cta_btn_green) {
                    EventBus.getDefault().post(new RetryOnStatusDashboardEvent());
                } else if(view.getId() == R.id.cta_btn_grey) {
                    EventBus.getDefault().post(new CancelOnStatusDashboardEvent());
                } else if(view.getId() == R.id.detail_text) {
                    if (mLastTxn != null) {
                        // A transaction with a non-empty action opens that action in a web view
                        // with a source entry; without one, the native detail screen is opened
                        // instead.
                        if (!TextUtils.isEmpty(mLastTxn.action)) {
                            EventTagger.tagrecentTxnClickOnPpDashboard_page();
                            Utils.startKYCWebViewActivity(requireActivity(), PaymentStatusFragment.this, mLastTxn.action, new HashMap<String, String>() {{
                                put("source", "Payment_success");
                            }}, -1);
                        } else {
                            OMTransactionDetailActivity.start(requireContext(), mLastTxn);
                        }
                    }
                }
            }
        }
    };

    /**
     * Packs every setting into the arguments Bundle under the key constants, which onCreateView
     * reads back.
     */
    public static PaymentStatusFragment newInstance(JuspayStatusResponse statusData, boolean closeAutomatically, boolean loadCards, String context, String type) {
        PaymentStatusFragment paymentStatusFragment = new PaymentStatusFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(STATUS_DATA, statusData);
        bundle.putBoolean(CLOSE_AUTOMATICALLY, closeAutomatically);
        bundle.putBoolean(LOAD_CARDS, loadCards);
        bundle.putString(CONTEXT, context);
        bundle.putString(TYPE, type);
        paymentStatusFragment.setArguments(bundle);
        return paymentStatusFragment;
    }
    /**
     * Raises the back button's elevation in steps as the card list scrolls. The thresholds are
     * checked from largest to smallest, so the first band that matches wins.
     */
    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            float offset = recyclerView.computeVerticalScrollOffset();
            if (offset > getResources().getDimension(R.dimen.ola_medium_margin)) {
                // Only the top band checks for a change; the lower bands set the elevation on
                // every scroll event.
                if (mBackBtnElevation != getResources().getDimension(R.dimen.margin_8)) {
                    mBackBtnElevation = getResources().getDimension(R.dimen.margin_8);
                    ViewCompat.setElevation(mBackButton, mBackBtnElevation);
                }
            } else if (offset > getResources().getDimension(R.dimen.recents_layout_margin)) {
                mBackBtnElevation = getResources().getDimension(R.dimen.six);
                ViewCompat.setElevation(mBackButton, mBackBtnElevation);

            } else if (offset > getResources().getDimension(R.dimen.margin_8)) {
                mBackBtnElevation = getResources().getDimension(R.dimen.ola_minuscule_margin);
                ViewCompat.setElevation(mBackButton, mBackBtnElevation);

            } else {
                mBackBtnElevation = 0;
                ViewCompat.setElevation(mBackButton, mBackBtnElevation);
                // The white circle background is set only once scrolling is back near the top.
                mBackButton.setBackgroundResource(R.drawable.circle_white);
            }
        }
    };
    private View mShimmerLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes, which is what lets onCreateView reuse
        // rootView.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Returning the cached view skips everything below, so adapters, listeners and the
        // transaction request are not set up twice.
        if (rootView != null) {
            return rootView;
        }
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_payment_status, container, false);
        mBackButton = rootView.findViewById(R.id.fab);
        mShimmerLayout = rootView.findViewById(R.id.shimmer_container);
        RecyclerView recyclerView = rootView.findViewById(R.id.recycler_view);
        mTimerText = rootView.findViewById(R.id.timer_text);




        mrecylerview = rootView.findViewById(R.id.credit_benefits_rl);
        mtile = rootView.findViewById(R.id.credit_tile);
        mll = rootView.findViewById(R.id.main_llayout);
        mrecylerview.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mokbutton = rootView.findViewById(R.id.Secure_b);
        mtext = rootView.findViewById(R.id.footertext_tv);
        mtitletext = rootView.findViewById(R.id.title_tv);
        mimage = rootView.findViewById(R.id.tile_iv);
        // Inside the postpaid host, a true getType starts the countdown right away. This needs
        // mShimmerLayout and mTimerText, so it must stay after those lookups. A false getType with
        // tile data shows the credit tile instead.
        if((requireActivity() instanceof OMPostpaidActivity)) {
            if (((OMPostpaidActivity) requireActivity()).getType()) {
               closeWithAffinity();

            }
            if (!((OMPostpaidActivity) requireActivity()).getType()) {
                if (((OMPostpaidActivity) requireActivity()).getCreditResponseData() != null) {
                    if (((OMPostpaidActivity) requireActivity()).getCreditResponseData().tileList != null) {
                        mtile.setVisibility(View.VISIBLE);
                        // getBenefits also fills list, which must match this adapter's order so
                        // that onItem positions resolve to the right benefit.
                        madapter = new CreditPaymentBenefitsAdapter(getContext(), (ArrayList<CreditBenefits>) getBenefits(((OMPostpaidActivity) requireActivity()).getCreditResponseData()), this);
                        showCredit(((OMPostpaidActivity) requireActivity()).getCreditResponseData());
                    }
                }
            }
        }
        // madapter is null when the host is not the postpaid activity or has no tile data, and the
        // benefits list then stays empty.
        mrecylerview.setAdapter(madapter);



        JuspayStatusResponse statusData = null;
        String type = null;
        if (getArguments() != null) {
            Bundle args = getArguments();
            statusData = args.getParcelable(STATUS_DATA);
            if (statusData!=null) {
                // Replaces any incoming messages with the current time, so the card shows when
                // this screen was built.
                statusData.messages = new String[]{getFormattedDateString()};
            }
            mShouldAutoClose = args.getBoolean(CLOSE_AUTOMATICALLY);
            mLoadCards = args.getBoolean(LOAD_CARDS);
            mPaymentContext = args.getString(CONTEXT);
            type = args.getString(TYPE);

        }

        ArrayList<OMCard> omCards = new ArrayList<>();
        // Starts with no cards; onSuccess adds cards and the footer when the upsell response
        // arrives.
        mOMCardAdapter = new OMCardAdapter(statusData, omCards, null, getContext(), mOMCardAdapterCallback);

        mBackButton.setOnClickListener(view -> getParentFragmentManager().popBackStack());

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addOnScrollListener(mOnScrollListener);
        recyclerView.setAdapter(mOMCardAdapter);
        // Each card gets a margin_16 gap below it.
        recyclerView.addItemDecoration(new MarginItemDecoration());


        mOlaClient = OlaClient.getInstance(requireContext());
        // Status matching ignores case; other statuses never fetch transactions, so mLastTxn stays
        // null and the detail button is not shown.
        if (statusData != null && ("success".equalsIgnoreCase(statusData.status) || "completed".equalsIgnoreCase(statusData.status)))
            mOlaClient.getTransactions(type, 1, System.currentTimeMillis(), 0, this, "all", false);
        // Tagged true only when the screen neither auto-closes nor skips card loading.
        EventTagger.tagPaymentStatusPageLaunch(!mShouldAutoClose && mLoadCards);
        EventTagger.tagCREDITProtectEvetns("cross_sell_banner_shown", getContext());
        return rootView;
    }

    private String getFormattedDateString() {
        // Formats a 12-hour time with AM/PM, the short weekday, day, short month and four-digit
        // year. Locale.ENGLISH keeps the names English whatever the device locale.
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a, EEE, dd MMM yyyy", Locale.ENGLISH);
        Date dt = new Date();
        return sdf.format(dt);
    }



    /**
     * Walks every tile but writes to the same views each time, so the last tile's values are what
     * remain shown. Color.parseColor throws IllegalArgumentException on any colour string it
     * cannot parse.
     */
    public void showCredit(CrossSellProduct creditTransferResponse) {
        if (creditTransferResponse != null) {
            mcrosssellproduct = creditTransferResponse;
            if (mcrosssellproduct.tileList != null) {
                tilelist = mcrosssellproduct.tileList;
                //Set UI elements according to the tilelist data
                for (int i = 0; i < tilelist.size(); i++) {
                    mokbutton.setText(tilelist.get(i).optInButtonTitle);
                    mokbutton.setTextColor(Color.parseColor(tilelist.get(i).optInButtonTitleColor));
                    mokbutton.setBackgroundColor(Color.parseColor(tilelist.get(i).optInButtonBgColor));

                    mtext.setText(tilelist.get(i).footerText);

                    //BgColor is a Gradient which needs to be prepared from bgColor from tilelist
                    String bgColor = tilelist.get(i).bgColor;
                    // bgColor must hold two seven-character hex colours with one separator between
                    // them. For a 15-character value, characters 0–6 give the start colour and
                    // characters 8–14 the end colour; index 7 is skipped.
                    int startColor = Color.parseColor(bgColor.substring(0, 7));
                    int endColor = Color.parseColor(bgColor.substring(8));
                    GradientDrawable shape = new GradientDrawable(
                            GradientDrawable.Orientation.TOP_BOTTOM, new int[] { startColor, endColor });
                    // GradientDrawable radii are in pixels, so this corner does not scale with
                    // screen density.
                    shape.setCornerRadius(12);
                    mll.setBackgroundDrawable(shape);

                    //fetching image URL from tilelist and setting them on the iamgeView
                    Context context = getContext();
                    Glide.with(context).load(tilelist.get(i).image).into(mimage);

                    mtitletext.setText(tilelist.get(i).title);
                    mtitletext.setTextColor(Color.parseColor(tilelist.get(i).titleColor));

                    //OnclickListner to the optInButton
                    if (tilelist.get(i).optInButtonAction != null) {

                        // Copies the loop index into an effectively final local so the listener
                        // can capture it.
                        int finalI = i;
                        mokbutton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (view.getId() == R.id.Secure_b) {
                                    EventTagger.tagCREDITProtectEvetns("cross_sell_banner_positive_cta_clicked", getContext());
                                    // Passes the parent fragment as the host, whereas onItem
                                    // passes this fragment.
                                    Utils.handleCreditUrl(getContext(), getActivity(), getParentFragment(), tilelist.get(finalI).optInButtonAction,-1);
                                }
                            }
                        });
                    }
                }

            }
        }
    }

    /**
     * Flattens the benefits of all tiles, in tile order, into a new list of copies holding only
     * title, titleColor, icon and action. For example, tiles with 2 and 3 benefits give 5 entries,
     * with positions 3–5 coming from the second tile. Null data or a null tile list gives an empty
     * list. The result is returned as Object, and the caller casts it back to ArrayList.
     */
    private Object getBenefits(CrossSellProduct creditResponseData) {
        list = new ArrayList<>();
        if (creditResponseData != null) {
            if (creditResponseData.tileList != null) {
                for (int i = 0; i < creditResponseData.tileList.size(); i++) {
                    mbenfeits = creditResponseData.tileList.get(i).benefits;
                    for (int j = 0; j < mbenfeits.size(); j++) {
                        CreditBenefits cp = new CreditBenefits();
                        cp.title = mbenfeits.get(j).title;
                        cp.titleColor = mbenfeits.get(j).titleColor;
                        cp.icon = mbenfeits.get(j).icon;
                        cp.action = mbenfeits.get(j).action;
                        list.add(cp);
                    }
            }
            }
        }
        return list;
    }

    /**
     * Inner class so it can read the fragment's resources for the margin.
     */
    class MarginItemDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {

            outRect.bottom = (int) getResources().getDimension(R.dimen.margin_16);
        }
    }

    /**
     * Benefits without an action are ignored.
     */
    @Override
    public void onItem(int position) {
        // position indexes list, the flattened adapter list built by getBenefits.
        if (list != null)
            if (list.get(position).action != null) {
                Utils.handleCreditUrl(getContext(), null, this, list.get(position).action,-1);
            }
    }

    @Override
    public void dismisstile() {

        // The isAdded check lets the host call this while the fragment is detached without
        // touching views.
        if (isAdded()){
            if (mtile != null) {
                mtile.setVisibility(View.GONE);
                mll.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onPostAuth() {
        // The three branches are exclusive: auto-close wins over card loading, and the shimmer is
        // hidden directly only when neither applies.
        if (mShouldAutoClose) {
            closeWithAffinity();
        } else if (mLoadCards) {
            // The flag is cleared before the request goes out. The upsell reply, matched by which
            // 761 in onSuccess and onFailure, hides the shimmer.
            mLoadCards = false;
            mOlaClient.getContextCard(mPaymentContext, this);
        } else {
            mShimmerLayout.post(() -> mShimmerLayout.setVisibility(View.GONE));
        }
    }

    /**
     * Adding one rounds partial seconds up: 3000 ms left shows 4, and 2999 ms shows 3.
     */
    private void setTimerText(long millisUntilFinished) {
        if (getContext() != null)
            mTimerText.setText(requireContext().getString(R.string.timer_to_close, (millisUntilFinished / 1000) + 1));
    }

    /**
     * Hides the shimmer and shows the timer text, then counts down AUTO_CLOSE_TIME and presses
     * back on the activity. The timer is kept in a field so onDestroyView can cancel it.
     */
    public void closeWithAffinity() {
        mShimmerLayout.post(() -> mShimmerLayout.setVisibility(View.GONE));
        mTimerText.setVisibility(View.VISIBLE);
        setTimerText(AUTO_CLOSE_TIME);
        mCountDownTimer = new CountDownTimer(AUTO_CLOSE_TIME, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                setTimerText(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                // Cleared so that onDestroyView does not cancel a timer that has already finished.
                mCountDownTimer = null;
                if (getActivity() != null)
                    getActivity().onBackPressed();
            }
        };
        mCountDownTimer.start();
    }

    @Override
    public void onSuccess(OlaResponse response) {
        // Responses can arrive after the fragment is detached, so they are dropped before any view
        // or resource is touched.
        if (!isAdded()) return;
        if (response.which == 130 || response.which == 131) {
            if (response.data instanceof RecentTxnResponse) {
                RecentTxnResponse txnResponse = (RecentTxnResponse) response.data;
                if (txnResponse.transactions != null && txnResponse.transactions.length > 0) {
                    // The first entry is taken as the latest transaction, and only a non-empty
                    // array enables the detail button.
                    mLastTxn = txnResponse.transactions[0];
                    mOMCardAdapter.showDetailButton(true);
                }
            }
        } else if (response.which == 761 && response.data instanceof  PostPaymentUpsellResponse) {
            EventTagger.tagPaymentStatusPageCardsLoaded(true);
            PostPaymentUpsellResponse upsell = (PostPaymentUpsellResponse) response.data;
            // Cards are added only when the primary section has at least one banner; the footer
            // below is added either way.
            if (upsell.primarySection != null && upsell.primarySection.banners != null && upsell.primarySection.banners.size() > 0)
                mOMCardAdapter.addCards(upsell.primarySection.header, upsell.primarySection.banners);
            StringBuilder footer = new StringBuilder();
            // Joins the footer lines with newlines and no trailing one: ["a","b","c"] becomes
            // "a\nb\nc".
            for (int i = 0; i < upsell.aboutFooter.length; i++) {
                footer.append(upsell.aboutFooter[i]);
                if (i < upsell.aboutFooter.length - 1)
                    footer.append("\n");
            }
            mOMCardAdapter.addFooter(new PaymentStatusFooter(upsell.quickActionSection, footer.toString()));
            mShimmerLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFailure(OlaResponse response) {
        if (!isAdded()) return;
        // Only a failed card load is handled; a failed transaction fetch leaves mLastTxn null and
        // the detail button hidden.
        if (response.which == 761) {
            EventTagger.tagPaymentStatusPageCardsLoaded(false);
            mShimmerLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        // Cancelling stops onFinish from calling onBackPressed after the view is gone.
        if (mCountDownTimer != null)
            mCountDownTimer.cancel();
        super.onDestroyView();
    }
}
