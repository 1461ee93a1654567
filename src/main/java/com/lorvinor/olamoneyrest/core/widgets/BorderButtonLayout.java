/*
 * Shows a bottom button, with optional link-enabled terms text, that floats over a scrolling form
 * and reacts to how it overlaps that form's content. Attributes give the ids of a scroller child
 * and of its last child; both are looked up in the parent once the layout is attached. Visibility
 * and attach events then register layout and scroll listeners on the scroller child. Each callback
 * compares the last child's bottom with this layout's top. On overlap it appends a spacer as tall
 * as this layout, makes the background opaque and may smooth-scroll once; without overlap it
 * returns to transparent. Hiding the layout after the spacer was added, or detaching it, removes
 * the spacer and the listeners.
 */
package com.lorvinor.olamoneyrest.core.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lorvinor.olamoneyrest.R;

public class BorderButtonLayout extends LinearLayout {
    /**
     * View found by the scroller_child id in the parent; its own parent is cast to ScrollView when
     * scrolling.
     */
    private View mScrollerChild;
    /**
     * Tracks whether the current background is transparent, so backgrounds are set only when that
     * state flips.
     */
    private boolean mIsBackgroundTransparent;
    private View mSpaceView;
    /**
     * True while the spacer is inside the scroller child; it gates both adding and removing the
     * spacer.
     */
    private boolean mViewAdded;
    /**
     * Resource ids default to -1 and count as set only when above 0.
     */
    private int mScrollerChildResourceId;
    private int mScrollLastChildId;
    private Button mButton;
    private boolean mShouldScrollOnOverlap;
    private View mScrollableLastChild;
    private int mLayoutBackgroundId;
    private boolean mEnabled = true;
    /**
     * Has no initializer, so a description set while the superclass constructor runs is kept until
     * init copies it to the button.
     */
    private CharSequence mContentDescription;
    private CharSequence mTncText;

    /**
     * Allows one automatic scroll per overlap; it is cleared after scrolling and set again when
     * the overlap ends or the spacer is removed.
     */
    private boolean mAllowScroll = true;

    /**
     * Reused for both global-rect reads, so the layout and scroll callbacks do not allocate.
     */
    private Rect mRect;

    public BorderButtonLayout(Context context) {
        super(context);
        init(context, null);
    }

    public BorderButtonLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    @Override
    public void setContentDescription(CharSequence contentDescription) {
        this.mContentDescription = contentDescription;
        super.setContentDescription(contentDescription);
    }

    /**
     * Kept in fields so the same instances can be removed later; a new lambda would not match the
     * registered one.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener = this::handleLayoutChanges;

    private ViewTreeObserver.OnScrollChangedListener mScrollChangeListener = this::handleLayoutChanges;

    private void init(Context context, AttributeSet attrs) {
        inflate(context, R.layout.layout_border_button, this);
        setOrientation(VERTICAL);
        mIsBackgroundTransparent = true;
        final TextView tnc = findViewById(R.id.tnc_text);
        mButton = findViewById(R.id.add_button);
        // Applies a description received during construction; setting one later changes only this
        // layout, not the button.
        if (!TextUtils.isEmpty(mContentDescription)) {
            mButton.setContentDescription(mContentDescription);
        }
        mRect = new Rect();
        if (attrs != null) {
            // All attributes are read in one pass, and the array is recycled in finally even if a
            // lookup throws.
            TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.BorderButtonLayout, 0, 0);
            if (typedArray != null) {
                try {
                    mScrollerChildResourceId = typedArray.getResourceId(R.styleable.BorderButtonLayout_scroller_child, -1);
                    mScrollLastChildId = typedArray.getResourceId(R.styleable.BorderButtonLayout_scrollable_lastchild, -1);
                    mTncText = typedArray.getText(R.styleable.BorderButtonLayout_tnc_text);
                    CharSequence buttonText = typedArray.getText(R.styleable.BorderButtonLayout_om_button_text);
                    mLayoutBackgroundId = typedArray.getResourceId(R.styleable.BorderButtonLayout_layout_background, -1);
                    mEnabled = typedArray.getBoolean(R.styleable.BorderButtonLayout_android_enabled, true);
                    mShouldScrollOnOverlap = typedArray.getBoolean(R.styleable.BorderButtonLayout_scroll_on_overlap, false);
                    if (!TextUtils.isEmpty(mTncText)) {
                        tnc.setText(mTncText);
                        tnc.setVisibility(View.VISIBLE);
                        // LinkMovementMethod makes links in the terms text clickable.
                        tnc.setMovementMethod(LinkMovementMethod.getInstance());
                    } else {
                        tnc.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(buttonText)) {
                        mButton.setText(buttonText);
                    } else {
                        mButton.setText(R.string.add_money);
                    }
                } finally {
                    typedArray.recycle();
                }
            } else {
                tnc.setVisibility(View.GONE);
                mButton.setText(R.string.add_money);
            }
        } else {
            tnc.setVisibility(View.GONE);
            mButton.setText(R.string.add_money);
        }
        // mScrollerChild is still null here, so setEnabled only enables the button and skips the
        // overlap check.
        setEnabled(mEnabled);
        // With a scroller child, the layout starts transparent and gets its background only on
        // overlap; without one, a given background is shown at once.
        if (mLayoutBackgroundId <= 0 || mScrollerChildResourceId > 0) {
            setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
            mIsBackgroundTransparent = true;
        } else {
            setBackgroundResource(mLayoutBackgroundId);
            mIsBackgroundTransparent = false;
        }
    }

    public void setButtonClickListener(OnClickListener buttonClickListener) {
        this.mButton.setOnClickListener(buttonClickListener);
    }

    public int getButtonId() {
        return this.mButton.getId();
    }

    /**
     * Ids of 0 or below are ignored, leaving the current text.
     */
    public void setButtonText(int text) {
        if (text > 0) {
            mButton.setText(text);
        }
    }

