/*
 * Circular countdown that draws a gray ring and a green arc over its child layout, which holds a
 * seconds label. In timed mode a handler tick every 100 ms adds 100 to currentDuration, updates
 * the label and redraws the arc as a share of maxDuration, calling the listener once the time
 * passes the maximum. In indeterminate mode another tick redraws every 1 ms, and each draw moves a
 * 90-degree arc on by 10 degrees. setTimerDuration or reset must set maxDuration before a timed
 * start, and stop cancels both ticks.
 */
package com.lorvinor.olamoney.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorvinor.olamoney.R;

public class VerifyProgressView extends FrameLayout {
    public static final String TAG = "VerifyProgressView";

    /**
     * Given in dp and turned into pixels by init; e.g. density 2 gives 8 px.
     */
    private int ARC_WIDTH = 4;
    private int CIRCLE_WIDTH = 4;
    /**
     * Milliseconds between timed ticks, and also the amount added to currentDuration at each tick.
     */
    private int ANIMATION_REPEAT_DURATION = 100;
    /**
     * Milliseconds between indeterminate redraws.
     */
    private int INDETERMINATE_ANIMATION_REPEAT_DURATION = 1;

    private Paint arcPaint;
    private Paint circlePaint;
    private int maxDuration;
    private int currentDuration = 0;
    private Handler mAnimationHandler;
    private TextView timeTextView;
    private TextView timeUnit;
    private boolean isIndeterminate;
    private OnProgressFinishedListner mListner;
    /**
     * Rotation offset in degrees, advanced by every draw in indeterminate mode.
     */
    private int lastStartAngle = 0;
    /**
     * Lets a spinner detached mid-run restart when reattached; only the indeterminate tick is
     * cancelled on detach and resumed on attach.
     */
    private boolean isIndeterminateRunning;

    public VerifyProgressView(Context context) {
        super(context);
        init(context);
    }

    public VerifyProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VerifyProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Changes only the background ring's color; the arc stays green.
     */
    public void setDrawColors(int colorId) {
        circlePaint.setColor(getResources().getColor(colorId));
    }

