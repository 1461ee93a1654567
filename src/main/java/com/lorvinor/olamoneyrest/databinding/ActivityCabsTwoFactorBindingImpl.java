/*
 * Concrete binding for the two-factor OTP layout. The constructor maps the layout's views into an
 * eight-slot array, casts them into the parent's fields, clears the root's layout tag and marks
 * everything dirty so that a rebind is scheduled. Dirty state lives in mDirtyFlags and is guarded
 * by synchronizing on this: invalidateAll sets it, hasPendingBindings reads it and executeBindings
 * clears it. The layout has no expressions, so executing bindings only resets the flag, and
 * setModel only stores the value.
 */
package com.lorvinor.olamoneyrest.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.lorvinor.olamoneyrest.BR;
import com.lorvinor.olamoneyrest.R;

public class ActivityCabsTwoFactorBindingImpl extends ActivityCabsTwoFactorBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Each id maps to its slot in the bindings array. Slot 0 is the root, which mapBindings
        // fills itself.
        sViewsWithIds.put(R.id.errorText, 1);
        sViewsWithIds.put(R.id.otp_toolbar, 2);
        sViewsWithIds.put(R.id.otp_heading_tv, 3);
        sViewsWithIds.put(R.id.otp_tv, 4);
        sViewsWithIds.put(R.id.otp_resend, 5);
        sViewsWithIds.put(R.id.tnc_text, 6);
        sViewsWithIds.put(R.id.otp_progress_button, 7);
    }

    public ActivityCabsTwoFactorBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The array size of 8 is the root at index 0 plus the seven id slots registered above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private ActivityCabsTwoFactorBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatTextView) bindings[1]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[3]
            , (com.lorvinor.olamoneyrest.core.widgets.ProgressButton) bindings[7]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[5]
            , (androidx.appcompat.widget.Toolbar) bindings[2]
            , (com.lorvinor.olamoneyrest.customviews.CustomOtpTextView) bindings[4]
            , (android.widget.TextView) bindings[6]
            );
        // Clears the tag the layout tool put on the root. setRootTag then stores this binding on
        // root so that DataBindingUtil can find it from the view.
        this.layoutRoot.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 marks a full invalidation. Field initializers run right after super
                // returns, so the all-ones starting value is overwritten here when the constructor
                // calls this.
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
        // Only BR.model is accepted; any other id leaves variableSet false, telling the caller
        // this layout has no such variable.
        if (BR.model == variableId) {
            setModel((com.lorvinor.olamoneyrest.core.viewmodel.TransactionOTPViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setModel(@Nullable com.lorvinor.olamoneyrest.core.viewmodel.TransactionOTPViewModel Model) {
        // Only stores the model. No dirty bit is set and requestRebind is not called, so changing
        // the model schedules no rebind.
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
            // Nothing is bound, so executing only clears the pending state that hasPendingBindings
            // reports.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
