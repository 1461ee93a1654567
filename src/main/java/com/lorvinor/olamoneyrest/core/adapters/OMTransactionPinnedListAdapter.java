/*
 * Supplies a PinnedSectionListView with TransactionWrapper rows, using each row's transactionType
 * directly as its view type. The four kinds are transaction rows, pinned section headers, a
 * loading footer and an end-of-list row. setData swaps in a copy of the list on the UI thread.
 * getView reuses the holder stored in the convertView tag, and isItemViewTypePinned tells the list
 * which type sticks to the top.
 */
package com.lorvinor.olamoneyrest.core.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.widgets.PinnedSectionListView;
import com.lorvinor.olamoneyrest.models.OMTransaction;
import com.lorvinor.olamoneyrest.models.TransactionWrapper;
import com.lorvinor.olamoneyrest.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class OMTransactionPinnedListAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

    // View types, matching TransactionWrapper.transactionType
    private static final int TYPE_LIST_ITEM = 0;
    /**
     * These values must stay within 0 to 3 to match getViewTypeCount. EMPTY_ITEM is also used for
     * null entries.
     */
    private static final int PINNED_ITEM = 1;
    private static final int LOADER_ITEM = 2;
    private static final int EMPTY_ITEM = 3;

    /**
     * Replaced, never edited in place; null until the first non-null setData has run on the UI
     * thread.
     */
    private List<TransactionWrapper> mTransactionList;
    private final Context mContext;

    public OMTransactionPinnedListAdapter(List<TransactionWrapper> transactionList, Context context) {
        // The context must be an Activity, because setData casts it to one to use runOnUiThread.
        mContext = context;
        setData(transactionList);
    }

    /**
     * A null list is ignored and the current rows stay. A list equal to the current one causes no
     * refresh. Otherwise a copy is stored and the list is notified together on the UI thread, so
     * later changes the caller makes to its own list have no effect until the next setData.
     */
    public void setData(List<TransactionWrapper> transactionList) {
        if (transactionList == null) {
            return;
        }
        if (!transactionList.equals(mTransactionList)) {
            ((Activity) mContext).runOnUiThread(() -> {
                mTransactionList = new ArrayList<>(transactionList);
                notifyDataSetChanged();
            });
        }
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return viewType == PINNED_ITEM;
    }

    @Override
    public int getCount() {
        return mTransactionList == null ? 0 : mTransactionList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Non-null rows use their transactionType unchanged.
        return mTransactionList.get(position) == null ? EMPTY_ITEM : mTransactionList.get(position).transactionType;
    }

    @Override
    public Object getItem(int position) {
        return mTransactionList == null ? null : mTransactionList.get(position);
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public long getItemId(int position) {
        // Returns -1 for a position past the end or before any data has been set.
        if (mTransactionList == null || position >= mTransactionList.size()) {
            return -1;
        }

        TransactionWrapper transactionObject = mTransactionList.get(position);

        // Transaction rows combine createdAt with the wrapper's hash code. Other rows use their
        // type number, so a header gets 1 and the loader gets 2.
        return transactionObject.transactionType == TYPE_LIST_ITEM ?
                transactionObject.transaction.createdAt + transactionObject.hashCode() : transactionObject.transactionType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The default branch handles EMPTY_ITEM and any other type value.
        switch (getItemViewType(position)) {
            case PINNED_ITEM:
                if (convertView == null) {
                    HeaderViewHolder headerViewHolder = new HeaderViewHolder(mContext, parent);
                    convertView = headerViewHolder.getView();
                    convertView.setTag(headerViewHolder);
                }
                // The tag holds the holder created for this type, because ListView only recycles a
                // view into a row of the same view type.
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) convertView.getTag();
                headerViewHolder.setView(mTransactionList.get(position).sectionHeader);
                break;
            case TYPE_LIST_ITEM:
                if (convertView == null) {
                    ListViewHolder listViewHolder = new ListViewHolder(mContext, parent);
                    convertView = listViewHolder.getView();
                    convertView.setTag(listViewHolder);
                }
                ListViewHolder listViewHolder = (ListViewHolder) convertView.getTag();
                listViewHolder.setView(mContext, mTransactionList.get(position).transaction);
                break;
            case LOADER_ITEM:
                if (convertView == null) {
                    LoaderViewHolder loaderViewHolder = new LoaderViewHolder(mContext, parent);
                    convertView = loaderViewHolder.getView();
                    convertView.setTag(loaderViewHolder);
                }
                LoaderViewHolder loaderViewHolder = (LoaderViewHolder) convertView.getTag();
                loaderViewHolder.setView();
                break;
            default:
                if (convertView == null) {
                    EmptyViewHolder emptyViewHolder = new EmptyViewHolder(mContext, parent);
                    convertView = emptyViewHolder.getView();
                    convertView.setTag(emptyViewHolder);
                }
                EmptyViewHolder emptyViewHolder = (EmptyViewHolder) convertView.getTag();
                emptyViewHolder.setView();
                break;
        }
        return convertView;
    }

    @Override
    public boolean isEmpty() {
        // Returns false while no list has been set, even though getCount is then 0.
        return mTransactionList != null && mTransactionList.isEmpty();
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of view types above.
        return 4;
    }

    /**
     * The end-of-list and loader holders only inflate a fixed layout, and their setView does
     * nothing.
     */
    public static class EmptyViewHolder {
        private final View mEmptyView;

        EmptyViewHolder(Context context, ViewGroup parent) {
            mEmptyView = LayoutInflater.from(context).inflate(R.layout.layout_list_end_item, parent, false);
        }

        View getView() {
            return mEmptyView;
        }

        void setView() {

        }
    }

    public static class LoaderViewHolder {
        private final View mLoaderView;

        LoaderViewHolder(Context context, ViewGroup parent) {
            mLoaderView = LayoutInflater.from(context).inflate(R.layout.list_footer_view, parent, false);
        }

        View getView() {
            return mLoaderView;
        }

        void setView() {

        }
    }

    public static class HeaderViewHolder {
        private final View mHeaderView;

        HeaderViewHolder(Context context, ViewGroup parent) {
            mHeaderView = LayoutInflater.from(context).inflate(R.layout.layout_transaction_header, parent, false);
        }

        View getView() {
            return mHeaderView;
        }

        /**
         * The root view of the header layout is itself the TextView.
         */
        void setView(String sectionHeader) {
            ((TextView) mHeaderView).setText(sectionHeader);
        }
    }

    public static class ListViewHolder {
        private final View mListView;
        private final TextView mTxnSplitTextView;
        private final ImageView mTxnIcon;
        private final TextView mTxnHeaderTextView;
        private final TextView mTxnAmountTextView;
        private final TextView mTxnTimeTextView;

        ListViewHolder(Context context, ViewGroup parent) {
            mListView = LayoutInflater.from(context).inflate(R.layout.pp_recent_txn_item, parent, false);
            mTxnAmountTextView = mListView.findViewById(R.id.amount);
            mTxnHeaderTextView = mListView.findViewById(R.id.description_text);
            mTxnTimeTextView = mListView.findViewById(R.id.txn_time);
            mTxnIcon = mListView.findViewById(R.id.icon);
            mTxnSplitTextView = mListView.findViewById(R.id.txn_split);
        }

        View getView() {
            return mListView;
        }

        /**
         * All field binding is delegated to Utils.setTransactionViews.
         */
        void setView(Context context, OMTransaction transaction) {
            Utils.setTransactionViews(context, mTxnIcon, mTxnHeaderTextView, mTxnAmountTextView, mTxnTimeTextView, mTxnSplitTextView, transaction);
        }
    }
}
