/*
 * Concrete binding for activity_pitch_page. The constructor maps the layout into a two-slot array,
 * keeps the root ConstraintLayout in a private field, passes the container to the parent and
 * schedules a first rebind. mDirtyFlags, guarded by synchronizing on this, is set by
 * invalidateAll, read by hasPendingBindings and cleared by executeBindings. The layout has no
 * expressions, so executing bindings does nothing else.
 */
package com.lorvinor.olamoneyrest.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.lorvinor.olamoneyrest.BR;
import com.lorvinor.olamoneyrest.R;

public class ActivityPitchPageBindingImpl extends ActivityPitchPageBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slot 1 is the container found by id, and slot 0 is the root, which gives the array size
        // of 2 used below.
        sViewsWithIds.put(R.id.fragment_container, 1);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ActivityPitchPageBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private ActivityPitchPageBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.FrameLayout) bindings[1]
            );
        // The root is held only in this private field. Its layout tag is cleared, and setRootTag
        // stores this binding on root so that it can be found from the view.
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 marks a full invalidation and replaces the all-ones starting value when the
                // constructor runs this.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only BR.model is accepted; for any other id the method returns false.
        if (BR.model == variableId) {
            setModel((com.lorvinor.olamoneyrest.presentation.PLViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setModel(@Nullable com.lorvinor.olamoneyrest.presentation.PLViewModel Model) {
        // Stores the model only. No dirty bit is set and no rebind is requested.
        this.mModel = Model;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clearing the flag is the whole update, after which hasPendingBindings reports false.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
