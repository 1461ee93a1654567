/*
 * A text button that can replace its label with a rounded background and three pulsing dots while
 * work is in progress. init builds three scale animators that repeat forever in reverse and share
 * one easing curve; two of them are delayed by half a duration and by a full duration, and all
 * three are played together. Their update listeners write the per-dot radius fractions that onDraw
 * reads, and onMeasure derives the dot size and spacing from the view size. startProgress and
 * stopProgress switch showProgress, run or cancel the animation and change the enabled state. The
 * attach, detach and visibility callbacks also start or cancel the animation.
 */
package com.lorvinor.olamoneyrest.core.widgets;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.view.animation.PathInterpolatorCompat;

import com.lorvinor.olamoneyrest.R;

public class ProgressButton extends androidx.appcompat.widget.AppCompatTextView {

    /**
     * Length in ms of one grow or shrink pass of a dot; the second and third dots start 300 and
     * 600 ms later.
     */
    private final int ANIMATION_DURATION = 600;
    /**
     * Current radius of each dot as a fraction of mDotMaxRadius; the animators move it between
     * 0.67 and 1.
     */
    float d1RadiusFraction = 0.55f;
    float d2RadiusFraction = 0.55f;
    float d3RadiusFraction = 0.55f;
    protected float mDotMaxRadius;
    protected float mDotGap;
    protected int buttonCornerRadius;
    private Paint pBackground;
    private Paint dotPaint;
    private AnimatorSet animatorSet;
    private boolean showProgress;
    private RectF progressRectBackground = new RectF();
    private int dotColor;
    private int backgroundColor;
    /**
     * Enabled state from android:enabled (default true); init applies it at its end.
     */
    private boolean mEnabled;

