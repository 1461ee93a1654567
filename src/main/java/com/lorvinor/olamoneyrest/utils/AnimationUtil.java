/*
 * Plays queued height and margin slide animations one item at a time on Android views. Callers
 * queue items with addAnimationToQueue, each item being a type code, a duration and one or more
 * views, then call startAnimations with a callback. All views of one item animate together; when
 * every view has reported, an internal chain callback removes and starts the next item, and once
 * the queue is empty it clears the running flag and notifies the caller's callback, held only
 * weakly. Each item's completion is reported 300 ms after its animators end, through a main-thread
 * Handler.
 */
package com.lorvinor.olamoneyrest.utils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

@SuppressWarnings("unused")
public class AnimationUtil {

    /**
     * Only compared by equality in doAnimation's switch; the numeric values carry no other meaning
     * in this class.
     */
    public static final int SLIDE_IN_ANIMATION = 100;
    public static final int SLIDE_OUT_ANIMATION = 101;
    public static final int SLIDE_IN_PADDING_ANIMATION = 102;
    public static final int SLIDE_OUT_PADDING_ANIMATION = 103;
    public static final int SLIDE_IN_MARGIN_ANIMATION = 104;
    public static final int SLIDE_OUT_MARGIN_ANIMATION = 105;

    /**
     * In milliseconds; used whenever an item's stored duration is 0, which the two-argument
     * addAnimationToQueue always stores.
     */
    private static final int DEFAULT_ANIMATION_DURATION = 500;

    /**
     * Created lazily by the first addAnimationToQueue call, so it is null until then;
     * startAnimations checks for that.
     */
    private Queue<AnimationItem> mAnimationQueue;
    private Context mContext;
    /**
     * Set when an item starts and cleared once the queue is empty; startAnimations does nothing
     * while it is set.
     */
    private boolean isAnimationRunning;

    /**
     * Every item started from the queue reports here once all its views are done; this either
     * starts the next item or ends the run, so items play strictly in queue order.
     */
    private AnimationCompleteCallback mAnimationCompleteCallback = new AnimationCompleteCallback() {
        @Override
        public void animationCompleted() {

            if (mAnimationQueue.size() > 0) {
                isAnimationRunning = true;
                // An item that cannot start is skipped by calling this method again directly, so a
                // run of N unstartable items nests N calls before a valid item or the end of the
                // queue is reached.
                if (!doAnimation(mAnimationQueue.remove(), mAnimationCompleteCallback)) {
                    animationCompleted();
                }
            } else {
                isAnimationRunning = false;
                AnimationCompleteCallback animationCompleteCallback = null;
                // The reference is null when startAnimations received a null callback, and get()
                // returns null once the caller's callback has been collected; in both cases the
                // run ends silently.
                if (mFinalAnimationCompleteCallback != null) {
                    animationCompleteCallback = mFinalAnimationCompleteCallback.get();
                }
                if (animationCompleteCallback != null) {
                    animationCompleteCallback.animationCompleted();
                }
            }
        }
    };
    /**
     * Held weakly, so this object alone does not keep the caller's callback reachable; the caller
     * must keep its own strong reference for the final notice to arrive.
     */
    private WeakReference<AnimationCompleteCallback> mFinalAnimationCompleteCallback;
    /**
     * Bound to the main Looper, so every delayed completion, including the hiding and margin
     * restoring after slide-outs, runs on the main thread.
     */
    private Handler mHandler;

