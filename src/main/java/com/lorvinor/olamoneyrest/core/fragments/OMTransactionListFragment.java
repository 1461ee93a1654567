/*
 * Shows one filtered view of the transaction history in a pinned-section list and loads more pages
 * as the user scrolls. The filter string from the arguments picks which LiveData of the
 * activity-scoped TransactionViewModel to observe. Each emission goes through
 * mTransactionObserver, which switches between the shimmer, list, empty and failure views.
 * Scrolling near the end, or resuming with the end already visible, asks the shared model for the
 * next page. Tapping a plain transaction opens either its action URL or the detail activity.
 */
package com.lorvinor.olamoneyrest.core.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.activities.OMTransactionDetailActivity;
import com.lorvinor.olamoneyrest.core.adapters.OMTransactionPinnedListAdapter;
import com.lorvinor.olamoneyrest.core.viewmodel.TransactionViewModel;
import com.lorvinor.olamoneyrest.core.widgets.PinnedSectionListView;
import com.lorvinor.olamoneyrest.models.TransactionWrapper;
import com.lorvinor.olamoneyrest.utils.EventTagger;
import com.lorvinor.olamoneyrest.utils.Utils;

import java.util.HashMap;
import java.util.List;

public class OMTransactionListFragment extends Fragment {

    /**
     * Arguments key for the filter: "credit" and "debit" pick those lists, and any other value, or
     * none, picks the full list.
     */
    private static final String TRANSACTION_TYPE = "transaction_type";
    private String mTransactionType;
    private TransactionViewModel mTransactionViewModel;
    private OMTransactionPinnedListAdapter mTransactionPinnedListAdapter;
    private View mEmptyView;
    private ViewStub mFailureView;
    private View mShimmerView;

    private PinnedSectionListView mTransactionListView;

    public OMTransactionListFragment() {
        // Required empty public constructor
    }

    public static OMTransactionListFragment newInstance(String transactionType) {
        Bundle bundle = new Bundle();
        OMTransactionListFragment fragment = new OMTransactionListFragment();
        bundle.putString(TRANSACTION_TYPE, transactionType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_om_transaction_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            mTransactionType = getArguments().getString(TRANSACTION_TYPE);
        }
        mShimmerView = view.findViewById(R.id.txn_shimmer_container);
        mTransactionListView = view.findViewById(R.id.transaction_list);
        mEmptyView = view.findViewById(R.id.empty_view);
        mFailureView = view.findViewById(R.id.failure_view);

        mTransactionListView.setOnScrollListener(mOnScrollListener);
        mTransactionListView.setShadowVisible(false);
        mTransactionListView.setDivider(null);
        mTransactionListView.setOnItemClickListener(mOnItemClickListener);
        ViewCompat.setNestedScrollingEnabled(mTransactionListView, true);
        // The adapter starts with no data and is attached to the list only when the first data
        // arrives, in setData.
        mTransactionPinnedListAdapter = new OMTransactionPinnedListAdapter(null, getContext());

        if (getActivity() != null) {
            // The model is scoped to the activity, so every list fragment in it shares one model;
            // the fragment itself is the lifecycle owner of the observation.
            mTransactionViewModel = new ViewModelProvider(requireActivity()).get(TransactionViewModel.class);
            if ("credit".equals(mTransactionType)) {
                mTransactionViewModel.getCreditTransactionList().observe(this, mTransactionObserver);
            } else if ("debit".equals(mTransactionType)) {
                mTransactionViewModel.getDebitTransactionList().observe(this, mTransactionObserver);
            } else {
                mTransactionViewModel.getAllTransactionList().observe(this, mTransactionObserver);
            }
        }
    }

    /**
     * Null emissions are ignored, and the shimmer fades out on the first non-null list.
     */
    private final Observer<List<TransactionWrapper>> mTransactionObserver = txnList -> {
        if (txnList != null) {
            if (mShimmerView.getVisibility() == View.VISIBLE)
                Utils.fadeOutView(mShimmerView);

            if (txnList.size() == 1) {
                // a single wrapper of type 3 marks an empty list, type 4 a failed load
                if(txnList.get(0).transactionType == 3) {
                    setData(txnList);
                    // The empty marker is still handed to the adapter before the empty view is
                    // shown.
                    mEmptyView.setVisibility(View.VISIBLE);
                } else if(txnList.get(0).transactionType == 4){
                    // On a failed load, the list is hidden and replaced by the inflated failure
                    // stub.
                    mTransactionListView.setVisibility(View.GONE);
                    mFailureView.inflate();
                } else
                    setData(txnList);
            }else
                setData(txnList);
        }
    };

    /**
     * The first call fades the list in and attaches the adapter; later calls only replace the
     * adapter's data.
     */
    private void setData(List<TransactionWrapper> transactions) {
        if(mTransactionListView.getAdapter() == null) {
            Utils.fadeInView(mTransactionListView);
            mTransactionListView.setAdapter(mTransactionPinnedListAdapter);
        }
        mTransactionPinnedListAdapter.setData(transactions);
    }

    private final AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Fetches while the fragment is resumed and at most one item lies below the visible
            // window. For example, total 20, first 12 and visible 7 leave 1, so a fetch is made.
            if (mIsVisibleToUser && totalItemCount - (firstVisibleItem + visibleItemCount) <= 1) {
                mTransactionViewModel.fetchNextTransactionList();
            }
        }
    };

    private final AdapterView.OnItemClickListener mOnItemClickListener = (parent, view, position, id) -> {
        TransactionWrapper wrapper = (TransactionWrapper) parent.getItemAtPosition(position);
        // Only wrappers of type 0 carry a transaction to open; taps on any other type do nothing.
        if (wrapper.transactionType != 0)
            return;
        // A non-empty action is tagged and then opened in the web view with source Txn_list and
        // result code -1; otherwise the detail activity shows the transaction.
        if (!TextUtils.isEmpty(wrapper.transaction.action)) {
            EventTagger.tagrecentTxnClickOnPpDashboard_page();
            Utils.startKYCWebViewActivity(requireActivity(), this, wrapper.transaction.action, new HashMap<String, String>() {{
                put("source", "Txn_list");
            }},-1);
        } else
            OMTransactionDetailActivity.
                    start(getContext(), wrapper.transaction);
    };

    /**
     * True between onResume and onPause; it gates both paging paths, so a paused fragment does not
     * fetch.
     */
    private boolean mIsVisibleToUser;

    @Override
    public void onResume() {
        super.onResume();
        mIsVisibleToUser = true;
        checkAndFetchTransactionData();
    }

    @Override
    public void onPause() {
        super.onPause();
        mIsVisibleToUser = false;
    }

    /**
     * Covers a resume where the list already shows its end, since no scroll event would fire then.
     * It needs the adapter attached, so nothing is fetched before the first data. For example, 20
     * items with last visible position 19 gives 1 and fetches, while position 18 gives 2 and does
     * not.
     */
    private void checkAndFetchTransactionData() {
        if(mIsVisibleToUser && mTransactionListView != null && mTransactionListView.getAdapter() != null) {
            if(mTransactionListView.getAdapter().getCount() - mTransactionListView.getLastVisiblePosition() <= 1)
                mTransactionViewModel.fetchNextTransactionList();
        }
    }
}
