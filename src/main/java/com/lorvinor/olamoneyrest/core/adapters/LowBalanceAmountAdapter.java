/*
 * Shows single-choice radio rows of top-up suggestions for a balance shortfall and reports the
 * chosen one. mSelectedItem is the shared state. Binding checks only the row at that index; a tap
 * on a row or its radio moves the index and rebinds every row; getSelectedAmount and
 * getSelectedAttribute read it. The first row starts selected.
 */
package com.lorvinor.olamoneyrest.core.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.models.LoadPayAttribute;

import java.util.List;

public class LowBalanceAmountAdapter extends RecyclerView.Adapter<LowBalanceAmountAdapter.ViewHolder> {

    private Context mContext;
    private List<LoadPayAttribute> mItems;
    private String mAmountNeeded;
    private int mSelectedItem = 0;

    /**
     * Throws IllegalArgumentException on a null or empty list, so the initial selection at index 0
     * always exists.
     */
    public LowBalanceAmountAdapter(Context context, String amountNeeded, List<LoadPayAttribute> items) {
        if (items == null || items.isEmpty()) {
            throw new IllegalArgumentException("LoadPayAttribute list can't be empty");
        }
        mContext = context;
        mItems = items;
        mAmountNeeded = amountNeeded;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        viewHolder.mRadio.setChecked(position == mSelectedItem);
        String message;
        // With a message, the row text uses the add_amount_message format with the shortfall, the
        // item's amount and its message. Without one, it uses add_amount with only the shortfall.
        if (!TextUtils.isEmpty(mItems.get(position).message)) {
            message = mContext.getString(R.string.add_amount_message, mAmountNeeded, mItems.get(position).amount,
                    mItems.get(position).message);
        } else {
            message = mContext.getString(R.string.add_amount, mAmountNeeded);
        }
        viewHolder.mRadio.setText(message);
    }

    public String getSelectedAmount() {
        if (mSelectedItem >= 0 && mSelectedItem < mItems.size() && (mItems.get(mSelectedItem)) != null) {
            // An item without a message offers just the shortfall, matching how onBindViewHolder
            // labels that row.
            if (TextUtils.isEmpty(mItems.get(mSelectedItem).message)) {
                return mAmountNeeded;
            }
            // Both strings must parse as integers or NumberFormatException is thrown. For example,
            // shortfall "150" with item amount "50" returns "200"; an empty item amount adds 0.
            return String.valueOf((Integer.parseInt(mAmountNeeded) +
                    (TextUtils.isEmpty(mItems.get(mSelectedItem).amount) ? 0 : Integer.parseInt(mItems.get(mSelectedItem).amount))));
        } else {
            // Returns null when the index is out of range, e.g. -1, or when the selected item is
            // null.
            return null;
        }
    }

    public LoadPayAttribute getSelectedAttribute() {
        if (mSelectedItem >= 0 && mSelectedItem < mItems.size()) {
            return mItems.get(mSelectedItem);
        } else {
            return null;
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.low_balance_suggestion_item, viewGroup, false);
        return new ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        RadioButton mRadio;

        ViewHolder(final View itemView) {
            super(itemView);
            mRadio = itemView.findViewById(R.id.radio_btn);
            View.OnClickListener listener = view -> {
                // getAdapterPosition can return NO_POSITION (-1) during a layout change; that
                // leaves no row checked and makes both getters return null.
                mSelectedItem = getAdapterPosition();
                // Rebinds every row so the previously checked radio is cleared.
                notifyDataSetChanged();
            };

            itemView.setOnClickListener(listener);
            // The radio gets the same listener because it consumes its own taps, which would
            // otherwise toggle it without updating mSelectedItem.
            mRadio.setOnClickListener(listener);
        }
    }
}
