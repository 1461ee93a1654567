/*
 * Horizontal strip of coupon offers whose adapter is created in the base class's init hook.
 * setType stores a coupon type and refresh loads its offers from OfferUtils; an empty NEAR result
 * falls back to ALL, and if the list is still empty the strip hides. Showing or hiding is also
 * applied to the grandparent when that is an OffersViewLayout, so the whole section appears or
 * disappears with the list.
 */
package com.lorvinor.olamoney.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewParent;

import com.lorvinor.olamoney.adapter.OfferHorizontalAdapter;
import com.lorvinor.olamoney.utils.OfferUtils;
import com.lorvinor.olamoney.utils.OfferUtils.CouponType;
import com.lorvinor.olamoneyrest.models.Coupon;

import java.util.List;

public class OffersView extends HorizontalRecyclerView {
    private OfferHorizontalAdapter mOfferHorizontalAdapter;
    /**
     * Assigned after the base constructor's init call, which touches only the adapter.
     */
    private CouponType mType = CouponType.ALL;

    public OffersView(Context context) {
        super(context);
    }

    public OffersView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OffersView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init(Context context, AttributeSet attrs, int defStyle) {
        mOfferHorizontalAdapter = new OfferHorizontalAdapter(getContext());
        setAdapter(mOfferHorizontalAdapter);
    }

    public void setType(CouponType couponType) {
        // Null is ignored: the previous type stays and no refresh happens.
        if (couponType == null) return;
        mType = couponType;
        refresh();
    }

    public void refresh() {
        if (mType == null) {
            removeView();
            return;
        }
        List<Coupon> offersList = OfferUtils.getOffers(getContext(), mType);
        // Only NEAR falls back; e.g. NEAR with no offers retries ALL, while an empty ALL simply
        // hides the strip.
        if (offersList == null || offersList.isEmpty()) {
            if (mType == CouponType.NEAR) {
                offersList = OfferUtils.getOffers(getContext(), CouponType.ALL);
            }
        }
        if (offersList == null || offersList.isEmpty()) {
            // Hide the offers view and return.
            removeView();
            return;
        }
        showView();
        mOfferHorizontalAdapter.setData(offersList);
    }

    private void removeView() {
        setViewVisibility(GONE);
    }

    private void showView() {
        setViewVisibility(VISIBLE);
    }

    private ViewParent getGrandParent() {
        ViewParent viewParent = null;
        if (getParent() != null) {
            viewParent = getParent().getParent();
        }
        return viewParent;
    }

    public int getCount() {
        return (mOfferHorizontalAdapter == null) ? 0 : mOfferHorizontalAdapter.getItemCount();
    }

    private void setViewVisibility(int viewVisibility) {
        // Only the grandparent is checked, so the section is reached only when exactly one
        // container sits between it and this strip.
        if (getGrandParent() != null && getGrandParent() instanceof OffersViewLayout) {
            ((OffersViewLayout) getGrandParent()).setVisibility(viewVisibility);
        }
        setVisibility(viewVisibility);
    }

    /**
     * Visible with zero items counts as not showing.
     */
    public boolean isShowing() {
        // Based on visibility and on the adapter's item count.
        return getVisibility() == VISIBLE && mOfferHorizontalAdapter != null
                && mOfferHorizontalAdapter.getItemCount() > 0;
    }
}
