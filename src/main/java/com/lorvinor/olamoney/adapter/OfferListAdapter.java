/*
 * Backs a ListView of offer rows for one coupon category fixed at construction. The category, not
 * the position, picks the row layout: ALL gets a row with image and description, and any other
 * non-null category gets a row that also shows address and distance. getView inflates a row once,
 * caches its views in a ViewHolder kept as the row's tag and reuses them afterwards. setView then
 * fills the views from the coupon and loads its image through Picasso with a per-coupon
 * placeholder.
 */
package com.lorvinor.olamoney.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvinor.olamoney.R;
import com.lorvinor.olamoney.utils.OfferUtils;
import com.lorvinor.olamoneyrest.models.Coupon;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class OfferListAdapter extends BaseAdapter {

    /**
     * Row type codes returned by getItemViewType; they must stay below getViewTypeCount, which is
     * 2.
     */
    private static final int ALL = 0;
    private static final int NEAR = 1;

    private final LayoutInflater mLayoutInflater;
    private final OfferUtils.CouponType mType;
    private final Context mContext;
    private List<Coupon> mCoupons;

    public OfferListAdapter(OfferUtils.CouponType type, List<Coupon> couponList, Context context) {
        this.mType = type;
        this.mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        setData(couponList);
    }

    @Override
    public int getCount() {
        return mCoupons != null ? mCoupons.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        if (position < 0 || mCoupons == null || position >= mCoupons.size()) {
            return null;
        }
        return mCoupons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Since the type comes from mType, every row of one adapter uses the same layout, so a
            // recycled view always carries the matching holder.
            if (getItemViewType(position) == ALL) {
                // With no parent given, the inflater does not apply the XML root's layout params.
                convertView = mLayoutInflater.inflate(R.layout.offer_row_all, null, false);
                holder = new ViewHolder();
                holder.image = convertView.findViewById(R.id.offer_image);
                holder.desc = convertView.findViewById(R.id.offer_desc);
                convertView.setTag(holder);
            } else {
                convertView = mLayoutInflater.inflate(R.layout.offer_row_near, null, false);
                holder = new ViewHolder();
                holder.image = convertView.findViewById(R.id.offer_image);
                holder.desc = convertView.findViewById(R.id.offer_desc);
                holder.address = convertView.findViewById(R.id.offer_address);
                holder.distance = convertView.findViewById(R.id.offer_distance);
                convertView.setTag(holder);
            }
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        setView(holder, position);
        return convertView;
    }

    private void setView(ViewHolder holder, int position) {
        // getItem returns null for an out-of-range position or a missing list, and the row's views
        // are then left as they were.
        Coupon coupon = (Coupon) getItem(position);
        if (coupon == null) {
            return;
        }

        holder.desc.setText(coupon.description);

        String imagePath = OfferUtils.getImagePath(mContext, coupon);

        Picasso.get().
                load(imagePath).
                placeholder(OfferUtils.getDefaultDrawable(coupon)).
                into(holder.image);

        if (getItemViewType(position) == NEAR) {
            // Prefers shortAddress and falls back to the full address when shortAddress is null or
            // empty.
            if (TextUtils.isEmpty(coupon.shortAddress)) {
                holder.address.setText(coupon.address);
            } else {
                holder.address.setText(coupon.shortAddress);
            }
            // The offer_distance string is formatted with two arguments, the distance value and
            // then its unit.
            holder.distance.setText(mContext.getString(R.string.offer_distance,
                    coupon.distance, coupon.distanceMetric));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null type falls back to ALL; NEAR or any other value gives the near layout.
        return mType != null && mType != OfferUtils.CouponType.ALL ? NEAR : ALL;
    }

    public void setData(List<Coupon> couponList) {
        // Replaces the previous data with a copy; couponList must be non-null, since addAll needs
        // a collection.
        this.mCoupons = new ArrayList<>();
        this.mCoupons.addAll(couponList);
        notifyDataSetChanged();
    }

    /**
     * Creates the list on first use and appends, keeping existing rows.
     */
    public void addData(List<Coupon> couponList) {
        if (this.mCoupons == null) {
            mCoupons = new ArrayList<>();
        }
        this.mCoupons.addAll(couponList);
        notifyDataSetChanged();
    }

    /**
     * Lets findViewById run once per inflated row; address and distance stay null for ALL rows.
     */
    public class ViewHolder {
        ImageView image;
        TextView distance;
        TextView address;
        TextView desc;
    }
}
