/*
 * Inflates a titled offers section around an OffersView and configures it from XML: offers_type
 * picks a CouponType by position and offers_title sets the header text. setType, refresh and
 * isShowing forward to the inner OffersView, and the view-all button logs an event and opens
 * OfferActivity.
 */
package com.lorvinor.olamoney.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvinor.olamoney.R;
import com.lorvinor.olamoney.SessionInfo;
import com.lorvinor.olamoney.activities.OfferActivity;
import com.lorvinor.olamoney.analytics.EventsManager;
import com.lorvinor.olamoney.utils.OfferUtils.CouponType;
import com.lorvinor.olamoneyrest.models.Coupon;

import java.util.List;

public class OffersViewLayout extends LinearLayout {
    private OffersView mOffersView;

    public OffersViewLayout(Context context) {
        super(context);
        init(context, null);
    }

    public OffersViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public OffersViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        inflate(context, R.layout.offers_view_layout, this);
        // Without attributes mOffersView stays null, so setType and refresh do nothing, isShowing
        // returns false, and the view-all button gets no listener.
        if (attrs == null) return;
        TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.OffersViewLayout, 0, 0);
        mOffersView = findViewById(R.id.offers_view);
        // The value indexes CouponType.values(); e.g. 0 selects the first declared constant, while
        // -1 (unset) or an out-of-range value skips setType and so the first load.
        int couponType = a.getInteger(R.styleable.OffersViewLayout_offers_type, -1);
        CouponType[] couponTypes = CouponType.values();
        if (couponType >= 0 && couponType < couponTypes.length) {
            // Setting the type also triggers the first load of offers.
            setType(couponTypes[couponType]);
        }
        // A missing title gives an empty header instead of the layout's own text.
        String title = "";
        if (a.getString(R.styleable.OffersViewLayout_offers_title) != null) {
            title = a.getString(R.styleable.OffersViewLayout_offers_title);
        }
        setTitle(title);
        a.recycle();
        findViewById(R.id.view_all).setOnClickListener(view -> {
            EventsManager.tagEvent("Offer view all click");
            Intent intent = new Intent(getContext(), OfferActivity.class);
            List<Coupon> couponList = SessionInfo.getInstance(getContext()).getNearCouponsList();
            // When the session holds no near coupons, the activity receives page 1; otherwise no
            // page extra is sent.
            if (couponList == null || couponList.isEmpty()) {
               intent.putExtra("page",  1);
            }
            getContext().startActivity(intent);
        });
    }

    public void setTitle(String title) {
        TextView titleTextView = findViewById(R.id.offers_layout_title);
        titleTextView.setText(title);
    }

    public void setType(CouponType type) {
        if (mOffersView != null) {
            mOffersView.setType(type);
        }
    }

    public boolean isShowing() {
        boolean isShowing = false;
        if (mOffersView != null) {
            isShowing = mOffersView.isShowing();
        }
        return isShowing;
    }

    public void refresh() {
        if (mOffersView != null) {
            mOffersView.refresh();
        }
    }
}
