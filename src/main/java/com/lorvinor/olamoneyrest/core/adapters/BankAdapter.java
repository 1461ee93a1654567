/*
 * Lists bank names in a RecyclerView, marks the selected one with a tick, and reports clicks to a
 * callback held through a weak reference. In name mode the selection is the clicked bank's name.
 * In code mode, set up by the four-argument constructor, it is the entry at the same position in a
 * parallel code list. A click stores the selection, redraws every row so the tick moves, then
 * passes the selection to the callback.
 */
package com.lorvinor.olamoneyrest.core.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.inapp.BankSelectionLayout;

import java.lang.ref.WeakReference;
import java.util.List;

public class BankAdapter extends RecyclerView.Adapter<BankAdapter.ViewHolder> {

    private List<String> mBankList;
    private Context mContext;
    /**
     * Held weakly so the adapter does not keep the callback's owner alive; once it is collected,
     * clicks are ignored and the selection does not change.
     */
    private WeakReference<BankSelectionLayout.BankClickCallback> wClickCallback;
    /**
     * Index-aligned with mBankList: the code at position i belongs to the bank name at position i.
     */
    private List<String> mBankCodeList;
    boolean isFromRazorPay = false;
    /**
     * Holds either a name or a code, depending on the mode; it is set from outside with
     * setSelectedBankName or by a click.
     */
    private String  mSelectedBankName;

    public BankAdapter(Context context, List<String> bankList, BankSelectionLayout.BankClickCallback callback) {
        mContext = context;
        mBankList = bankList;
        wClickCallback = new WeakReference<>(callback);
        isFromRazorPay = false;
    }

    public BankAdapter(Context context, List<String> bankList, List <String> bankCodeList, BankSelectionLayout.BankClickCallback callback) {
        mContext = context;
        mBankList = bankList;
        mBankCodeList = bankCodeList;
        wClickCallback = new WeakReference<>(callback);
        isFromRazorPay = true;
    }

    public void setSelectedBankName(String name) {
        mSelectedBankName = name;
    }

    @Override
    public BankAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.recycler_bank_view, parent, false));
    }

    @Override
    public void onBindViewHolder(BankAdapter.ViewHolder holder, final int position) {
        holder.mBank.setText(mBankList.get(position));
        // The tick matches on the name, or in code mode on the code at the same position, so a
        // preselected value works in either form. The else branch clears the drawable because row
        // views are recycled and may still carry an old tick.
        if (mSelectedBankName != null && (mSelectedBankName.equals(mBankList.get(position))
                || (isFromRazorPay && mBankCodeList != null && mSelectedBankName.equals(mBankCodeList.get(position))))) {
            holder.mBank.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_tick_24, 0);
        } else {
            holder.mBank.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    @Override
    public int getItemCount() {
        return mBankList == null ? 0 : mBankList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView mBank;

        public ViewHolder(View itemView) {
            super(itemView);
            mBank = (TextView) itemView.findViewById(R.id.bank_name);
            mBank.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            BankSelectionLayout.BankClickCallback callback = wClickCallback != null ? wClickCallback.get() : null;
            if (callback != null) {
                if(isFromRazorPay && mBankCodeList != null){
                    mSelectedBankName = mBankCodeList.get(getAdapterPosition());
                }else{
                    mSelectedBankName = mBankList.get(getAdapterPosition());
                }
                // notifyDataSetChanged rebinds all rows, which removes the tick from the old row
                // and adds it to the new one.
                notifyDataSetChanged();
                callback.onBankSelected(mSelectedBankName);
            }
        }
    }
}
