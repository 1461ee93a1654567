/*
 * Slides a caller-supplied view up from the bottom of a parent ViewGroup, can hide it again after
 * a delay, and slides it back down on dismiss. make wraps the view and stores the duration and
 * listener; show adds the snackbar to the parent and starts the slide-in once it has been laid
 * out. When the slide-in ends uncancelled, the listener hears onShortcutShown and, for a positive
 * duration, a timeout is posted that calls dismiss(true). mShowing is set by show and cleared only
 * when the slide-out ends and the view is removed.
 */
package com.lorvinor.olamoneyrest.core.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import com.google.android.material.animation.AnimationUtils;
import com.lorvinor.olamoneyrest.R;

public class ShortcutSnackbar extends FrameLayout {

    /**
     * onShortcutShown follows a slide-in that was not cancelled; onTimeout fires only when
     * dismissal comes from the posted timeout, not from the public dismiss().
     */
    public interface ShortcutListener {
        void onShortcutShown();
        void onTimeout();
    }

    private interface OnLayoutChangeListener {
        void onLayoutChange();
    }

    /**
     * Any duration of zero or below, this value included, skips posting the timeout, so the
     * snackbar stays until dismiss() is called.
     */
    public static final int DURATION_INDEFINITE = -1;

    private ViewGroup mParent;
    private int mDuration = 1000;
    private int mPreviousAnimatedIntValue;
    private boolean mShowing;
    private ShortcutListener mShortcutListener;
    private ShortcutSnackbar.OnLayoutChangeListener mOnLayoutChangeListener;
    private ValueAnimator mInAnimator;
    /**
     * Posted on mParent rather than on this view, so each removeCallbacks also goes through
     * mParent to cancel it.
     */
    private final Runnable mTimeoutRunnable = () -> dismiss(true);

    public ShortcutSnackbar(Context context) {
        super(context);
    }

    protected ShortcutSnackbar(ViewGroup parent, View view) {
        super(parent.getContext());

        Context context = parent.getContext();
        mParent = parent;
        setPadding((int) context.getResources().getDimension(R.dimen.recents_layout_margin), 0,
                (int) context.getResources().getDimension(R.dimen.recents_layout_margin),
                (int) context.getResources().getDimension(R.dimen.recents_layout_margin));
        addView(view);
        // Bottom gravity and full width are applied only for a FrameLayout parent; for other
        // parents no layout params are set here, so addView supplies the parent's defaults.
        if (mParent instanceof FrameLayout) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.BOTTOM;
            setLayoutParams(lp);
        }
        setClickable(true);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mOnLayoutChangeListener != null) {
            mOnLayoutChangeListener.onLayoutChange();
        }
    }

    public static com.lorvinor.olamoneyrest.core.widgets.ShortcutSnackbar make(
            final @NonNull ViewGroup parent, @NonNull View view, int duration, ShortcutListener listener) {
        ShortcutSnackbar shortcutSnackbar = new ShortcutSnackbar(parent, view);
        shortcutSnackbar.setDuration(duration);
        shortcutSnackbar.setTimeoutListener(listener);
        return shortcutSnackbar;
    }

    public void setDuration(int duration) {
        mDuration = duration;

    }

    private void setTimeoutListener(ShortcutListener listener) {
        mShortcutListener = listener;
    }

    public void show() {
        mShowing = true;
        // Clears a pending timeout, so calling show again while visible restarts the countdown
        // after the next slide-in.
        mParent.removeCallbacks(mTimeoutRunnable);
        if (getParent() == null) {
            mParent.addView(this);
        }
        // getHeight is zero before the first layout, so the slide-in would start at 0 and show no
        // motion; the deferred listener waits for onLayout, clears itself so it runs once, then
        // animates.
        if (ViewCompat.isLaidOut(this)) {
            animateViewIn();
        } else {
            mOnLayoutChangeListener = () -> {
                mOnLayoutChangeListener = null;
                animateViewIn();
            };
        }

    }

    private void animateViewIn() {
        // Starts one full height below the resting place and animates translationY to 0 over 250
        // ms; for a 120 px tall view, 120 to 0.
        final int translationY = getHeight();
        setTranslationY(translationY);
        final ValueAnimator animator = new ValueAnimator();
        animator.setIntValues(translationY, 0);
        mInAnimator = animator;
        animator.setInterpolator(AnimationUtils.FAST_OUT_SLOW_IN_INTERPOLATOR);
        animator.setDuration(250);
        animator.addUpdateListener(animation -> {
            int animatedIntValue = (int) animator.getAnimatedValue();
            setTranslationY(animatedIntValue);
            mPreviousAnimatedIntValue = animatedIntValue;
        });
        animator.addListener(new AnimatorListenerAdapter() {
            // Tracks cancellation so that a dismiss during the slide-in does not fire
            // onShortcutShown or post a timeout from onAnimationEnd, which still runs after
            // cancel.
            private boolean mCancelled;

            @Override
            public void onAnimationStart(Animator animation) {
                mPreviousAnimatedIntValue = translationY;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mCancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mCancelled) {
                    return;
                }
                mPreviousAnimatedIntValue = 0;
                if (mShortcutListener != null) {
                    mShortcutListener.onShortcutShown();
                }
                if (mDuration > 0) {
                    mParent.removeCallbacks(mTimeoutRunnable);
                    mParent.postDelayed(
                            mTimeoutRunnable, mDuration);
                }
            }
        });
        animator.start();
    }

    public boolean isShowing() {
        return mShowing;
    }

    public void dismiss() {
        dismiss(false);
    }

    private void dismiss(boolean fromTimeout) {
        if (!isShowing()) {
            return;
        }
        // The timeout and any running slide-in are stopped before sliding out, so neither can act
        // on a snackbar that is already leaving.
        mParent.removeCallbacks(mTimeoutRunnable);
        if (mInAnimator != null) {
            mInAnimator.cancel();
        }

        if(fromTimeout) {
            if(mShortcutListener != null){
                mShortcutListener.onTimeout();
            }
        }

        animateViewOut();
    }

    private void animateViewOut() {
        final ValueAnimator animator = new ValueAnimator();
        // Starts from the current translation, so a slide-in cut short at 60 of 120 px continues
        // down from 60 to 120 instead of jumping.
        animator.setIntValues((int) getTranslationY(), getHeight());
        animator.setInterpolator(AnimationUtils.FAST_OUT_SLOW_IN_INTERPOLATOR);
        animator.setDuration(250);
        animator.addUpdateListener(animation -> {
            int animatedIntValue = (int) animator.getAnimatedValue();
            setTranslationY(animatedIntValue);
            mPreviousAnimatedIntValue = animatedIntValue;
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Removing the view and clearing mShowing happen only here, so isShowing stays
                // true through the 250 ms slide-out.
                mParent.removeView(ShortcutSnackbar.this);
                mShowing = false;
            }
        });
        animator.start();
    }
}
