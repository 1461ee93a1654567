package com.lorvinor.olamoneyrest.core.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.models.responses.CreditConsentBenefitsListWise;

import java.util.ArrayList;

/**
 * The bullet points of the credit report consent blocker: one row a point, in its title colour.
 */
public class CreditConsentbulletinAdapter extends RecyclerView.Adapter<CreditConsentbulletinAdapter.holder> {
    Context context;
    ArrayList<CreditConsentBenefitsListWise> bulletPoints;

    public CreditConsentbulletinAdapter(Context context, ArrayList<CreditConsentBenefitsListWise> bulletPoints) {
        this.context = context;
        this.bulletPoints = bulletPoints;
    }

    @NonNull
    @Override
    public holder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.credit_consent_bulletin_recyclerview, viewGroup, false);
        return new holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull holder holder, int i) {
        CreditConsentBenefitsListWise point = bulletPoints.get(i);
        holder.textView.setText(point.title);
        // A missing or malformed colour keeps the layout's colour.
        holder.textView.setTextColor(holder.defaultColors);
        if (!TextUtils.isEmpty(point.titleColor)) {
            try {
                holder.textView.setTextColor(Color.parseColor(point.titleColor));
            } catch (IllegalArgumentException ignored) {
            }
        }
    }

    @Override
    public int getItemCount() {
        return bulletPoints == null ? 0 : bulletPoints.size();
    }

    protected static class holder extends RecyclerView.ViewHolder {
        AppCompatTextView textView;
        ColorStateList defaultColors;

        public holder(@NonNull View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.bullet_item);
            defaultColors = textView.getTextColors();
        }
    }
}
