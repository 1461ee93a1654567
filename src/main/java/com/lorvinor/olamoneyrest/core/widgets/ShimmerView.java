/*
 * Draws a rounded placeholder rectangle and sweeps a gradient strip across it while fading the
 * strip's alpha, driven by two repeating 2000 ms animators built in init. The animators start when
 * the view becomes visible or is attached, and are cancelled when it turns invisible or gone or is
 * detached. The position listener moves the strip and invalidates; the alpha listener only changes
 * the alpha. Each listener cancels its own animator if it fires while the view is off the window.
 * onSizeChanged supplies the rectangle that onDraw paints under the strip.
 */
package com.lorvinor.olamoneyrest.core.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;

import androidx.core.view.ViewCompat;
import androidx.core.view.animation.PathInterpolatorCompat;

import com.lorvinor.olamoneyrest.R;

/**
 * Custom view to draw shimmer effect
 */

public class ShimmerView extends View {

    private static final int ANIMATION_DURATION = 2000; // TODO: Should be from animation resource
    private ValueAnimator shimmerPositionAnimator; // Gradient drawable animator
    private ValueAnimator shimmerAlphaAnimator; // Alpha effect animator - non linear

    private Paint backgroundPaint;
    private RectF backgroundRectangle;
    private Drawable shimmerGradientDrawable;
    private float shadowWidth, cornerRadius;

    /**
     * Maps the animated value to the strip's left edge, value times width, with a strip
     * shadowWidth wide and full height; for a 300 px wide view, -1 puts the left edge at -300 (off
     * screen), 0 at 0 and 1 at 300, just past the right edge.
     */
    private ValueAnimator.AnimatorUpdateListener animatorUpdateListener =
            new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    if (ViewCompat.isAttachedToWindow(ShimmerView.this)) {
                        float newPosition = (float) valueAnimator.getAnimatedValue();
                        float toRight = newPosition * getWidth();
                        shimmerGradientDrawable.setBounds((int) (toRight),
                                0,
                                (int) (toRight + shadowWidth),
                                getHeight());
                        ShimmerView.this.invalidate();
                    } else {
                        // A tick after detachment stops the loop here instead of moving a drawable
                        // that is no longer on screen.
                        valueAnimator.cancel();
                    }

                }
            };

    private ValueAnimator.AnimatorUpdateListener alphaAnimatorUpdateListener =
            new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    if (ViewCompat.isAttachedToWindow(ShimmerView.this)) {
                        // Alpha runs from 255 to 127, so the strip fades to about half opacity
                        // each cycle; this listener does not invalidate, so the change shows on
                        // the next redraw, which the position listener requests.
                        int newAlpha = (int) valueAnimator.getAnimatedValue();
                        shimmerGradientDrawable.setAlpha(newAlpha);

                    } else {
                        valueAnimator.cancel();
                    }

                }
            };


    public ShimmerView(Context context) {
        super(context);
        init();
    }

    public ShimmerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ShimmerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        shimmerPositionAnimator = ValueAnimator.ofFloat(-1, 1);
        shimmerAlphaAnimator = ValueAnimator.ofInt(255, 127);
        shimmerAlphaAnimator.setDuration(ANIMATION_DURATION);
        shimmerPositionAnimator.setDuration(ANIMATION_DURATION);
        // Cubic curve with control points (0,0) and (0.2,1): the sweep starts quickly and slows
        // toward the end; only the position animator gets it.
        Interpolator interpolator = PathInterpolatorCompat.create(0f, 0f, 0.2f, 1f);
        shimmerPositionAnimator.setInterpolator(interpolator);
        shimmerAlphaAnimator.setRepeatCount(ValueAnimator.INFINITE);
        shimmerPositionAnimator.setRepeatCount(ValueAnimator.INFINITE);
        shimmerPositionAnimator.addUpdateListener(animatorUpdateListener);
        shimmerAlphaAnimator.addUpdateListener(alphaAnimatorUpdateListener);
        backgroundPaint = new Paint();
        backgroundPaint.setColor(getResources().getColor(R.color.shimmer));
        // mutate() gives this view its own drawable state, so the setAlpha and setBounds calls
        // here do not change other users of the same resource.
        shimmerGradientDrawable =
                getResources().getDrawable(R.drawable.shimmer).mutate();
        shadowWidth =
                getResources().getDimension(R.dimen.shimmer_shadow_width);
        cornerRadius =
                getResources().getDimension(R.dimen.shimmer_corner_radius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Uses the rectangle from the last onSizeChanged; the background is painted first so the
        // gradient strip lands on top.
        canvas.drawRoundRect(backgroundRectangle, cornerRadius, cornerRadius, backgroundPaint);
        shimmerGradientDrawable.draw(canvas);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        // VISIBLE starts both animators, while INVISIBLE and GONE both cancel them; the value is
        // the visibility reported for changedView, which may be this view or an ancestor.
        switch (visibility) {
            case VISIBLE:
                shimmerPositionAnimator.start();
                shimmerAlphaAnimator.start();
                break;
            case INVISIBLE:
            case GONE:
                shimmerPositionAnimator.cancel();
                shimmerAlphaAnimator.cancel();
                break;
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only the position animator's state is checked, and both are cancelled together, so the
        // pair is started and stopped as one unit.
        if (shimmerPositionAnimator != null && shimmerPositionAnimator.isStarted()) {
            shimmerPositionAnimator.cancel();
            shimmerAlphaAnimator.cancel();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (shimmerPositionAnimator != null && !shimmerPositionAnimator.isStarted()) {
            shimmerPositionAnimator.start();
            shimmerAlphaAnimator.start();
        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        // The background rectangle covers the full view bounds, for example 0,0 to 300,48 after a
        // 300 by 48 layout.
        backgroundRectangle = new RectF(0, 0, w, h);
        super.onSizeChanged(w, h, oldW, oldH);
    }
}
