/*
 * Lists operators with a name, a description and a logo, and reports a tapped operator to a
 * listener held by weak reference. The adapter keeps the list object it is given. Each bind fills
 * the row's text, loads the logo with Glide behind a placeholder drawable, and attaches a click
 * handler that captures that row's Operator.
 */
package com.lorvinor.olamoneyrest.core.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.models.responses.Operator;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Adapter class to hold operator information
 */
public class UtilityProviderRecyclerViewAdapter extends RecyclerView.Adapter<UtilityProviderRecyclerViewAdapter.ViewHolder> {
   
    private LayoutInflater mLayoutInflater;
    private List<Operator> mOperators = null;
    /**
     * Held weakly, so the adapter does not keep the listener reachable; once the reference is
     * cleared, taps are ignored.
     */
    private WeakReference<UtilityProviderClick> wListener;
    private Context mContext;

    public UtilityProviderRecyclerViewAdapter(
                Context context,
                List<Operator> operators,
                WeakReference<UtilityProviderClick> weakProviderClick){
        this.mContext = context;
        // The inflater is taken once from the context's system services and reused for every row.
        this.mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        wListener=weakProviderClick;
        this.mOperators = operators;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (mLayoutInflater != null) {
            View view = mLayoutInflater.inflate(R.layout.electricity_provider_item, parent, false);
            return new ViewHolder(view);
        }
        return new ViewHolder(null);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        // Reads from the same list object the constructor received, so any change to it shows up
        // only after the list is rebound.
        Operator operator = mOperators.get(position);
        holder.providercodeTxt.setText(operator.operatorName);
        holder.providerNameTxt.setText(operator.operatorDesc);
        // Glide targets the image view itself, so a recycled row's earlier load is replaced rather
        // than landing on the wrong operator; the placeholder shows until the image arrives.
        Glide.with(holder.providerImg)
                .load(operator.getImageUrl(mContext))
                .apply(RequestOptions.placeholderOf(ContextCompat.getDrawable(mContext, R.drawable.ic_postpaid_wrapped)))
                .into(holder.providerImg);
        // A new handler is set on each bind, capturing this position's operator, so a recycled row
        // always reports the operator it currently shows.
        holder.rootView.setOnClickListener(view -> {
            UtilityProviderClick listener = null;
            // Both a missing reference and a cleared one end in no callback.
            if (wListener != null) {
                listener = wListener.get();
            }

            if (listener != null) {
                listener.onProviderSelected(operator);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mOperators.size();
    }

    public interface UtilityProviderClick{
        void onProviderSelected(Operator operator);
    }

    /**
     * The item id is simply the position, for example item 3 has id 3, so an id follows the
     * position and not the operator.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public ImageView providerImg;
        public TextView providerNameTxt, providercodeTxt;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // The whole row view is kept as the click target.
            rootView = itemView;
            providerImg = itemView.findViewById(R.id.provider_image);
            providercodeTxt = itemView.findViewById(R.id.provider_code);
            providerNameTxt = itemView.findViewById(R.id.provider_name);
        }
    }
}
