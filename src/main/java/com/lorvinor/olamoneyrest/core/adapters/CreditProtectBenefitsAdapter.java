/*
 * Lists credit benefits as rows, each with a title and an icon that Glide loads, and reports a tap
 * on a title to a CreditInterface by list index. A tap first tags a cross-sell view-details
 * analytics event with the displayed title, then calls the interface. This is the reverse of the
 * order used in CreditPaymentBenefitsAdapter. The list is held by reference, so its size at each
 * getItemCount call sets the row count.
 */
package com.lorvinor.olamoneyrest.core.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.facilitators.CreditInterface;
import com.lorvinor.olamoneyrest.models.responses.CreditBenefits;
import com.lorvinor.olamoneyrest.utils.EventTagger;

import java.util.ArrayList;

public class CreditProtectBenefitsAdapter extends RecyclerView.Adapter<CreditProtectBenefitsAdapter.holder> {
    Context context;
    ArrayList<CreditBenefits> creditBenefits;
    /**
     * Instance field, so each adapter uses the listener passed to its own constructor.
     */
    CreditInterface creditInterface;

    /**
     * creditBenefits must be non-null because getItemCount reads its size. The listener must be
     * non-null whenever titles can be tapped, because the click handler calls it directly.
     */
    public CreditProtectBenefitsAdapter(Context context, ArrayList<CreditBenefits> creditBenefits, CreditInterface creditslabsListener) {
        this.context = context;
        this.creditBenefits = creditBenefits;
        this.creditInterface = creditslabsListener;
    }

    @NonNull
    @Override
    public CreditProtectBenefitsAdapter.holder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.credit_recycler_container, viewGroup, false);
        view.setTag(new holder(view));
        return new CreditProtectBenefitsAdapter.holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CreditProtectBenefitsAdapter.holder holder, int i) {
        // Title and icon come from the CreditBenefits entry at this position.
        holder.textView.setText(creditBenefits.get(i).title);
        Glide.with(context).load(creditBenefits.get(i).icon).into(holder.imageView);
        // Only the title view is clickable; the captured i is the position at bind time.
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTagger.tagCrossCellCREDITViewDetailsClicked(holder.textView.getText().toString(),context);
                creditInterface.onItem(i);

            }
        });
    }

    @Override
    public int getItemCount() {
        return creditBenefits.size();
    }

    /**
     * Finds loss_tv and loss_icon_iv in the shared credit_recycler_container layout.
     */
    protected static class holder extends RecyclerView.ViewHolder {
        AppCompatTextView textView;
        AppCompatImageView imageView;

        public holder(@NonNull View itemView) {
            super(itemView);
            textView = (AppCompatTextView) itemView.findViewById(R.id.loss_tv);
            imageView = (AppCompatImageView) itemView.findViewById(R.id.loss_icon_iv);
        }
    }
}