    public void setButtonText(String text) {
        if (!TextUtils.isEmpty(text)) {
            mButton.setText(text);
        }
    }

    /**
     * Always makes the terms view visible; the stored text also makes handleLayoutChanges pick the
     * terms background.
     */
    public void setTncText(int text) {
        TextView tnc = findViewById(R.id.tnc_text);
        mTncText = getContext().getText(text);
        tnc.setText(mTncText);
        tnc.setVisibility(View.VISIBLE);
        tnc.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // When BorderButtonLayout is visible add ViewTreeObserver.OnGlobalLayoutListener
        // to main scroller to calculate layout change event and single scrollview
        // add a dummy view for BorderButtonLayout height to support manual scrolling.
        if (changedView == this &&
                visibility == View.VISIBLE &&
                mScrollerChild != null &&
                !mViewAdded) {
            // Removing before adding keeps a listener from being registered twice when visibility
            // changes repeatedly.
            mScrollerChild.getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener);
            mScrollerChild.getViewTreeObserver().removeOnScrollChangedListener(mScrollChangeListener);
            mScrollerChild.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
            mScrollerChild.getViewTreeObserver().addOnScrollChangedListener(mScrollChangeListener);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mScrollerChildResourceId > 0) {
            // Ids are looked up in the parent's view tree, so these views must sit within the same
            // parent as this layout.
            mScrollerChild = ((ViewGroup) getParent()).findViewById(mScrollerChildResourceId);
        }

