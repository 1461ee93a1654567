/*
 * Lists offers of one coupon type, ALL or NEAR, and pages more in from the server as the user
 * scrolls. onActivityCreated shows offers already stored through OfferUtils or, when there are
 * none, starts at page zero. fetchOffers requests PAGE_SIZE coupons at a time, and mOfferCallback
 * appends each page to OfferListAdapter and saves it to SessionInfo. showList derives the next
 * page number and whether the last page has come from the adapter's count, and it clears
 * isListLoading so the scroll listener may request again. A footer view stays at the bottom while
 * more pages may follow, and tapping an item opens its details in OfferActivity.
 */
package com.lorvinor.olamoney.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.ViewStubCompat;

import com.lorvinor.olamoney.R;
import com.lorvinor.olamoney.SessionInfo;
import com.lorvinor.olamoney.activities.OfferActivity;
import com.lorvinor.olamoney.adapter.OfferListAdapter;
import com.lorvinor.olamoney.analytics.EventsManager;
import com.lorvinor.olamoney.utils.OfferUtils;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.core.widgets.CircularProgressView;
import com.lorvinor.olamoneyrest.models.Coupon;
import com.lorvinor.olamoneyrest.models.responses.Offer;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OfferListFragment extends BaseFragment {
    /**
     * Coupons asked for per request; showList also uses it to tell a full page from a short, final
     * one.
     */
    private static final int PAGE_SIZE = 20;
    private CircularProgressView mLoader;
    private ViewStubCompat mFailureView;
    private View mFooterView;
    private ListView mOfferListView;
    private SessionInfo mSessionInfo;
    private OfferUtils.CouponType mType;
    private OlaClient mOlaClient;
    private OfferListAdapter mOfferListAdapter;
    /**
     * Zero-based page to request next, recomputed by showList from the adapter's count.
     */
    private int mPageNumber;
    /**
     * Set once a page comes back short or empty; after that fetchOffers sends nothing and the
     * footer is removed.
     */
    private boolean mLastOfferFetched;
    /**
     * True from the moment fetchOffers sends a request until showList runs, so scrolling can't
     * send a second request for the same page.
     */
    private boolean isListLoading;
    private OlaMoneyCallback mOfferCallback = new OlaMoneyCallback() {
        @Override
        public void onSuccess(OlaResponse olaResponse) {
            // Responses whose which is not 749 are ignored, as are any that arrive after the
            // fragment is detached.
            if (isAdded() && olaResponse != null && olaResponse.which == 749) {
                mLoader.setVisibility(View.GONE);
                Offer offer = (Offer) olaResponse.data;
                List<Coupon> coupons = null;
                // Only the list matching mType is read from the response, and SessionInfo receives
                // each non-null page.
                if (mType == OfferUtils.CouponType.NEAR) {
                    if (offer.nearCoupons != null) {
                        coupons = offer.nearCoupons;
                        mSessionInfo.addNearCouponsList(coupons);
                    }
                } else {
                    if (offer.allCoupons != null) {
                        coupons = offer.allCoupons;
                        mSessionInfo.addAllCouponsList(coupons);
                    }
                }

                if (coupons != null && !coupons.isEmpty()) {
                    // The first page creates the adapter and later pages are appended; showList
                    // sets it on the list only if none is set yet.
                    if (mOfferListAdapter == null) {
                        mOfferListAdapter = new OfferListAdapter(mType, coupons, getContext());
                    } else {
                        mOfferListAdapter.addData(coupons);
                    }
                    showList();
                } else {
                    // A null or empty page ends paging.
                    mLastOfferFetched = true;
                    if (mOfferListView.getAdapter() instanceof HeaderViewListAdapter && mOfferListView.getFooterViewsCount() > 0) {
                        mOfferListView.removeFooterView(mFooterView);
                    }

                    /* Show empty state when no offers of this type are stored */
                    List<Coupon> offers = OfferUtils.getOffers(requireContext(), mType);
                    if (offers == null || offers.isEmpty()) {
                        mOfferListView.getEmptyView().setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        @Override
        public void onFailure(OlaResponse olaResponse) {
            if (isAdded() && olaResponse != null && olaResponse.which == 749) {
                List<Coupon> offers = OfferUtils.getOffers(requireContext(), mType);
                mOfferListView.setVisibility(View.VISIBLE);
                mLoader.setVisibility(View.GONE);

                // On failure the stored offers replace the adapter's data through setData rather
                // than being appended, and showList recomputes the page from that count.
                if (offers != null && !offers.isEmpty()) {
                    if (mOfferListAdapter == null) {
                        mOfferListAdapter = new OfferListAdapter(mType, offers, getContext());
                    } else {
                        mOfferListAdapter.setData(offers);
                    }
                    showList();
                } else {
                    /* Show empty state when no offers of this type are stored */
                    List<Coupon> adOffers = OfferUtils.getOffers(requireContext(), mType);
                    if (adOffers == null || adOffers.isEmpty()) {
                        mOfferListView.getEmptyView().setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    };
    private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Fires when at most one item lies below the visible ones: totalItemCount 20,
            // firstVisibleItem 14 and visibleItemCount 5 leave 1, so the next page is requested.
            if (((totalItemCount - (firstVisibleItem + visibleItemCount)) <= 1) && !isListLoading) {
                if (mOlaClient != null && !mLastOfferFetched) {
                    fetchOffers();
                } else if (mLastOfferFetched && mOfferListView.getAdapter() instanceof HeaderViewListAdapter
                        && mOfferListView.getFooterViewsCount() > 0) {
                    mOfferListView.removeFooterView(mFooterView);
                }
            }
        }
    };
    /**
     * Only an OfferActivity host opens details; the coupon is taken from the list at the tapped
     * position.
     */
    private AdapterView.OnItemClickListener mOnItemClickListener = (parent, view, position, id) -> {
        if (getActivity() instanceof OfferActivity) {
            Coupon details = (Coupon) parent.getItemAtPosition(position);
            tagClickEvent(details);
            ((OfferActivity) getActivity()).showDetailsFragment(details, true);
        }
    };

    public OfferListFragment() {
    }

    /**
     * The type is kept in a field and in the arguments. If it is null, fetchOffers sends no
     * request.
     */
    public static OfferListFragment newInstance(OfferUtils.CouponType type) {
        Bundle args = new Bundle();
        // Kept as a Serializable so onActivityCreated can restore mType when the system recreates
        // the fragment without going through newInstance.
        args.putSerializable("coupon_type", type);
        OfferListFragment fragment = new OfferListFragment();
        fragment.setArguments(args);
        fragment.mType = type;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_offer_list, container, false);
        mOfferListView = rootView.findViewById(R.id.offer_list);
        // The empty view is hidden just after being set; the callbacks make it visible only when
        // no offers of this type are stored.
        mOfferListView.setEmptyView(rootView.findViewById(android.R.id.empty));
        mOfferListView.setOnScrollListener(mOnScrollListener);
        mOfferListView.setOnItemClickListener(mOnItemClickListener);
        // Inflated without a parent; showList adds it to the list as an unselectable footer.
        mFooterView = inflater.inflate(R.layout.list_footer_view, null, false);
        rootView.findViewById(android.R.id.empty).setVisibility(View.GONE);
        mLoader = rootView.findViewById(R.id.loader);
        mFailureView = rootView.findViewById(R.id.failure_view);
        mSessionInfo = SessionInfo.getInstance(requireContext());
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mOlaClient = OlaClient.getInstance(requireContext());
        // mType is null after the system recreates the fragment, so it is read back from the
        // arguments.
        if (mType == null && getArguments() != null) {
            mType = (OfferUtils.CouponType) getArguments().getSerializable("coupon_type");
        }
        // Stored offers are shown at once, and showList works out from their count which page to
        // fetch next.
        List<Coupon> offers = OfferUtils.getOffers(requireContext(), mType);
        if (offers != null && !offers.isEmpty()) {
            if (mOfferListAdapter == null) {
                mOfferListAdapter = new OfferListAdapter(mType, offers, getContext());
            }
            showList();
        } else {
            mPageNumber = 0;
            mLastOfferFetched = false;

            // The list stays hidden until the first page or stored offers arrive, while
            // fetchOffers shows the loader.
            mOfferListView.setVisibility(View.GONE);
            fetchOffers();
        }
        if (mLastOfferFetched && mOfferListView.getAdapter() instanceof HeaderViewListAdapter
                && mOfferListView.getFooterViewsCount() > 0) {
            mOfferListView.removeFooterView(mFooterView);
        }
    }

    private void fetchOffers() {
        // Does nothing while a request is pending, after the last page, or before mType and
        // mOlaClient are set.
        if (!mLastOfferFetched && !isListLoading && mType != null && mOlaClient != null) {
            // The full-screen loader appears only for the first page; later pages rely on the list
            // footer.
            if (mPageNumber == 0) {
                mLoader.setVisibility(View.VISIBLE);
            }
            // ALL calls getAllAndNearOffers and NEAR calls getNearOffers, both with the same page
            // and size and the same callback.
            switch (mType) {
                case ALL -> {
                    mOlaClient.getAllAndNearOffers(mPageNumber, PAGE_SIZE, mOfferCallback);
                    isListLoading = true;
                }
                case NEAR -> {
                    mOlaClient.getNearOffers(mPageNumber, PAGE_SIZE, mOfferCallback);
                    isListLoading = true;
                }
            }
        }
    }

    private void tagClickEvent(Coupon details) {
        Map<String, String> eventData = new HashMap<>();
        eventData.put("Offer name", details.displayName);
        // The event name follows mType: ALL gives the all-list event, and any other value gives
        // the near-list event.
        EventsManager.tagEvent(mType == OfferUtils.CouponType.ALL ? "Offer all list click" : "Offer near list click", eventData);
    }

    private void showList() {
        if (mOfferListView.getAdapter() == null) {
            mOfferListView.setAdapter(mOfferListAdapter);
        }
        // For example, 40 coupons give page 2 with more to come, while 45 give page 2 and mark the
        // last page, as 45 % 20 is 5.
        mPageNumber = mOfferListAdapter.getCount() / PAGE_SIZE;
        mLastOfferFetched = (mOfferListAdapter.getCount() % PAGE_SIZE != 0);

        mOfferListView.setVisibility(View.VISIBLE);
        mFailureView.setVisibility(View.GONE);
        mLoader.setVisibility(View.GONE);
        // Clearing the flag here is what lets onScroll trigger the next request.
        isListLoading = false;
        // The footer is added once, and only while more pages may follow; passing false makes it
        // unselectable.
        if (mOfferListView.getFooterViewsCount() == 0 && !mLastOfferFetched) {
            mOfferListView.addFooterView(mFooterView, null, false);
        }
    }
}