    public AnimationUtil(final Context context) {
        // The context is only used to read the screen width for measuring in the two slide-in
        // cases; with a null context that measuring is skipped.
        this.mContext = context;
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Adds the animation to the queue
     *
     * @param typeOfAnimation animation type
     * @param views           views on which the animation should be applied
     */
    public void addAnimationToQueue(final int typeOfAnimation, final View... views) {
        // A duration of 0 is stored here and turned into the 500 ms default only when the item
        // plays.
        addAnimationToQueue(typeOfAnimation, 0, views);
    }

    /**
     * Adds the animation & the given duration to the queue
     *
     * @param typeOfAnimation    type of animation
     * @param animationDuration  duration for the animation
     * @param viewsToBeAnimation views on which the animation is to be applied
     */
    public void addAnimationToQueue(final int typeOfAnimation, final int animationDuration,
                                    final View... viewsToBeAnimation) {
        // Items added during a running sequence still play in that run, because the chain callback
        // reads the queue each time an item finishes.
        if (mAnimationQueue == null) {
            mAnimationQueue = new ConcurrentLinkedQueue<>();
        }
        // The views array is kept as passed; an empty or null array makes doAnimation reject the
        // item, so it is skipped.
        final AnimationItem animationItem = new AnimationItem(typeOfAnimation, viewsToBeAnimation);
        animationItem.animationDuration = animationDuration;
        mAnimationQueue.add(animationItem);
    }

    /**
     * starts the added animations in the queue.
     *
     * @param callback the callback to be notified when the animation has finished.
     */
    public void startAnimations(final AnimationCompleteCallback callback) {
        // A call while a run is active is ignored, including its callback, so the callback from
        // the first call still receives the final notice.
        if (!isAnimationRunning) {
            if (mAnimationQueue != null && mAnimationQueue.size() > 0) {
                // Replaces any callback kept from an earlier, finished run.
                mFinalAnimationCompleteCallback = callback == null ? null : new WeakReference<>(callback);
                //start the first animation
                isAnimationRunning = true;
                // If the first item cannot start, the chain callback is invoked by hand so later
                // items still play, or the run ends at once if none are left.
                if (!doAnimation(mAnimationQueue.remove(), mAnimationCompleteCallback)) {
                    mAnimationCompleteCallback.animationCompleted();
                }
            }
        }
    }

    /**
     * Triggers the animation with a valid callback.
     *
     * @param animationItem the view that should be animated and the animation type
     * @param callback      the callback to be notified when the animation has finished.
     * @return true if the animation has been started, else false.
     */
    private boolean doAnimation(
            final AnimationItem animationItem, final AnimationCompleteCallback callback
    ) {
        // Null items, empty view lists and a null callback all return false without touching any
        // view; the caller then moves on to the next item.
        if (animationItem == null
                || animationItem.viewsToBeAnimated == null
                || animationItem.viewsToBeAnimated.length == 0
                || callback == null) {
            return false;
        }
        // Counts completions across the item's views and forwards a single completion once all
        // have reported. Example: with three views, the counter reaches 1, 2, 3 and only the third
        // call advances the queue.
        final AnimationCompleteCallback internalCallback = () -> {
            animationItem.numberOfViewsAnimated++;
            if (animationItem.viewsToBeAnimated.length == animationItem.numberOfViewsAnimated) {
                callback.animationCompleted();
            }
        };

        for (View viewsToBeAnimated : animationItem.viewsToBeAnimated) {
            final View view = viewsToBeAnimated;
            // isShown is true only when the view and every ancestor are visible and it is
            // attached, so a view inside a hidden parent is treated as already gone.
            final int visibility = view.isShown() ? View.VISIBLE : View.GONE;

            switch (animationItem.typeOfAnimation) {

                case SLIDE_OUT_ANIMATION:
                    // With a stored 0, the slide lasts 500 ms; adding the 300 ms delay after it,
                    // the item reports completion about 800 ms after it starts.
                    int animationDuration = animationItem.animationDuration == 0 ? DEFAULT_ANIMATION_DURATION : animationItem.animationDuration;
                    // A view already hidden is not animated but still counts as done, so items
                    // mixing shown and hidden views still complete.
                    if (visibility == View.GONE) {
                        view.setVisibility(View.GONE);
                        internalCallback.animationCompleted();
                        break;
                    }
                    view.setVisibility(View.VISIBLE);

                    // Shrinks from the height of the last measure pass down to 0.
                    final ValueAnimator valueAnimator = ValueAnimator.ofInt(view.getMeasuredHeight(), 0);
                    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            // Each frame writes the new height into the layout params and
                            // re-applies them, which requests a fresh layout so the change shows.
                            int heightValue = (int) valueAnimator.getAnimatedValue();
                            ViewGroup.LayoutParams params = view.getLayoutParams();
                            params.height = heightValue;
                            view.setLayoutParams(params);
                        }
                    });

                    valueAnimator.setDuration(animationDuration);
                    valueAnimator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The view is hidden and the item reported only 300 ms after the
                            // shrink ends, which also delays the next queued item by that much.
                            mHandler.postDelayed(() -> {
                                view.setVisibility(View.GONE);
                                internalCallback.animationCompleted();
                            }, 300);
                        }

                        // Android's Animator calls onAnimationEnd after a cancel too, so a
                        // cancelled slide still hides the view and reports through the end
                        // listener.
                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    valueAnimator.start();
                    break;
                case SLIDE_IN_ANIMATION:
                    animationDuration = animationItem.animationDuration == 0 ? DEFAULT_ANIMATION_DURATION : animationItem.animationDuration;
                    // Made visible first so the view takes layout space while it grows.
                    view.setVisibility(View.VISIBLE);

