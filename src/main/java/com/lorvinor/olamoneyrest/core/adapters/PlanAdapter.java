/*
 * Binds one tab's recharge plans as rows showing description, price button, validity and talk
 * time, and reports taps on the price button through PlanStateChangeListener. A tab number and a
 * row index are packed into one int as tab * 1000 + row: the constructor unpacks the selected
 * position and onClick packs the tapped one. Mobile-recharge rows are highlighted by matching the
 * plan amount, DTH rows by matching tab and row.
 */
package com.lorvinor.olamoneyrest.core.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.models.Plan;
import com.lorvinor.olamoneyrest.models.PlanWrapper;
import com.lorvinor.olamoneyrest.models.RechargeTypeEnum;

import java.util.List;
import java.util.Locale;

public class PlanAdapter extends RecyclerView.Adapter<PlanAdapter.ViewHolder> {

    /**
     * A plan whose validity equals this string is shown as LIFETIME_STRING instead.
     */
    private static final String LIFETIME_VALIDITY = "32767";

    private static final String LIFETIME_STRING = "Lifetime";

    /**
     * Packing factor for tab and row; it keeps them apart only while a tab holds fewer than 1000
     * plans.
     */
    private static final int PLAN_POSITION_MULTIPLIER = 1000;

    private Context mContext;
    private int mSelectedTabNumber;
    private int mSelectedPlanNumber;
    private int mThisTabNumber;
    private int mPlanAmount;
    private List<PlanWrapper> mPlanList;
    private RechargeTypeEnum mType;
    private PlanStateChangeListener mListener;


    public PlanAdapter(Context context, RechargeTypeEnum type, List<PlanWrapper> planList, int thisTabNumber, int position, int planAmount, PlanStateChangeListener listener) {
        mContext = context;
        mType = type;
        mPlanList = planList;
        mThisTabNumber = thisTabNumber;
        // For example a packed position of 2005 gives tab 2005 / 1000 = 2 and row 2005 % 1000 = 5.
        mSelectedTabNumber = position / PLAN_POSITION_MULTIPLIER;
        mSelectedPlanNumber = position % PLAN_POSITION_MULTIPLIER;
        mPlanAmount = planAmount;
        mListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.recycler_plan_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Every view is made visible again first, because a recycled holder may carry the
        // talk-time view hidden by an earlier DTH bind.
        holder.mDescriptionText.setVisibility(View.VISIBLE);
        holder.mSelectionButton.setVisibility(View.VISIBLE);
        holder.mValidityText.setVisibility(View.VISIBLE);
        holder.mTalkTimeText.setVisibility(View.VISIBLE);

        PlanWrapper planWrapper = mPlanList.get(position);
        Plan plan = planWrapper.mPlan;
        // DTH rows show the plan name and no talk time; all other types show the recharge
        // description.
        if (mType == RechargeTypeEnum.TYPE_DTH) {
            holder.mTalkTimeText.setVisibility(View.GONE);
            holder.mDescriptionText.setText(plan.planName);
        } else
            holder.mDescriptionText.setText(plan.rechargeDescription);
        holder.mSelectionButton.setText(mContext.getResources().getString(R.string.rs_format, String.valueOf(planWrapper.getRechargeAmount())));

        if (mType == RechargeTypeEnum.TYPE_MOBILE_RECHARGE) {
            // Selection by amount, so every mobile row whose amount equals mPlanAmount is
            // highlighted, whatever its tab.
            holder.mSelectionButton.setSelected(planWrapper.getRechargeAmount() == mPlanAmount);
        } else if (mType == RechargeTypeEnum.TYPE_DTH) {
            // DTH selection needs both this adapter's tab and the row to match the unpacked
            // selected position.
            holder.mSelectionButton.setSelected(mThisTabNumber == mSelectedTabNumber && position == mSelectedPlanNumber);
        }

        // plan.validity is overwritten in the shared Plan object; on a later bind the marker is
        // gone, lifeTime is false, and "Lifetime" is still shown because it fails the parse below
        // and so gets no suffix.
        boolean lifeTime = LIFETIME_VALIDITY.equals(plan.validity);
        if (lifeTime) {
            plan.validity = LIFETIME_STRING;
        }
        String days = "";
        // " Days" is appended only when validity parses as an int, for example "28" gets the
        // suffix while "Lifetime" or null does not.
        try {
            Integer.parseInt(plan.validity);
            days = " Days";
        } catch (NumberFormatException e) {}
        holder.mValidityText.setText(mContext.getString(R.string.validity, plan.validity, days));

        // An unparsable talk time is shown as 0; "%.0f" drops the fraction, so "10.4" shows as
        // "10".
        float talktime = 0.0F;
        try{
            talktime = Float.parseFloat(plan.talkTime);
        } catch (NumberFormatException ignored) {}

        holder.mTalkTimeText.setText(mContext.getResources().getString(R.string.talktime, String.format(Locale.ENGLISH, "%.0f", talktime)));
        holder.mDivider.setVisibility(View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return mPlanList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView mDescriptionText;
        Button mSelectionButton;
        TextView mValidityText;
        TextView mTalkTimeText;
        View mDivider;

        public ViewHolder(View itemView) {
            super(itemView);
            mDescriptionText = itemView.findViewById(R.id.description_text);
            mSelectionButton = itemView.findViewById(R.id.selection_button);
            mValidityText = itemView.findViewById(R.id.validity_text);
            mTalkTimeText = itemView.findViewById(R.id.talk_time_text);
            mDivider = itemView.findViewById(R.id.divider);
            mSelectionButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                int position = getAdapterPosition();
                // For example row 3 on tab 1 is reported as 1 * 1000 + 3 = 1003, the same packing
                // the constructor undoes.
                int indexPosition = mThisTabNumber * PLAN_POSITION_MULTIPLIER + position;
                mListener.selectPlan(mPlanList.get(position), indexPosition);
            }
        }
    }

    /**
     * planNumber is the packed tab * 1000 + row index, not a plain row index.
     */
    public interface PlanStateChangeListener {
        void selectPlan(PlanWrapper planWrapper, int planNumber);
    }
}
