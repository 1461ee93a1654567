/*
 * Shows a list of UPI addresses as a single-choice list. The constructor wraps each address in a
 * selectable item and selects the first one. Every inflated row shares one click listener, which
 * moves the selection to the tapped row, and getSelectedUPIId reads the result. mSelectedUPIIndex
 * and the selected flags in mUpiList change together, so at most one row is ever flagged.
 */
package com.lorvinor.olamoneyrest.core.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.models.SelectableUPI;
import com.lorvinor.olamoneyrest.models.UPIKeyValue;

import java.util.ArrayList;
import java.util.List;

public class UPIAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<SelectableUPI> mUpiList;
    /**
     * -1 means nothing is selected; it stays -1 only when the constructor got a null or empty
     * array.
     */
    private int mSelectedUPIIndex = -1;

    public UPIAdapter(UPIKeyValue[] upiList) {
        if (upiList == null || upiList.length == 0) {
            mUpiList = new ArrayList<SelectableUPI>();
        } else {
            mUpiList = new ArrayList<SelectableUPI>(upiList.length);
            for (UPIKeyValue s : upiList) {
                mUpiList.add(new SelectableUPI(s.vpa, false));
            }
            // For example, three addresses give flags true, false, false and index 0.
            mSelectedUPIIndex = 0;
            mUpiList.get(0).selected = true;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.individual_upi_layout, parent, false);
        // One listener serves every row; it finds the tapped row through the tag set below.
        v.setOnClickListener(mOnClickListener);
        ViewHolder viewHolder = new ViewHolder(v);
        // The tag lets the shared listener recover this holder and its current adapter position,
        // because the view may be rebound to another position later.
        v.setTag(viewHolder);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final SelectableUPI upi = mUpiList.get(position);
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.mUpiIDTextView.setText(upi.upiId);
        // The row shows whether it is chosen only through the selected state of its base view.
        viewHolder.mUPIBaseView.setSelected(upi.selected);
    }

    @Override
    public int getItemCount() {
        return mUpiList.size();
    }

    private static class ViewHolder extends RecyclerView.ViewHolder {
        AppCompatTextView mUpiIDTextView;
        ImageView mDeleteUpiIDButton;
        View mUPIBaseView;

        public ViewHolder(View itemView) {
            super(itemView);
            mUPIBaseView = itemView.findViewById(R.id.upi_base_button);
            mUpiIDTextView = itemView.findViewById(R.id.upi_id_text);
            mDeleteUpiIDButton = itemView.findViewById(R.id.delete_vpa_button);
        }
    }

    private View.OnClickListener mOnClickListener = view -> {
        // The old row is cleared and rebound first, so its highlight disappears and only the
        // tapped row stays flagged.
        if (mSelectedUPIIndex >= 0) {
            mUpiList.get(mSelectedUPIIndex).selected = false;
            notifyItemChanged(mSelectedUPIIndex);
        }
        ViewHolder holder = (ViewHolder) view.getTag();
        if (holder != null) {
            mSelectedUPIIndex = holder.getAdapterPosition();
            mUpiList.get(mSelectedUPIIndex).selected = true;
            notifyItemChanged(mSelectedUPIIndex);
        }
    };

    /**
     * Returns null only when nothing is selected, which happens when the list is empty.
     */
    public String getSelectedUPIId() {
        if (mSelectedUPIIndex >=0) {
            return mUpiList.get(mSelectedUPIIndex).upiId;
        } else {
            return null;
        }
    }
}
