/*
 * Lists recent transaction records, using a single-item layout when there is exactly one record
 * and a multi-item layout otherwise. One shared click listener finds the row's holder through the
 * view tag and routes the record by type to one of four optional listeners. When no listener is
 * set for that type, it falls back to the record's own handleClick. The context is held weakly,
 * and binding and the fallback are skipped once it is collected. In dashboard mode the row count
 * is capped.
 */
package com.lorvinor.olamoneyrest.core.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.models.RecentsEnum;
import com.lorvinor.olamoneyrest.models.RecentsRecord;

import java.lang.ref.WeakReference;
import java.util.List;

public class RecentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int VIEW_TYPE_MULTIPLE = 2;
    private static final int VIEW_TYPE_SINGLE = 1;
    private List<RecentsRecord> mRecentsRecordList;
    private boolean mIsOnDashboard;
    /**
     * Held weakly, so the adapter does not keep the context alive; every use checks for null
     * first.
     */
    private WeakReference<Context> wContext;
    private RecentsClickListener mAddMoneyClickListener;
    private RecentsClickListener mP2PClickListener;
    private RecentsClickListener mServicePaymentClickListener;
    private RecentsClickListener mBankBeneficiaryClickListener;

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is set in onCreateViewHolder, so every row this adapter inflates carries its
            // holder.
            RecentsAdapter.ViewHolder holder = (RecentsAdapter.ViewHolder) v.getTag();
            int position = holder.getAdapterPosition();
            // Skips the click when the position is unknown, lies past the end of the list or the
            // record there is null.
            if (position != RecyclerView.NO_POSITION && mRecentsRecordList.size() > position
                    && mRecentsRecordList.get(position) != null) {
                RecentsRecord recentsRecord = mRecentsRecordList.get(position);
                if (recentsRecord.type == RecentsEnum.TYPE_ADD_MONEY_PAYU
                        || recentsRecord.type == RecentsEnum.TYPE_ADD_MONEY_PAYZAPP
                        || recentsRecord.type == RecentsEnum.TYPE_ADD_MONEY_JUSPAY
                        || recentsRecord.type == RecentsEnum.TYPE_ADD_MONEY_UPI) {

                    // Returns only when a listener handled the click; with no listener set the
                    // code falls through to the record's own handleClick below.
                    if (mAddMoneyClickListener != null) {
                        mAddMoneyClickListener.onRecentCardClicked(recentsRecord);
                        return;
                    }
                } else if (recentsRecord.type == RecentsEnum.TYPE_P2P) {
                    if (mP2PClickListener != null) {
                        mP2PClickListener.onRecentCardClicked(recentsRecord);
                        return;
                    }
                } else if (recentsRecord.type == RecentsEnum.TYPE_MOBILE_BILL || recentsRecord.type == RecentsEnum.TYPE_MOBILE_RECHARGE
                        || recentsRecord.type == RecentsEnum.TYPE_DTH || recentsRecord.type == RecentsEnum.TYPE_ELECTRICITY || recentsRecord.type == RecentsEnum.TYPE_GAS || recentsRecord.type == RecentsEnum.TYPE_DATA_CARD_RECHARGE || recentsRecord.type == RecentsEnum.TYPE_DATA_CARD_BILL || recentsRecord.type == RecentsEnum.TYPE_METRO) {
                    if (mServicePaymentClickListener != null) {
                        mServicePaymentClickListener.onRecentCardClicked(recentsRecord);
                        return;
                    }
                } else if (recentsRecord.type == RecentsEnum.TYPE_BANK) {
                    if (mBankBeneficiaryClickListener != null) {
                        mBankBeneficiaryClickListener.onRecentCardClicked(recentsRecord);
                        return;
                    }
                }

                // Fallback for types no listener claimed or whose listener is unset; it runs only
                // while the context is still reachable.
                if (wContext.get() != null)
                    mRecentsRecordList.get(position).handleClick(wContext.get(), mIsOnDashboard, false);
            }
        }
    };

    public RecentsAdapter(Context context, List<RecentsRecord> recentsRecords,
                          boolean mIsOnDashboard) {
        wContext = new WeakReference<>(context);
        mRecentsRecordList = recentsRecords;
        this.mIsOnDashboard = mIsOnDashboard;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder holder = null;

        // getItemViewType returns only these two types, so a holder is always created.
        switch (viewType) {
            case (VIEW_TYPE_SINGLE): {
                View v = inflater.inflate(R.layout.recents_single_item, parent, false);
                v.setOnClickListener(mOnClickListener);
                holder = new RecentsAdapter.ViewHolder(v);
                v.setTag(holder);
                break;
            }
            case (VIEW_TYPE_MULTIPLE): {
                View v = inflater.inflate(R.layout.recents_item, parent, false);
                v.setOnClickListener(mOnClickListener);
                holder = new RecentsAdapter.ViewHolder(v);
                v.setTag(holder);
                break;
            }
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends on the size of the whole list, not on the position, so adding or
        // removing a record can switch every row's layout.
        if (mRecentsRecordList != null && mRecentsRecordList.size() == 1) {
            return VIEW_TYPE_SINGLE;
        } else
            return VIEW_TYPE_MULTIPLE;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        RecentsAdapter.ViewHolder innerHolder = null;
        RecentsRecord currentRecord = mRecentsRecordList.get(position);
        // If the context has been collected, the holder keeps whatever it showed before.
        if (wContext.get() != null) {
            innerHolder = (RecentsAdapter.ViewHolder) holder;
            currentRecord.setView(wContext.get(), innerHolder, mIsOnDashboard);
        }
    }

    @Override
    public int getItemCount() {
        // For example, with six records and a PayU add-money record first the count is 4; with two
        // records and any type first it is 2.
        if (mIsOnDashboard) {
            // On the dashboard at most 4 items are shown when the first record is a PayU add-money, otherwise 3
            return mRecentsRecordList == null || mRecentsRecordList.isEmpty() ?
                    0 : Math.min((mRecentsRecordList.get(0).type == RecentsEnum.TYPE_ADD_MONEY_PAYU ? 4 : 3),
                    mRecentsRecordList.size());
        } else {
            return mRecentsRecordList == null ? 0 : mRecentsRecordList.size();
        }
    }

    public void setQuickAddMoneyClickListener(RecentsClickListener addMoneyClickListener) {
        mAddMoneyClickListener = addMoneyClickListener;
    }

    public void setP2PClickListener(RecentsClickListener p2PClickListener) {
        mP2PClickListener = p2PClickListener;
    }

    public void setServicePaymentClickListener(RecentsClickListener servicePaymentClickListener) {
        mServicePaymentClickListener = servicePaymentClickListener;
    }

    public void setBankBeneficiaryClickListener(RecentsClickListener bankBeneficiaryClickListener) {
        mBankBeneficiaryClickListener = bankBeneficiaryClickListener;
    }

    /**
     * A full refresh is needed because the layout type and the dashboard cap both depend on the
     * new list.
     */
    public void setData(List<RecentsRecord> recentsRecordList, boolean isOnDashboard) {
        mRecentsRecordList = recentsRecordList;
        mIsOnDashboard = isOnDashboard;
        notifyDataSetChanged();
    }

    /**
     * Static and with public fields, so RecentsRecord.setView can fill the views directly.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView mImageView;
        public TextView mNumberView;
        public TextView mDescView;

        public ViewHolder(View itemView) {
            super(itemView);
            mImageView = itemView.findViewById(R.id.recents_image);
            mNumberView = itemView.findViewById(R.id.recents_number);
            mDescView = itemView.findViewById(R.id.recents_desc);
        }
    }

    /**
     * Receives the record of a tapped row; the adapter calls only the listener set for that
     * record's type.
     */
    public interface RecentsClickListener {
        void onRecentCardClicked(RecentsRecord record);
    }
}
