/*
 * Implements BottomsheetProgressBinding. mapBindings fills four slots: the root ConstraintLayout
 * in slot 0, and the two header texts and the progress bar in slots 1 to 3 through the static id
 * table. setVariable routes BR.model to setModel, which only stores the model. executeBindings
 * reads nothing from the model, so callers update the views directly.
 */
package com.lorvinor.olamoneyrest.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lorvinor.olamoneyrest.BR;
import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.presentation.BottomSheetProgressViewModel;

public class BottomsheetProgressBindingImpl extends BottomsheetProgressBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Values are slot indexes in the bindings array; slot 0 is kept for the root.
        sViewsWithIds.put(R.id.progress_header, 1);
        sViewsWithIds.put(R.id.progress_sub_header, 2);
        sViewsWithIds.put(R.id.progressbar, 3);
    }
    @NonNull
    private final ConstraintLayout mboundView0;

    private long mDirtyFlags = 0xffffffffffffffffL;

    public BottomsheetProgressBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 4 slots: the root plus the three ids in the table.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private BottomsheetProgressBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (AppCompatTextView) bindings[1]
            , (AppCompatTextView) bindings[2]
            , (ProgressBar) bindings[3]
            );
        this.mboundView0 = (ConstraintLayout) bindings[0];
        // Clears the tag on the root that mapBindings used to locate it.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // executeBindings tests no bit, so this value only makes hasPendingBindings return
                // true until the next pass.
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
        // The cast throws ClassCastException for any other type. null passes and clears the model.
        if (BR.model == variableId) {
            setModel((BottomSheetProgressViewModel) variable);
        }
        else {
            variableSet = false;
        }
            // false tells the caller that this binding does not accept that variable id.
            return variableSet;
    }

    @Override
    public void setModel(@Nullable BottomSheetProgressViewModel Model) {
        // Sets no dirty bit and requests no rebind, so hasPendingBindings is unchanged by this
        // call.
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
            // Nothing depends on the snapshot; clearing is the only effect of the pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
}