        if (mScrollLastChildId > 0) {
            mScrollableLastChild = ((ViewGroup) getParent()).findViewById(mScrollLastChildId);
        }
        // Visibility callbacks can arrive before the ids are resolved, so the registration check
        // runs again now.
        onVisibilityChanged(this, getVisibility());
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mButton.setEnabled(enabled);
        if (mScrollerChild != null) {
            handleLayoutChanges();
        }
    }

    public void clickButton() {
        mButton.performClick();
    }

    private void handleLayoutChanges() {
        try {
            if (getVisibility() == VISIBLE) {
                // Compares screen positions. Example: a last-child bottom of 900 with a layout top
                // of 1000 means no overlap; a bottom of 1100 means the content runs under the
                // button.
                mScrollableLastChild.getGlobalVisibleRect(mRect);
                int scrollableLastChildBottom = mRect.bottom;
                getGlobalVisibleRect(mRect);
                if (scrollableLastChildBottom <= mRect.top) {
                    // Transparency is restored only once the spacer exists and the background is
                    // opaque, so a first pass without overlap changes nothing.
                    if (mViewAdded && !mIsBackgroundTransparent) {
                        mAllowScroll = true;
                        mIsBackgroundTransparent = true;
                        setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
                    }
                } else {
                    if (!mViewAdded) {
                        resizeScrollView();
                    }

                    if (mShouldScrollOnOverlap && mAllowScroll) {
                        mAllowScroll = false;
                        // Posted to run after the current listener callback returns; it scrolls
                        // the ScrollView holding the scroller child down to that child's bottom.
                        mScrollerChild.post(() -> {
                            final ScrollView scrollView = (ScrollView) mScrollerChild.getParent();
                            scrollView.smoothScrollTo(0, mScrollerChild.getBottom());
                        });
                    }
                    if (mIsBackgroundTransparent) {
                        mIsBackgroundTransparent = false;
                        // Background priority: the layout_background attribute first, otherwise a
                        // border drawable chosen by whether terms text is present.
                        if (mLayoutBackgroundId > 0) {
                            setBackgroundResource(mLayoutBackgroundId);
                        } else {
                            if (TextUtils.isEmpty(mTncText)) {
                                setBackgroundResource(R.drawable.border_button_bg);
                            } else {
                                setBackgroundResource(R.drawable.border_button_tnc_bg);
                            }
                        }
                    }
                }
            } else {
                // When layout disappears remove ViewTreeObserver.OnGlobalLayoutListener
                // and reset the dummy size.
                if (mViewAdded) {
                    mScrollerChild.getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener);
                    mScrollerChild.getViewTreeObserver().removeOnScrollChangedListener(mScrollChangeListener);
                    resetScroller();
                }
            }
        } catch (Exception e) {
            // Any exception thrown by these checks is printed, and the rest of this pass is
            // skipped.
            e.printStackTrace();
        }
    }

    private void resizeScrollView() {
        if (mViewAdded) {
            return;
        }

        if (mScrollerChild != null) {
            mViewAdded = true;
            // The spacer is created and sized once and then reused on later adds.
            if (mSpaceView == null) {
                mSpaceView = new View(getContext());
                // Measures this layout at full screen width with unbounded height to get its
                // natural height, which becomes the spacer height.
                int widthMeasureSpec = MeasureSpec.makeMeasureSpec(
                        getContext().getResources().getDisplayMetrics().widthPixels,
                        MeasureSpec.EXACTLY);
                int heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                measure(widthMeasureSpec, heightMeasureSpec);
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, this.getMeasuredHeight());
                mSpaceView.setLayoutParams(layoutParams);
            }

            if (mScrollerChild instanceof LinearLayout) {
                ((LinearLayout) mScrollerChild).addView(mSpaceView);
            } else if (mScrollerChild instanceof RelativeLayout) {
                RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(mSpaceView.getLayoutParams());
                // In a RelativeLayout the spacer is placed below the last child; in a LinearLayout
                // it is simply appended.
                relativeLayoutParams.addRule(RelativeLayout.BELOW, mScrollLastChildId);
                mSpaceView.setLayoutParams(relativeLayoutParams);
                ((RelativeLayout) mScrollerChild).addView(mSpaceView);
            }

            mScrollerChild.requestLayout();
        }
    }

    private void resetScroller() {
        // Reset even when no spacer was added, so the next overlap may scroll again.
        mAllowScroll = true;
        if (!mViewAdded) {
            return;
        }

        if (mScrollerChild != null) {
            mViewAdded = false;
            if (mScrollerChild instanceof LinearLayout) {
                ((LinearLayout) mScrollerChild).removeView(mSpaceView);
            } else if (mScrollerChild instanceof RelativeLayout) {
                ((RelativeLayout) mScrollerChild).removeView(mSpaceView);
            }
            mScrollerChild.requestLayout();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The spacer is taken out before the listeners are removed, so the scroller child loses
        // the extra height once this layout is gone.
        resetScroller();
        if (mScrollerChild != null) {
            mScrollerChild.getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener);
            mScrollerChild.getViewTreeObserver().removeOnScrollChangedListener(mScrollChangeListener);
        }
    }

    /**
     * Forces an opaque white background; marking it as not transparent stops overlap handling from
     * replacing it, until an ended overlap restores transparency.
     */
    public void setBackgroundColor() {
        mIsBackgroundTransparent = false;
        setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.white));
    }
}
