/*
 * Connects the bill receipt sheet's layout to its binding: the constructor maps the root and three
 * views with ids into four slots, hands the amount rows, okay button and reference rows to the
 * base class and marks the binding dirty. setVariable routes the model id to setModel and returns
 * false for any other id, while each rebind only clears the dirty flags.
 */
package com.lorvinor.olamoneyrest.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lorvinor.olamoneyrest.BR;
import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.presentation.BottomSheetProgressViewModel;

/**
 * The model is stored, but no expression in this layout reads it. The rows are added from code.
 */
public class DialogBillDetailsConfirmBindingImpl extends DialogBillDetailsConfirmBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.bill_details, 1);
        sViewsWithIds.put(R.id.btn_okay, 2);
        sViewsWithIds.put(R.id.receipt_details, 3);
    }
    @NonNull
    private final LinearLayout mboundView0;

    private long mDirtyFlags = 0xffffffffffffffffL;

    public DialogBillDetailsConfirmBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Four slots: the root in slot 0 and the three ids above in slots 1 to 3, matching the
        // casts below.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private DialogBillDetailsConfirmBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (LinearLayout) bindings[1]
            , (AppCompatButton) bindings[2]
            , (LinearLayout) bindings[3]
            );
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 is the only bit; it replaces the all-ones initial value during construction,
                // so hasPendingBindings stays true until executeBindings clears it.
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
        // For example, BR.model with a BottomSheetProgressViewModel gives true; any other id
        // leaves mModel as it was and gives false, and a non-null object of another type throws
        // ClassCastException.
        if (BR.model == variableId) {
            setModel((BottomSheetProgressViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setModel(@Nullable BottomSheetProgressViewModel Model) {
        // No dirty bit is set and no rebind is requested, so a new model alone does not trigger
        // executeBindings.
        this.mModel = Model;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
}
