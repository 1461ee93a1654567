/*
 * Fills CustomAmountPopupWindowBinding's eight view fields for layout custom_amount_popup_window
 * without binding data. A static table maps seven view ids to slots 1 to 7 of the mapBindings
 * array, with the root ConstraintLayout in slot 0. The constructor passes the slots in the
 * superclass's parameter order. No variable is handled, so setVariable stores nothing and
 * executeBindings only clears mDirtyFlags.
 */
package com.lorvinor.olamoneyrest.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lorvinor.olamoneyrest.R;

public class CustomAmountPopupWindowBindingImpl extends CustomAmountPopupWindowBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Keys are view ids and values are slots. For example, bill_custom_amount_input takes slot
        // 4.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.bottom_sheet_layout, 1);
        sViewsWithIds.put(R.id.bill_pay, 2);
        sViewsWithIds.put(R.id.bill_actuallamount, 3);
        sViewsWithIds.put(R.id.bill_custom_amount_input, 4);
        sViewsWithIds.put(R.id.bill_min_amount, 5);
        sViewsWithIds.put(R.id.bill_cancel_button, 6);
        sViewsWithIds.put(R.id.bill_confirm_button, 7);
    }

    private long mDirtyFlags = 0xffffffffffffffffL;

    public CustomAmountPopupWindowBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 8 slots: the root in slot 0, plus the seven ids above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private CustomAmountPopupWindowBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot order differs from argument order. For example, bindings[3] (bill_actuallamount) is
        // the first view argument and bindings[6] the second.
        super(bindingComponent, root, 0
            , (TextView) bindings[3]
            , (Button) bindings[6]
            , (Button) bindings[7]
            , (EditText) bindings[4]
            , (TextView) bindings[5]
            , (TextView) bindings[2]
            , (LinearLayout) bindings[1]
            , (ConstraintLayout) bindings[0]
            );
        // Clears the tag on the root that mapBindings used to locate it.
        this.layoutRoot.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // executeBindings tests no bit, so any nonzero value only makes hasPendingBindings
                // true until the next pass.
                mDirtyFlags = 0x1L;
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
            // Returns true for any id without storing the value.
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // After this clear, hasPendingBindings reports false until invalidateAll runs again.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
}