                    if (mContext != null) {
                        final DisplayMetrics displayMetrics =
                                mContext.getResources().getDisplayMetrics();
                        final int parentWidth = displayMetrics.widthPixels;

                        // The first argument, which measure takes as the width spec, is the exact
                        // screen width, and the second leaves height unspecified, so the measured
                        // height is the content's natural height at full screen width.
                        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(parentWidth, View.MeasureSpec.EXACTLY);
                        view.measure(heightMeasureSpec, widthMeasureSpec);

                        final ViewGroup.LayoutParams params = view.getLayoutParams();
                        // The params are changed in place but not re-applied here; the first
                        // animation frame re-applies them.
                        params.height = view.getMeasuredHeight();
                    }

                    // Grows from 0 to the params height, which is the freshly measured height when
                    // a context exists and the earlier params height otherwise.
                    final ValueAnimator valAnimatorHeight = ValueAnimator.ofInt(0, view.getLayoutParams().height);
                    valAnimatorHeight.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            int heightValue = (int) valueAnimator.getAnimatedValue();
                            ViewGroup.LayoutParams params = view.getLayoutParams();
                            params.height = heightValue;
                            view.setLayoutParams(params);
                        }
                    });

                    valAnimatorHeight.setDuration(animationDuration);
                    valAnimatorHeight.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Unlike slide-out, the view stays visible and keeps its final height;
                            // only the report is delayed by 300 ms.
                            mHandler.postDelayed(() -> {
                                internalCallback.animationCompleted();
                            }, 300);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    valAnimatorHeight.start();
                    break;
                case SLIDE_IN_MARGIN_ANIMATION:
                    animationDuration = animationItem.animationDuration == 0 ? DEFAULT_ANIMATION_DURATION : animationItem.animationDuration;
                    // make the view visible.
                    view.setVisibility(View.VISIBLE);

                    if (mContext != null) {
                        final DisplayMetrics displayMetrics =
                                mContext.getResources().getDisplayMetrics();
                        final int parentWidth = displayMetrics.widthPixels;

                        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(parentWidth, View.MeasureSpec.EXACTLY);
                        view.measure(widthMeasureSpec, heightMeasureSpec);

                        final ViewGroup.LayoutParams params = view.getLayoutParams();
                        params.height = view.getMeasuredHeight();
                    }

                    // first animate the margin.
                    // get the top margin of the view.
                    final int topMargin = ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).topMargin;

                    // get the margin
                    int[] margins = new int[]{0, topMargin};

                    // animate the margin
                    ValueAnimator topMarginValueAnimator = ValueAnimator.ofInt(margins);
                    topMarginValueAnimator.addUpdateListener(
                            animation -> {
                                final int topMarginValue = (int) animation.getAnimatedValue();
                                ViewGroup.MarginLayoutParams params =
                                        (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                                params.topMargin = topMarginValue;
                                view.setLayoutParams(params);
                            }
                    );

                    // animate the bottom margin.
                    final int bottomMargin = ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).bottomMargin;
                    // The bottom margin likewise grows from 0 to its current value.
                    ValueAnimator bottomValueAnimator = ValueAnimator.ofInt(0, bottomMargin);
                    bottomValueAnimator.addUpdateListener(
                            animation -> {
                                final int bottomMarginValue = (int) animation.getAnimatedValue();
                                ViewGroup.MarginLayoutParams params =
                                        (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                                params.bottomMargin = bottomMarginValue;
                                view.setLayoutParams(params);
                            }
                    );

                    // animate the height as well.
                    ValueAnimator heightAnimator = ValueAnimator.ofInt(0, view.getMeasuredHeight());
                    heightAnimator.addUpdateListener(
                            animation -> {
                                int heightValue = (int) animation.getAnimatedValue();
                                ViewGroup.LayoutParams params = view.getLayoutParams();
                                params.height = heightValue;
                                view.setLayoutParams(params);
                            }
                    );

                    // combine the margin animation with height animation together.
                    AnimatorSet animationSet = new AnimatorSet();
                    // A duration set on the AnimatorSet is applied to each child, so all three
                    // animators run for the same time.
                    animationSet.setDuration(animationDuration);
                    // All three start together and share one duration, so the set's end listener
                    // fires once for the whole item.
                    animationSet.playTogether(topMarginValueAnimator, heightAnimator, bottomValueAnimator);
                    animationSet.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // notify through the handler after a slight delay.
                            mHandler.postDelayed(internalCallback::animationCompleted, 300);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    animationSet.start();
                    break;
                case SLIDE_OUT_MARGIN_ANIMATION:
                    animationDuration = animationItem.animationDuration == 0 ? DEFAULT_ANIMATION_DURATION : animationItem.animationDuration;
                    // Same early exit as the plain slide-out: a view that is not shown is hidden
                    // and counted as done at once.
                    if (visibility == View.GONE) {
                        view.setVisibility(View.GONE);
                        internalCallback.animationCompleted();
                        break;
                    }
                    view.setVisibility(View.VISIBLE);

                    // first animate the margin.
                    // get the top margin of the view.
                    final int topMargin2 = ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).topMargin;

                    // get the margin
                    int[] margins2 = new int[]{topMargin2, 0};

                    // animate the margin
                    ValueAnimator topMarginValueAnimator2 = ValueAnimator.ofInt(margins2);
                    topMarginValueAnimator2.addUpdateListener(
                            animation -> {
                                final int topMarginValue = (int) animation.getAnimatedValue();
                                ViewGroup.MarginLayoutParams params =
                                        (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                                params.topMargin = topMarginValue;
                                view.setLayoutParams(params);
                            }
                    );

                    // animate the bottom margin.
                    final int bottomMargin2 = ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).bottomMargin;
                    ValueAnimator bottomValueAnimator2 = ValueAnimator.ofInt(bottomMargin2, 0);
                    bottomValueAnimator2.addUpdateListener(
                            animation -> {
                                final int bottomMarginValue = (int) animation.getAnimatedValue();
                                ViewGroup.MarginLayoutParams params =
                                        (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                                params.bottomMargin = bottomMarginValue;
                                view.setLayoutParams(params);
                            }
                    );

                    // animate the height as well.
                    ValueAnimator heightAnimator2 = ValueAnimator.ofInt(view.getMeasuredHeight(), 0);
                    heightAnimator2.addUpdateListener(
                            animation -> {
                                int heightValue = (int) animation.getAnimatedValue();
                                ViewGroup.LayoutParams params = view.getLayoutParams();
                                params.height = heightValue;
                                view.setLayoutParams(params);
                            }
                    );

                    // combine the margin animation with height animation together.
                    AnimatorSet animationSet2 = new AnimatorSet();
                    animationSet2.setDuration(animationDuration);
                    // Order in playTogether does not change timing; all three run in parallel with
                    // the same duration.
                    animationSet2.playTogether(bottomValueAnimator2, heightAnimator2, topMarginValueAnimator2);
                    animationSet2.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // hide the view and notify through the handler after a slight delay.
                            mHandler.postDelayed(() -> {
                                view.setVisibility(View.GONE);
                                // The margins are put back while hidden so a later slide-in can
                                // reach them again.
                                ViewGroup.MarginLayoutParams marginParams =
                                        (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                                marginParams.topMargin = topMargin2;
                                marginParams.bottomMargin = bottomMargin2;
                                view.setLayoutParams(marginParams);
                                // Completion is reported only after the margins are restored, so
                                // the next item sees the original margins.
                                internalCallback.animationCompleted();
                            }, 300);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    animationSet2.start();
                    break;
                default:
                    // Reached on the first view for any type without a case here, such as the two
                    // padding codes, so no animator starts for the item and the queue skips it.
                    return false;
            }
        }
        return true;
    }

    // Private model class to hold temporary data about animations
    private static final class AnimationItem {
        /**
         * Set once per item and never reset; the item is discarded after it is removed from the
         * queue.
         */
        private int typeOfAnimation;
        private View[] viewsToBeAnimated;
        /**
         * Starts at 0 and is only increased by the per-item counter in doAnimation; completion is
         * forwarded when it equals the view count.
         */
        private int numberOfViewsAnimated;
        /**
         * 0 means DEFAULT_ANIMATION_DURATION is used when the item plays.
         */
        private int animationDuration;

        protected AnimationItem(int typeOfAnimation, View... viewsToBeAnimated) {
            this.viewsToBeAnimated = viewsToBeAnimated;
            this.typeOfAnimation = typeOfAnimation;
        }
    }

    /**
     * Single-method interface, so lambdas can implement it; it is used both for the internal
     * per-item chain and for the caller's final notice.
     */
    public interface AnimationCompleteCallback {
        void animationCompleted();
    }
}
