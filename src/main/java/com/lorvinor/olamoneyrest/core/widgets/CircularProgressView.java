/*
 * Draws a stroked arc inside a square at the view's top-left corner. The constructor reads
 * progress, maximum, start angle, duration, mode, colour and thickness once. onSizeChanged fits
 * the arc's bounds. onDraw then either fills progress/maxProgress of the circle or draws a fixed
 * arc offset by mRotation. In indeterminate mode a looping ValueAnimator moves mRotation from 0 to
 * 360 and redraws each frame. It is started on attach, on becoming visible and on
 * setIndeterminate, and cancelled on detach and when hidden.
 */
package com.lorvinor.olamoneyrest.core.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.lorvinor.olamoneyrest.R;

/**
 * Round progress ring. Determinate, it fills the arc up to progress/maxProgress; indeterminate, a
 * fixed arc keeps turning while the view is shown.
 */
public class CircularProgressView extends View {
    /**
     * Length in degrees of the turning arc in indeterminate mode.
     */
    private static final float INDETERMINATE_SWEEP = 90f;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBounds = new RectF();
    private boolean mIndeterminate;
    private boolean mAutostart;
    private float mProgress;
    private float mMaxProgress;
    private float mStartAngle;
    private float mRotation;
    private int mAnimDuration;
    private ValueAnimator mAnimator;

    public CircularProgressView(Context context) {
        this(context, null);
    }

    public CircularProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Values missing from the XML fall back to the integer resources; indeterminate and
        // autostart default to true.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircularProgressView, defStyleAttr, 0);
        try {
            mProgress = a.getFloat(R.styleable.CircularProgressView_cpv_progress,
                    getResources().getInteger(R.integer.cpv_default_progress));
            mMaxProgress = a.getFloat(R.styleable.CircularProgressView_cpv_maxProgress,
                    getResources().getInteger(R.integer.cpv_default_max_progress));
            mStartAngle = a.getFloat(R.styleable.CircularProgressView_cpv_startAngle,
                    getResources().getInteger(R.integer.cpv_default_start_angle));
            mAnimDuration = a.getInteger(R.styleable.CircularProgressView_cpv_animDuration,
                    getResources().getInteger(R.integer.cpv_default_anim_duration));
            mIndeterminate = a.getBoolean(R.styleable.CircularProgressView_cpv_indeterminate, true);
            mAutostart = a.getBoolean(R.styleable.CircularProgressView_cpv_animAutostart, true);
            mPaint.setColor(a.getColor(R.styleable.CircularProgressView_cpv_color,
                    getResources().getColor(R.color.ola_action)));
            // Default thickness is 4 dp in pixels, for example 12 px at density 3.
            mPaint.setStrokeWidth(a.getDimension(R.styleable.CircularProgressView_cpv_thickness,
                    4 * getResources().getDisplayMetrics().density));
        } finally {
            a.recycle();
        }
        // Stroke only, so the arc is a line rather than a filled wedge; round caps soften both
        // ends.
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public boolean isIndeterminate() {
        return mIndeterminate;
    }

    public void setIndeterminate(boolean indeterminate) {
        mIndeterminate = indeterminate;
        // Restarts so the new mode takes effect: going determinate cancels the turning, going
        // indeterminate starts it.
        startAnimation();
    }

    public float getProgress() {
        return mProgress;
    }

    public void setProgress(float progress) {
        mProgress = progress;
        invalidate();
    }

    public float getMaxProgress() {
        return mMaxProgress;
    }

    public void setMaxProgress(float maxProgress) {
        mMaxProgress = maxProgress;
        invalidate();
    }

    /**
     * Turns the ring while indeterminate; a determinate ring only redraws.
     */
    public void startAnimation() {
        // Cancelling first keeps a single animator running, so repeated calls do not stack
        // rotations.
        stopAnimation();
        if (mIndeterminate) {
            mAnimator = ValueAnimator.ofFloat(0f, 360f);
            // One full turn takes four times the configured duration, for example 4000 ms when the
            // duration is 1000.
            mAnimator.setDuration(mAnimDuration * 4L);
            mAnimator.setInterpolator(new LinearInterpolator());
            mAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mAnimator.addUpdateListener(animation -> {
                mRotation = (float) animation.getAnimatedValue();
                invalidate();
            });
            mAnimator.start();
        }
        invalidate();
    }

    public void stopAnimation() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mAutostart) {
            startAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Hiding stops the turning; showing again restarts it only when autostart is on and the
        // view is in a window.
        if (visibility != VISIBLE) {
            stopAnimation();
        } else if (mAutostart && isAttachedToWindow()) {
            startAnimation();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Half the stroke lies outside the path, so the bounds are pulled in by half the stroke
        // plus the larger of left and top padding. Example: w 100, h 80, stroke 8 and padding 4
        // give inset 8, size 80 and bounds 8,8 to 72,72.
        float inset = mPaint.getStrokeWidth() / 2 + Math.max(getPaddingLeft(), getPaddingTop());
        float size = Math.min(w, h);
        mBounds.set(inset, inset, size - inset, size - inset);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mIndeterminate) {
            // Canvas angles start at the three o'clock position and grow clockwise; mRotation
            // advances the start.
            canvas.drawArc(mBounds, mStartAngle + mRotation, INDETERMINATE_SWEEP, false, mPaint);
        } else if (mMaxProgress > 0) {
            // Progress above the maximum is capped at a full circle. Example: 30 of 120 sweeps 90
            // degrees; 150 of 120 sweeps 360.
            float sweep = Math.min(mProgress, mMaxProgress) / mMaxProgress * 360f;
            canvas.drawArc(mBounds, mStartAngle, sweep, false, mPaint);
        }
    }
}
