/*
 * Shows a list of operators by name and reports which one the user taps. Each tap is recorded in a
 * static field shared by every instance and passed to a listener held through a weak reference.
 * When the service type in the shared BBPSViewModel matches a RechargeTypeEnum constant by name,
 * the tap is also tagged as an analytics event. The constructor casts the context to
 * ViewModelStoreOwner, so it must be given an activity or fragment that implements it.
 */
package com.lorvinor.olamoneyrest.core.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.activities.OlaMoneyActivity;
import com.lorvinor.olamoneyrest.core.viewmodel.BBPSViewModel;
import com.lorvinor.olamoneyrest.core.widgets.OperatorSelectionLayout;
import com.lorvinor.olamoneyrest.models.RechargeTypeEnum;
import com.lorvinor.olamoneyrest.models.responses.Operator;
import com.lorvinor.olamoneyrest.utils.EventTagger;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;

import java.lang.ref.WeakReference;
import java.util.List;

public class OperatorAdapter extends RecyclerView.Adapter<OperatorAdapter.ViewHolder> {
    private final List<Operator> operatorList;
    private final Context mContext;
    private final LayoutInflater mLayoutInflater;
    /**
     * Held weakly, so the listener can be collected while the adapter lives; onClick then skips
     * both the selection callback and the event.
     */
    private final WeakReference<OperatorSelectionLayout.OperatorSelectionInterface> wListener;
    private int mPlaceHolderImage;
    private RequestManager mRequestManager;
    private final BBPSViewModel mViewModel;
    /**
     * Static, so the last tap in any OperatorAdapter instance wins, and the value stays after the
     * adapter is gone.
     */
    private static Operator moperator;
    private static RechargeTypeEnum mServiceType;

    public OperatorAdapter(Context context, List<Operator> operatorList,
                           int placeHolderImage,
                           WeakReference<OperatorSelectionLayout.OperatorSelectionInterface> wListener) {
        this.operatorList = operatorList;
        mContext = context;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.wListener = wListener;
        this.mPlaceHolderImage = placeHolderImage;
        this.mRequestManager = OMSessionInfo.getInstance().getImageLoader();
        // Throws ClassCastException if the context is not a ViewModelStoreOwner; the provider
        // returns the BBPSViewModel already held by that owner, so this adapter reads the service
        // type other code sets on the same owner.
        this.mViewModel = new ViewModelProvider((ViewModelStoreOwner) context).get(BBPSViewModel.class);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (mLayoutInflater != null) {
            View view = mLayoutInflater.inflate(R.layout.recycler_operator_view, parent, false);
            return new ViewHolder(view);
        } else
            return new ViewHolder(null);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Only reached with a non-null list, because getItemCount reports 0 rows when the list is
        // null.
        Operator operator = operatorList.get(position);
        holder.mOperator.setText(operator.operatorName);
        // The image is hidden on every bind, so rows, recycled ones included, show only the
        // operator name.
        holder.mImage.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        if (operatorList == null) {
            return 0;
        } else
            return operatorList.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView mOperator;
        ImageView mImage;

        public ViewHolder(View itemView) {
            super(itemView);
            mOperator = itemView.findViewById(R.id.operator_name);
            mImage = itemView.findViewById(R.id.operator_image);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            Operator operator = operatorList.get(getAdapterPosition());
            // Stores the tapped operator in a static field that getOperatorName() reads.
            moperator = operator;
            // Stays null when no listener reference was given or its target has been collected.
            OperatorSelectionLayout.OperatorSelectionInterface listener = null;

            if (wListener != null) {
                listener = wListener.get();
            }

            RechargeTypeEnum rechargeTypeEnum = null;
            if (mViewModel.getMServiceType() != null) {
                try {
                    // Converts through the value's string form, so it matches only when that
                    // string equals a constant name exactly, for example "TYPE_DTH" gives
                    // TYPE_DTH; any other string throws, which is logged and leaves the enum null.
                    rechargeTypeEnum = RechargeTypeEnum.valueOf(String.valueOf(mViewModel.getMServiceType()));
                } catch (IllegalArgumentException e) {
                    // Handle the case where the string does not match any enum constant
                    Log.e("OperatorAdapter", "Invalid enum value for RechargeTypeEnum: " + mViewModel.getMServiceType());
                }
            }

            // The operator goes to the listener even when the service type could not be resolved;
            // only the analytics event depends on it, and with no listener neither happens and
            // nothing is logged.
            if (listener != null) {
                listener.onOperatorSelected(operator);

                if (rechargeTypeEnum != null) {
                    // Tag the event for BBPS operator screen
                    EventTagger.tagBBPSOperatorScreen(
                            "bbps_search_operator_screen_select_operator",
                            rechargeTypeEnum,
                            operator.operatorName,
                            mContext,
                            OlaMoneyActivity.TAG
                    );
                } else {
                    // Handle case where rechargeTypeEnum is null
                    Log.e("OperatorAdapter", "Service type is null, cannot proceed with operator selection.");
                }
            }
        }
    }

    /**
     * Returns the name of the last tapped operator, or null if no row has been tapped yet.
     */
    public static String getOperatorName() {
        // Static, so callers can read the last selection without holding an adapter.
        return moperator != null ? moperator.operatorName : null;
    }
}
