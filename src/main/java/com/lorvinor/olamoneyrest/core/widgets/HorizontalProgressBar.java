/*
 * An indeterminate progress bar that slides a filled segment, half the view's width, from left to
 * right without end, wrapping it around the edges. A main-looper Handler reposts a Runnable that
 * only invalidates the view. Each onDraw paints the segment and then advances it by MOVE_BY
 * pixels. While the segment straddles the right edge it is drawn as two rectangles, a tail at the
 * right end and a head at the left. The loop starts in the constructor and restarts on attach or
 * when the view is made visible.
 */
package com.lorvinor.olamoneyrest.core.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.lorvinor.olamoneyrest.R;

public class HorizontalProgressBar extends View {

    /**
     * Milliseconds between invalidate calls; together with MOVE_BY this sets the sliding speed.
     */
    private static final int DELAY = 5;
    private static final int MOVE_BY = 15;
    private Paint mForegroundPaint;
    /**
     * Holds a resolved color value, not a resource id: it comes from getColor and goes straight to
     * Paint.setColor.
     */
    private int mForegroundColorId;

    private float mTotalProgressBarLength;

    private RectF mTailRect;
    private RectF mHeadRect;

    /**
     * startX is the segment's leading (right) edge and endX its trailing (left) edge, in pixels.
     */
    private int startX;
    private int endX;

    private Handler mProgressAnimationHandler;
    /**
     * Redraws and reposts itself every DELAY ms on the main looper. It runs from construction
     * until setVisibility hides the view or the view is detached from its window.
     */
    private Runnable mProgressThread = new Runnable() {
        @Override
        public void run() {
            invalidate();
            mProgressAnimationHandler.postDelayed(mProgressThread, DELAY);
        }
    };

    public HorizontalProgressBar(Context context) {
        super(context);
        mForegroundColorId = this.getResources().getColor(R.color.ola_action);
        init(context);
    }

    public HorizontalProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray attrsArray = context.obtainStyledAttributes(attrs, R.styleable.HorizontalProgressBar);
        try {
            mForegroundColorId = attrsArray.getColor(R.styleable.HorizontalProgressBar_foregroundColor, this.getResources().getColor(R.color.ola_action));
        } finally {
            attrsArray.recycle();
        }

        init(context);
    }

    public HorizontalProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray attrsArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.HorizontalProgressBar, 0, 0);
        try {
            mForegroundColorId = attrsArray.getColor(R.styleable.HorizontalProgressBar_foregroundColor, this.getResources().getColor(R.color.ola_action));
        } finally {
            attrsArray.recycle();
        }

        init(context);
    }

    private void init(Context context) {
        mForegroundPaint = new Paint();
        mForegroundPaint.setAntiAlias(true);
        mForegroundPaint.setColor(mForegroundColorId);
        mForegroundPaint.setStyle(Paint.Style.FILL);

        mProgressAnimationHandler = new Handler(context.getMainLooper());
        start();
    }

    private void start() {
        // Removing any pending run first keeps a single loop going, however many times start is
        // called.
        mProgressAnimationHandler.removeCallbacks(mProgressThread);
        mProgressAnimationHandler.post(mProgressThread);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // onDetachedFromWindow stopped the loop, so it restarts here only when the view is
        // visible.
        if (getVisibility() != View.GONE && getVisibility() != View.INVISIBLE) {
            start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        mProgressAnimationHandler.removeCallbacks(mProgressThread);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        // Built on the first draw, after onMeasure has set the segment length. Width 400 gives
        // length 200, startX = 100 and endX = width-100.
        if (mHeadRect == null || mTailRect == null) {
            mTailRect = new RectF(0,
                    0,
                    getWidth(),
                    getHeight());

            mHeadRect = new RectF(0,
                    0,
                    getWidth(),
                    getHeight());

            startX = (int) (mTotalProgressBarLength / 2);
            endX = (int) (getWidth() - mTotalProgressBarLength / 2);
        }

        // An edge that has run past the width is reset to 0, not to its overshoot, and at most one
        // edge resets per frame.
        if (endX >= getWidth()) {
            endX = 0;
        } else if (startX >= getWidth()) {
            startX = 0;
        }

        // When startX <= endX, the tail covers endX..width and the head covers 0..startX.
        // Otherwise both rects cover the same span, endX..startX. With width 400, endX 405 resets
        // to 0 while startX is 205, so both draw 0..205.
        mTailRect.left = endX;
        mTailRect.right = startX <= endX ? getWidth() : startX;
        mHeadRect.right = startX;
        mHeadRect.left = startX > endX ? endX : 0;

        canvas.drawRect(mTailRect, mForegroundPaint);
        canvas.drawRect(mHeadRect, mForegroundPaint);
        // Advancing after drawing means the next invalidate shows the segment 15 px further right.
        endX += MOVE_BY;
        startX += MOVE_BY;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Segment length is half the width the parent offers; it is read only when the rects are
        // first built.
        mTotalProgressBarLength = MeasureSpec.getSize(widthMeasureSpec) * 0.5f;
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setVisibility(int visibility) {
        // Hiding cancels the pending frame so no redraws run while hidden; any other value
        // restarts the loop.
        if (visibility == View.GONE || visibility == View.INVISIBLE) {
            mProgressAnimationHandler.removeCallbacks(mProgressThread);
        } else {
            start();
        }

        super.setVisibility(visibility);
    }

    public interface AnimationCompletedCallback {
        void onAnimationCompleted();
    }
}
