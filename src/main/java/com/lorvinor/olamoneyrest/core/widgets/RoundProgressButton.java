package com.lorvinor.olamoneyrest.core.widgets;

import android.content.Context;
import android.util.AttributeSet;

public class RoundProgressButton extends ProgressButton {

    public RoundProgressButton(Context context) {
        super(context);
    }

    public RoundProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Half the smaller side as corner radius makes the button fully round, and the dots scale with
     * its size. For 48x48 the radius is 24, the dot max radius is 4 and the gap is (int) 10.4 =
     * 10.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        //TODO: Bad way to do this. Tackle it later. Need to change later
        final int minumMinimumWidth = 24;
        int minimumWidth = minumMinimumWidth;
        // 24 is used only when the measured size is zero.
        int defaultWidth = getMeasuredWidth() > 0 ? getMeasuredWidth() : minimumWidth;
        int defaultHeight = getMeasuredHeight() > 0 ? getMeasuredHeight() : minimumWidth;

        buttonCornerRadius = Math.min(defaultWidth, defaultHeight) / 2;
        mDotMaxRadius = (Math.min(defaultWidth, defaultHeight) / 12.0f);

        //TODO: Change to relative using dimens
        mDotGap = (int) (2.6 * mDotMaxRadius);
    }
}
