/*
 * Keeps a copy of the current section's header drawn over the top of the list. The list registers
 * its own scroll listener and forwards every event to the one a caller set. On each scroll it
 * recomputes which header applies and rebuilds that header's view only when the section changes.
 * dispatchDraw paints the view after the rows, shifted up by mPinnedOffset when the next header
 * reaches it, with an optional shadow strip beneath.
 */
package com.lorvinor.olamoneyrest.core.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView that keeps the header of the section on screen pinned to its top. Rows whose view type
 * the adapter reports as pinned are section headers.
 */
public class PinnedSectionListView extends ListView {

    /**
     * Adapter of a PinnedSectionListView: tells which view types are section headers.
     */
    public interface PinnedSectionListAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }

    /**
     * Listener set by callers through setOnScrollListener; null when none.
     */
    private OnScrollListener mDelegateScrollListener;
    private View mPinnedView;
    /**
     * Adapter position of the pinned header, or -1 when none is pinned.
     */
    private int mPinnedPosition = -1;
    /**
     * Zero or negative: how far the pinned header is pushed above the list's top padding.
     */
    private int mPinnedOffset;
    private boolean mShadowVisible = true;
    private GradientDrawable mShadowDrawable;
    private int mShadowHeight;

    private final OnScrollListener mOnScrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (mDelegateScrollListener != null) {
                mDelegateScrollListener.onScrollStateChanged(view, scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (mDelegateScrollListener != null) {
                mDelegateScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
            updatePinnedView(firstVisibleItem, visibleItemCount);
        }
    };

    public PinnedSectionListView(Context context) {
        super(context);
        init();
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PinnedSectionListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // super is called so the internal listener is registered; the overridden
        // setOnScrollListener only stores a delegate.
        super.setOnScrollListener(mOnScrollListener);
        mShadowHeight = (int) (4 * getResources().getDisplayMetrics().density);
        mShadowDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{0x40000000, 0x00000000});
    }

    /**
     * The list keeps its own listener for pinning; this one is called from it.
     */
    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        mDelegateScrollListener = listener;
    }

    public void setShadowVisible(boolean visible) {
        mShadowVisible = visible;
        invalidate();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // A new adapter drops the old header view and position, so a header from the old data is
        // not drawn.
        mPinnedView = null;
        mPinnedPosition = -1;
        super.setAdapter(adapter);
    }

    private boolean isPinned(ListAdapter adapter, int position) {
        // False for adapters not implementing PinnedSectionListAdapter and for positions outside 0
        // to getCount() - 1.
        return adapter instanceof PinnedSectionListAdapter && position >= 0 && position < adapter.getCount()
                && ((PinnedSectionListAdapter) adapter).isItemViewTypePinned(adapter.getItemViewType(position));
    }

    private void updatePinnedView(int firstVisibleItem, int visibleItemCount) {
        ListAdapter adapter = getAdapter();
        if (adapter == null || visibleItemCount == 0) {
            mPinnedView = null;
            mPinnedPosition = -1;
            return;
        }
        // The header pinned is the nearest one at or above the first visible row.
        int sectionPosition = firstVisibleItem;
        // Example: with headers at 0 and 5 and first visible row 3, the walk visits 3, 2, 1, 0 and
        // pins position 0. Rows above every header leave nothing pinned.
        while (sectionPosition >= 0 && !isPinned(adapter, sectionPosition)) {
            sectionPosition--;
        }
        if (sectionPosition < 0) {
            mPinnedView = null;
            mPinnedPosition = -1;
            invalidate();
            return;
        }
        // Rebuilt only when the section changes or after a reset. getView gets no convertView, so
        // the adapter supplies a view apart from the list's rows.
        if (sectionPosition != mPinnedPosition || mPinnedView == null) {
            mPinnedView = adapter.getView(sectionPosition, null, this);
            mPinnedPosition = sectionPosition;
            // Measured to the list's width less horizontal padding and at its natural height, then
            // laid out at 0,0; dispatchDraw supplies the position.
            int widthSpec = MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
            int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            mPinnedView.measure(widthSpec, heightSpec);
            mPinnedView.layout(0, 0, mPinnedView.getMeasuredWidth(), mPinnedView.getMeasuredHeight());
        }
        // The next header pushes the pinned one up as it reaches it.
        mPinnedOffset = 0;
        // Only the first header after the top row is checked, then the loop stops.
        for (int i = 1; i < visibleItemCount; i++) {
            if (isPinned(adapter, firstVisibleItem + i)) {
                View next = getChildAt(i);
                if (next != null && next.getTop() < mPinnedView.getMeasuredHeight()) {
                    // Example: pinned height 40 and next header top 25 give offset -15, so the
                    // pinned header is drawn 15 px higher and the two headers meet.
                    mPinnedOffset = next.getTop() - mPinnedView.getMeasuredHeight();
                }
                break;
            }
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mPinnedView != null) {
            int saveCount = canvas.save();
            // Padding and offset come from translating the canvas, since the pinned view stays
            // laid out at 0,0.
            canvas.translate(getPaddingLeft(), getPaddingTop() + mPinnedOffset);
            drawChild(canvas, mPinnedView, getDrawingTime());
            if (mShadowVisible) {
                // The shadow spans the header's width, just below its bottom edge.
                mShadowDrawable.setBounds(0, mPinnedView.getHeight(), mPinnedView.getWidth(),
                        mPinnedView.getHeight() + mShadowHeight);
                mShadowDrawable.draw(canvas);
            }
            // Restores the canvas so the translation does not carry into later drawing.
            canvas.restoreToCount(saveCount);
        }
    }
}