    private void init(Context context) {
        ARC_WIDTH = (int) (ARC_WIDTH * context.getResources().getDisplayMetrics().density);
        CIRCLE_WIDTH = (int) (CIRCLE_WIDTH * context.getResources().getDisplayMetrics().density);

        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setColor(getResources().getColor(android.R.color.holo_green_dark));
        arcPaint.setStrokeWidth(ARC_WIDTH);
        arcPaint.setStyle(Paint.Style.STROKE);

        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(getResources().getColor(android.R.color.darker_gray));
        circlePaint.setStrokeWidth(CIRCLE_WIDTH);
        circlePaint.setStyle(Paint.Style.STROKE);

        View view = inflate(context, R.layout.verify_progress_view, this).findViewById(R.id.verify_progress_main);
        timeTextView = view.findViewById(R.id.item_duration);
        timeUnit = view.findViewById(R.id.time_unit);
        mAnimationHandler = new Handler();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children draw first so the ring and arc sit on top of them.
        super.dispatchDraw(canvas);

        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();

        int width = getWidth() - paddingLeft - paddingRight;
        int height = getHeight() - paddingTop - paddingBottom;

        int minSize = Math.min(width, height);
        RectF oval;

        // Center of a square of side minSize at the top-left padding corner; e.g. 200 by 300
        // content with no padding gives center (100, 100) and radius 100.
        int maxCircleLeft = paddingLeft + minSize / 2;
        int maxCircleTop = paddingTop + minSize / 2;
        int maxRadius = minSize / 2;

        // The ring's radius is inset by ARC_WIDTH so it lines up with the arc's oval below.
        canvas.drawCircle(maxCircleLeft, maxCircleTop, maxRadius - ARC_WIDTH, circlePaint);

        oval = new RectF(paddingLeft + ARC_WIDTH, paddingTop + ARC_WIDTH,
                paddingLeft + minSize - ARC_WIDTH, paddingTop + minSize - ARC_WIDTH);

        if (isIndeterminate) {
            // An angle of -90 is twelve o'clock; each draw moves the arc 10 degrees clockwise, so
            // spin speed follows the redraw rate.
            canvas.drawArc(oval, lastStartAngle - 90, 90, false, arcPaint);
            lastStartAngle += 10;
        } else {
            // Sweep grows with elapsed time; e.g. 3000 of 30000 ms gives 36 degrees.
            canvas.drawArc(oval, -90, (float) currentDuration / maxDuration * 360, false, arcPaint);
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        int desiredMeasureSpec;
        // Uses the smaller dimension's spec for both axes, making the view square; e.g. 300 wide
        // by 200 high becomes 200 by 200.
        if (MeasureSpec.getSize(widthMeasureSpec) >= MeasureSpec.getSize(heightMeasureSpec)) {
            desiredMeasureSpec = heightMeasureSpec;
        } else {
            desiredMeasureSpec = widthMeasureSpec;
        }
        super.onMeasure(desiredMeasureSpec, desiredMeasureSpec);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (isIndeterminateRunning) {
            // Removing first keeps only one tick chain queued.
            mAnimationHandler.removeCallbacks(indeterminateRunnable);
            mAnimationHandler.postDelayed(indeterminateRunnable, INDETERMINATE_ANIMATION_REPEAT_DURATION);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        mAnimationHandler.removeCallbacks(indeterminateRunnable);
        super.onDetachedFromWindow();
    }

    public void start(boolean isIndeterminate) {
        this.isIndeterminate = isIndeterminate;
        if (isIndeterminate) {
            lastStartAngle = 0;
            isIndeterminateRunning = true;
            timeTextView.setVisibility(GONE);
            timeUnit.setVisibility(GONE);
            // Each call posts a new tick chain, so call stop or reset before starting again.
            mAnimationHandler.postDelayed(indeterminateRunnable, INDETERMINATE_ANIMATION_REPEAT_DURATION);
        } else {
            mAnimationHandler.postDelayed(runnable, ANIMATION_REPEAT_DURATION);
        }
    }

    public void stop() {
        isIndeterminateRunning = false;
        mAnimationHandler.removeCallbacks(runnable);
        mAnimationHandler.removeCallbacks(indeterminateRunnable);
    }

    /**
     * Cancels ticks, rewinds elapsed time and sets the new maximum, so the next start counts down
     * from full.
     */
    public void reset(int timerDuration) {
        stop();
        currentDuration = 0;
        setTimerDuration(timerDuration);
    }

    public void setTimerDuration(int timerDuration) {
        maxDuration = timerDuration;
        // Whole seconds; e.g. 30000 shows 30.
        timeTextView.setText(String.valueOf(maxDuration / 1000));
    }

    public void setOnProgressFinishListner(OnProgressFinishedListner listner) {
        mListner = listner;
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            currentDuration = currentDuration + ANIMATION_REPEAT_DURATION;
            // Ends rescheduling once time passes the maximum; e.g. maximum 1000 finishes on the
            // 11th tick at 1100, so the listener fires once about 1.1 s after start.
            if (currentDuration > maxDuration) {
                if (mListner != null) {
                    mListner.onFinished();
                }
                return;
            }
            // Integer division floors; e.g. 2900 ms left shows 2.
            timeTextView.setText(String.valueOf((maxDuration - currentDuration) / 1000));
            invalidate();
            mAnimationHandler.postDelayed(runnable, ANIMATION_REPEAT_DURATION);
        }
    };

    private Runnable indeterminateRunnable = new Runnable() {
        @Override
        public void run() {
            // Each redraw moves the arc 10 degrees in dispatchDraw.
            invalidate();
            mAnimationHandler.postDelayed(indeterminateRunnable, INDETERMINATE_ANIMATION_REPEAT_DURATION);
        }
    };

    public interface OnProgressFinishedListner {
        void onFinished();
    }
}
