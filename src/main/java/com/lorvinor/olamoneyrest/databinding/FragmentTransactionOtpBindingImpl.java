/*
 * Connects the OTP layout's views to FragmentTransactionOtpBinding and tracks whether a rebind is
 * pending. The public constructor maps the view tree into eight slots via the id table below. The
 * private constructor passes the slots to the superclass, clears the root's mapping tag, records
 * the binding on the root and marks everything dirty. invalidateAll sets mDirtyFlags,
 * hasPendingBindings reads it, and executeBindings clears it without touching any view.
 */
package com.lorvinor.olamoneyrest.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lorvinor.olamoneyrest.BR;
import com.lorvinor.olamoneyrest.R;

public class FragmentTransactionOtpBindingImpl extends FragmentTransactionOtpBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        // The table fills slots 1 through 7; slot 0 is the root ConstraintLayout, found by its
        // layout tag.
        sViewsWithIds.put(R.id.errorText, 1);
        sViewsWithIds.put(R.id.otp_toolbar, 2);
        sViewsWithIds.put(R.id.otp_heading_tv, 3);
        sViewsWithIds.put(R.id.otp_tv, 4);
        sViewsWithIds.put(R.id.otp_resend, 5);
        sViewsWithIds.put(R.id.tnc_text, 6);
        sViewsWithIds.put(R.id.otp_progress_button, 7);
    }

    public FragmentTransactionOtpBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 8 slots: the root plus the seven id-mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private FragmentTransactionOtpBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 means no observable fields are watched, so onFieldChange never triggers a rebind.
        // The second argument is bindings[0], which makes layoutRoot the root view.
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
        // Clears the mapping tag on the root before setRootTag stores this binding there.
        this.layoutRoot.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Plain assignment leaves only the full-layout bit 0x2, replacing the all-ones
                // starting value.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero bit counts as pending.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            // Only BR.model is accepted and any other id returns false. The cast throws
            // ClassCastException for a non-TransactionOTPViewModel.
            if (BR.model == variableId) {
                setModel((com.lorvinor.olamoneyrest.core.viewmodel.TransactionOTPViewModel) variable);
            }
            else {
                variableSet = false;
            }
        return variableSet;
    }

    public void setModel(@Nullable com.lorvinor.olamoneyrest.core.viewmodel.TransactionOTPViewModel Model) {
        // Stores the reference without setting a dirty bit or requesting a rebind.
        this.mModel = Model;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Drops all pending bits; no view values are pushed in this pass.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): model
        flag 1 (0x2L): null
    flag mapping end*/
}
