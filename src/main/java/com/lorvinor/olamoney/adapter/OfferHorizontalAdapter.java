/*
 * Feeds a horizontal RecyclerView of at most five offer cards built from a copied coupon list.
 * When fewer than three coupons arrive, setData appends a placeholder coupon whose couponType is
 * "more_offers", and getItemViewType maps that type to its own layout. Only normal cards get a
 * description, a Picasso image and the shared click listener. A click reads the holder stored in
 * the view's tag, logs an analytics event with the offer's display name and launches the coupon's
 * deep link.
 */
package com.lorvinor.olamoney.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.olamoney.R;
import com.lorvinor.olamoney.analytics.EventsManager;
import com.lorvinor.olamoney.utils.DeepLinkHandler;
import com.lorvinor.olamoney.utils.DeepLinkHelper;
import com.lorvinor.olamoney.utils.OfferUtils;
import com.lorvinor.olamoneyrest.models.Coupon;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OfferHorizontalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Caps getItemCount, so a list of 7 coupons shows only the first 5.
     */
    private static final int MAX_OFFERS_COUNT = 5;
    /**
     * For example, with 2 coupons setData appends the placeholder, giving 3 items.
     */
    private static final int MIN_OFFERS = 3;
    private static final int VIEW_TYPE_MORE_OFFER = 1;
    private static final int VIEW_TYPE_NORMAL = 2;
    private Context mContext;
    private List<Coupon> mCouponList;
    /**
     * Shared by every normal card, which finds its holder again through the tag set in
     * onCreateViewHolder.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ViewHolder holder = (ViewHolder) v.getTag();
            int position = holder.getAdapterPosition();
            // getAdapterPosition is negative when the row is no longer bound to an item, so the
            // tap is dropped instead of indexing the list.
            if (position < 0 || mCouponList == null) {
                return;
            }

            Map<String, String> user = new HashMap<>();
            user.put("Offer name", mCouponList.get(position).displayName);
            EventsManager.tagEvent("Offer click on dashboard", user);

            DeepLinkHandler deepLinkHandler = new DeepLinkHandler();
            deepLinkHandler.launch(mContext, DeepLinkHelper.getCouponDeepLink(mContext, mCouponList.get(position)));
        }
    };

    public OfferHorizontalAdapter(Context context) {
        mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View layout;
        switch (viewType) {
            case VIEW_TYPE_NORMAL:
                layout = layoutInflater.inflate(R.layout.offer_item, parent, false);
                layout.setOnClickListener(mOnClickListener);
                holder = new ViewHolder(layout);
                // The tag lets the shared click listener map a clicked view back to its holder and
                // its position.
                layout.setTag(holder);
                break;
            case VIEW_TYPE_MORE_OFFER:
                // The more-offers card gets no click listener and is never filled with data in
                // onBindViewHolder.
                layout = layoutInflater.inflate(R.layout.more_offer_item, parent, false);
                holder = new ViewHolder(layout);
                layout.setTag(holder);
                break;
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // The comparison ignores case, so "MORE_OFFERS" also selects the placeholder layout.
        if (mCouponList != null && "more_offers".
                equalsIgnoreCase(mCouponList.get(position).couponType)) {
            return VIEW_TYPE_MORE_OFFER;
        }
        return VIEW_TYPE_NORMAL;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position < 0) {
            return;
        }

        Coupon coupon = mCouponList.get(position);
        if (coupon == null) {
            return;
        }

        // Only normal cards are bound, because the placeholder coupon carries no description or
        // image.
        if (getItemViewType(position) == VIEW_TYPE_NORMAL) {
            ViewHolder viewHolderNormal = (ViewHolder) holder;
            viewHolderNormal.mDescView.setText(coupon.description);
            String imagePath = OfferUtils.getImagePath(mContext, coupon);
            Picasso.get().
                    load(imagePath).
                    placeholder(OfferUtils.getDefaultDrawable(coupon)).
                    into(viewHolderNormal.mImageView);
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 until setData or addData supplies a list.
        return mCouponList != null ? Math.min(mCouponList.size(), MAX_OFFERS_COUNT) : 0;
    }

    public void setData(List<Coupon> couponList) {
        if (couponList == null) {
            return;
        }

        // A fresh copy, so later changes to the caller's list don't reach the adapter without
        // another call.
        mCouponList = new ArrayList<>();
        mCouponList.addAll(couponList);
        if (mCouponList.size() < MIN_OFFERS) {
            Coupon coupon = new Coupon();
            coupon.couponType = "more_offers";
            mCouponList.add(coupon);
        }
        notifyDataSetChanged();
    }

    public void addData(List<Coupon> couponList) {
        if (couponList == null) {
            return;
        }
        if (mCouponList == null) {
            mCouponList = new ArrayList<>();
        }
        // Appends after whatever is already held, including a placeholder added by setData.
        mCouponList.addAll(couponList);
        notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mDescView;
        public ImageView mImageView;

        public ViewHolder(View view) {
            super(view);
            this.mDescView = view.findViewById(R.id.offers_desc);
            this.mImageView = view.findViewById(R.id.offers_image);
        }
    }
}