    public ProgressButton(Context context) {
        super(context);
        dotColor = getResources().getColor(android.R.color.white);
        backgroundColor = Color.argb(255, 166, 215, 168);
        mEnabled = true;
        init();
    }

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources.Theme theme = context.getTheme();
        // Reads the custom progressButton attributes; the array is recycled in finally even if a
        // read throws.
        TypedArray ta = theme.obtainStyledAttributes(attrs, R.styleable.progressButton, 0, 0);
        try {
            showProgress = ta.getBoolean(R.styleable.progressButton_showProgress, false);
            // Starting in progress mode disables the button.
            setEnabled(!showProgress);
            dotColor = ta.getColor(R.styleable.progressButton_progressDotColor, getResources().getColor(android.R.color.white));
            backgroundColor = ta.getColor(R.styleable.progressButton_progressBackgroundColor, Color.argb(255, 166, 215, 168));
            mEnabled = ta.getBoolean(R.styleable.progressButton_android_enabled, true);
        } finally {
            ta.recycle();
        }
        init();
    }

    public ProgressButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        dotColor = getResources().getColor(android.R.color.white);
        backgroundColor = Color.argb(255, 166, 215, 168);
        mEnabled = true;
        init();
    }

    /**
     * Each constructor calls this after setting the colours, because the paints read dotColor and
     * backgroundColor here.
     */
    private void init() {
        dotPaint = new Paint();
        dotPaint.setColor(dotColor);
        buttonCornerRadius = (int) getResources().getDimension(R.dimen.progress_button_corner_radius);

        pBackground = new Paint();
        pBackground.setColor(backgroundColor);


        // Cubic-bezier easing shared by all three dots.
        final Interpolator interpolator = PathInterpolatorCompat.create(0.785f, 0.135f, 0.150f, 0.860f);
        final ValueAnimator d1ScaleAnim = ValueAnimator.ofFloat(.670f, 1f);
        // INFINITE repeats with REVERSE mode make each dot grow from 0.67 to 1 and shrink back,
        // over and over.
        d1ScaleAnim.setRepeatCount(ValueAnimator.INFINITE);
        d1ScaleAnim.setRepeatMode(ValueAnimator.REVERSE);
        d1ScaleAnim.setInterpolator(interpolator);
        d1ScaleAnim.setDuration(ANIMATION_DURATION);
        d1ScaleAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                d1RadiusFraction = (float) valueAnimator.getAnimatedValue();
                invalidate();
            }
        });

        final ValueAnimator d2ScaleAnim = ValueAnimator.ofFloat(.670f, 1f);
        d2ScaleAnim.setRepeatCount(ValueAnimator.INFINITE);
        d2ScaleAnim.setRepeatMode(ValueAnimator.REVERSE);
        d2ScaleAnim.setInterpolator(interpolator);
        // The half-duration delay offsets the middle dot from the first, so the pulse moves across
        // the dots.
        d2ScaleAnim.setStartDelay(ANIMATION_DURATION / 2);
        d2ScaleAnim.setDuration(ANIMATION_DURATION);
        d2ScaleAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                d2RadiusFraction = (float) valueAnimator.getAnimatedValue();
            }
        });


        final ValueAnimator d3ScaleAnim = ValueAnimator.ofFloat(.670f, 1f);
        d3ScaleAnim.setRepeatCount(ValueAnimator.INFINITE);
        d3ScaleAnim.setRepeatMode(ValueAnimator.REVERSE);
        d3ScaleAnim.setInterpolator(interpolator);
        d3ScaleAnim.setDuration(ANIMATION_DURATION);
        d3ScaleAnim.setStartDelay(ANIMATION_DURATION);
        d3ScaleAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                d3RadiusFraction = (float) valueAnimator.getAnimatedValue();
            }
        });

        animatorSet = new AnimatorSet();
        // The set starts all three together; the stagger comes only from the start delays.
        animatorSet.playTogether(d1ScaleAnim, d2ScaleAnim, d3ScaleAnim);

        setEnabled(mEnabled);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // In progress mode the text is not drawn. Instead a full-size rounded rect is drawn, with
        // three dots centred vertically and placed mDotGap apart around the horizontal centre.
        if (showProgress) {
            canvas.drawRoundRect(progressRectBackground, buttonCornerRadius, buttonCornerRadius, pBackground);
            canvas.drawCircle(canvas.getWidth() / 2 - mDotGap, canvas.getHeight() / 2, mDotMaxRadius * d1RadiusFraction,
                    dotPaint);
            canvas.drawCircle(canvas.getWidth() / 2, canvas.getHeight() / 2, mDotMaxRadius * d2RadiusFraction,
                    dotPaint);
            canvas.drawCircle(canvas.getWidth() / 2 + mDotGap, canvas.getHeight() / 2, mDotMaxRadius * d3RadiusFraction,
                    dotPaint);
        } else {
            super.onDraw(canvas);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The animation starts on attach whenever it is not running, even outside progress mode;
        // onDraw shows the dots only while showProgress is set.
        if (animatorSet != null && !animatorSet.isStarted())
            animatorSet.start();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        // Hiding the view cancels the animation and re-enables the button if it was in progress.
        // Showing it restarts the animation only in progress mode.
        switch (visibility) {
            case VISIBLE:
                if (showProgress) {
                    animatorSet.start();
                    setEnabled(false);
                }
                break;
            case GONE:
            case INVISIBLE:
                if (animatorSet != null && animatorSet.isStarted()) {
                    animatorSet.cancel();
                    if (showProgress)
                        setEnabled(true);
                }
        }
    }

    /**
     * Turns on progress mode, which onDraw uses to draw the dots in place of the text.
     */
    public void startProgress() {
        showProgress = true;
        // Starts the animation only when it was not already running, and always disables the button.
        if (!animatorSet.isStarted()) {
            animatorSet.start();
        }
        setEnabled(false);
    }

    public boolean inProgressState() {
        return showProgress;
    }

    public void stopProgress() {
        // The old mode is kept so the button is re-enabled only when leaving progress mode; the
        // cancel and redraw happen only if the animation is running.
        final boolean wasInProgress = showProgress;
        showProgress = false;
        if (animatorSet.isStarted()) {
            animatorSet.cancel();
            if (wasInProgress)
                setEnabled(true);
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The 24 px fallback applies only when the measured size is zero.
        final int desiredWidth = 24;
        final int desiredHeight = 24;

        final int widthSize = getMeasuredWidth() > 0 ? getMeasuredWidth() : desiredWidth;
        final int heightSize = getMeasuredHeight() > 0 ? getMeasuredHeight() : desiredHeight;
        progressRectBackground.set(0, 0, widthSize, heightSize);

        // For example, a 200x48 view gets radius 48/8 = 6 and gap (int)(6*2.6) = 15, so the outer
        // dots sit 15 px left and right of centre.
        mDotMaxRadius = Math.min(widthSize, heightSize) / 8F;
        mDotGap = (int) (mDotMaxRadius * 2.6d);

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels the looping animation once the view leaves the window.
        if (animatorSet != null && animatorSet.isStarted())
            animatorSet.cancel();
    }

}
