/*
 * A deep link that opens OfferActivity with a Coupon attached under the "coupon" extra; both
 * constructors mark it INTERNAL with the LAUNCH_ACTIVITY action.
 */
package com.lorvinor.olamoney.models;

import android.content.Context;
import android.content.Intent;

import com.lorvinor.olamoney.activities.OfferActivity;
import com.lorvinor.olamoneyrest.models.Coupon;

public class CouponDeepLink extends DeepLink {

    private Coupon mCoupon;

    public CouponDeepLink(Context context) {
        this(context, null);
    }

    public CouponDeepLink(Context context, Coupon coupon) {
        super(context);
        setType(TYPE.INTERNAL);
        setAction(ACTION.LAUNCH_ACTIVITY);
        mCoupon = coupon;
    }

    @Override
    public Intent getIntent() {
        Intent intent = new Intent(getContext(), OfferActivity.class);
        // mCoupon is null after the one-argument constructor or setCoupon(null), and the extra is
        // still put in that case.
        intent.putExtra("coupon", mCoupon);
        return intent;
    }

    public Coupon getCoupon() {
        return mCoupon;
    }

    public void setCoupon(Coupon coupon) {
        mCoupon = coupon;
    }
}
