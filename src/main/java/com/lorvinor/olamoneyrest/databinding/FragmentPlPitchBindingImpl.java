/*
 * Connects the views of one layout to the FragmentPlPitchBinding fields and tracks whether a
 * rebind is pending. The public constructor maps the root's view tree into a nine-slot array using
 * the id table below. The private constructor then hands those slots to the superclass, tags the
 * root and marks everything dirty. Pending work lives in mDirtyFlags: invalidateAll sets it,
 * hasPendingBindings reads it, and executeBindings clears it without touching any view.
 */
package com.lorvinor.olamoneyrest.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lorvinor.olamoneyrest.BR;
import com.lorvinor.olamoneyrest.R;

public class FragmentPlPitchBindingImpl extends FragmentPlPitchBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        // Each id sends a view to its slot in the bindings array. Slot 0 is not in the table and
        // holds the root layout, so the table fills 1 through 8.
        sViewsWithIds.put(R.id.img_back_button, 1);
        sViewsWithIds.put(R.id.success_payment_header, 2);
        sViewsWithIds.put(R.id.success_payment_Textheader, 3);
        sViewsWithIds.put(R.id.transaction_text, 4);
        sViewsWithIds.put(R.id.success_img, 5);
        sViewsWithIds.put(R.id.success_payment_sub_text, 6);
        sViewsWithIds.put(R.id.tv_permission_security, 7);
        sViewsWithIds.put(R.id.done_btn, 8);
    }

    public FragmentPlPitchBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 9 is the slot count: the eight id-mapped views plus the root in slot 0.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private FragmentPlPitchBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 is the number of observable local fields, and none are watched here, which is why
        // onFieldChange returns false. Each cast must match the view's class in the layout or
        // construction throws ClassCastException.
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatButton) bindings[8]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[1]
            , (android.widget.RelativeLayout) bindings[0]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[5]
            , (android.widget.RelativeLayout) bindings[2]
            , (android.widget.TextView) bindings[6]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[7]
            );
        // Clears the marker tag the root layout carried for mapping; setRootTag then records this
        // binding on the root view.
        this.rlPermissionHeader.setTag(null);
        setRootTag(root);
        // Queues the first bind so executeBindings runs before the first frame.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Plain assignment replaces the all-ones starting value with only the full-layout
                // bit 0x2, dropping any model bit set earlier.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero bit counts as pending, for example 0x2 after invalidateAll or the
            // all-ones value before the first pass.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            // Only BR.model is accepted; any other id returns false so the caller knows the
            // variable is not part of this layout. Passing a non-PLViewModel under BR.model throws
            // ClassCastException.
            if (BR.model == variableId) {
                setModel((com.lorvinor.olamoneyrest.presentation.PLViewModel) variable);
            }
            else {
                variableSet = false;
            }
        return variableSet;
    }

    public void setModel(@Nullable com.lorvinor.olamoneyrest.presentation.PLViewModel Model) {
        // Stores the reference only: no dirty bit is set and no rebind is requested.
        this.mModel = Model;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Drops every pending bit; this pass pushes no values into views.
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
