package com.lorvinor.olamoney.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.LinearLayout;

public class MerchantIconGridView extends GridView {


    public MerchantIconGridView(final Context context) {
        super(context);
    }

    public MerchantIconGridView(final Context context,
                                final AttributeSet attrs) {
        super(context, attrs);
    }

    public MerchantIconGridView(final Context context,
                                final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The parent is left free to intercept, so vertical gestures can scroll the page.
        requestDisallowInterceptTouchEvent(false); // allow parent scrolling
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightSpec;

        // Measure with the largest possible height so that every row is laid out
        heightSpec = MeasureSpec.makeMeasureSpec(
                MEASURED_SIZE_MASK, MeasureSpec.AT_MOST);
        // Ends up as tall as all its rows need. The grid then does not scroll on its own.
        super.onMeasure(widthMeasureSpec, heightSpec);
        ((LinearLayout.LayoutParams) getLayoutParams()).height = getMeasuredHeight();
    }
}
