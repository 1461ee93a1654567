/*
 * Base for recycler views that lay items out in a horizontal, non-reversed row. Each constructor
 * sets the layout manager and turns off padding clipping, then calls the subclass hook init, so
 * subclasses set up adapters there rather than in their own constructors.
 */
package com.lorvinor.olamoney.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class HorizontalRecyclerView extends RecyclerView {
    public HorizontalRecyclerView(Context context) {
        super(context);
        initView(context, null, 0);
    }

    public HorizontalRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public HorizontalRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs, defStyle);
    }

    private void initView(Context context, AttributeSet attrs, int defStyle) {
        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        setLayoutManager(horizontalLayoutManager);
        // Lets items scroll into the padding area instead of being cut off at its edge.
        setClipToPadding(false);
        init(context, attrs, defStyle);
    }

    /**
     * Runs inside the superclass constructor, before subclass field initializers; a field assigned
     * here that also has an initializer is overwritten afterwards.
     */
    protected abstract void init(Context context, AttributeSet attrs, int defStyle);
}
