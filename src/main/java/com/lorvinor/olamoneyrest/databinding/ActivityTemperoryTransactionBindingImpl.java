/*
 * Binds its layout's views for an activity: a root LinearLayout, a button found by id and an edit
 * text found by tag. The constructor maps the view tree into a three-slot array, hands the two
 * widgets to the base class and schedules one rebind. There are no variables or observables, so
 * each rebind only clears the dirty flag.
 */
package com.lorvinor.olamoneyrest.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.lorvinor.olamoneyrest.R;

public class ActivityTemperoryTransactionBindingImpl extends ActivityTemperoryTransactionBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // The edit text has no id; mapBindings finds it by its "binding_1" tag.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.temp_Btn, 2);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public ActivityTemperoryTransactionBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 3 is the slot count: the root in slot 0, the tagged edit text in slot 1 and the button
        // in slot 2.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private ActivityTemperoryTransactionBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 is the local field count, so no observable is tracked and onFieldChange has no
        // case to act on; the casts must follow the slots set above.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[2]
            , (android.widget.EditText) bindings[1]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Layout tags are only needed while mapping, so they are cleared.
        this.mboundView0.setTag(null);
        this.tempEditText.setTag(null);
        setRootTag(root);
        // By now mDirtyFlags holds its all-ones initial value, since field initializers run right
        // after super returns; this narrows it to 0x1 and schedules the first rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts: after the constructor the value is 0x1, so this returns true
            // until executeBindings sets it to 0.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // The layout declares no variables.
        boolean variableSet = true;
        return variableSet;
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
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
