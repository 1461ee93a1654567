/*
 * Fills AmountPayableBottomsheetBinding's eleven view fields for layout amount_payable_bottomsheet
 * without binding any data. A static table maps ten view ids to slots 1 to 10 of the array built
 * by mapBindings, with slot 0 holding the root ConstraintLayout. The constructor hands those slots
 * to the superclass in its parameter order. No variable is handled, so setVariable stores nothing
 * and executeBindings only clears mDirtyFlags.
 */
package com.lorvinor.olamoneyrest.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lorvinor.olamoneyrest.R;

public class AmountPayableBottomsheetBindingImpl extends AmountPayableBottomsheetBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Keys are view ids and values are slots in the bindings array. A view whose id is not
        // listed here is not given a slot.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.bill_main_linearlayout, 1);
        sViewsWithIds.put(R.id.bill_original_bill_amount_text, 2);
        sViewsWithIds.put(R.id.bill_original_bill_amount, 3);
        sViewsWithIds.put(R.id.bill_convenience_charges_text, 4);
        sViewsWithIds.put(R.id.bill_convenience_charges_amount, 5);
        sViewsWithIds.put(R.id.bill_tax_text, 6);
        sViewsWithIds.put(R.id.bill_tax_amount, 7);
        sViewsWithIds.put(R.id.bill_total_payable_text, 8);
        sViewsWithIds.put(R.id.bill_total_payable_amount, 9);
        sViewsWithIds.put(R.id.bill_ok_button, 10);
    }

    private long mDirtyFlags = 0xffffffffffffffffL;

    public AmountPayableBottomsheetBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 11 slots: the root in slot 0, plus the ten ids in the table above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private AmountPayableBottomsheetBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // For example, bill_convenience_charges_amount maps to slot 5, so bindings[5] becomes
        // billConvenienceChargesAmount, the first view argument.
        super(bindingComponent, root, 0
            , (TextView) bindings[5]
            , (TextView) bindings[4]
            , (LinearLayout) bindings[1]
            , (Button) bindings[10]
            , (TextView) bindings[3]
            , (TextView) bindings[2]
            , (TextView) bindings[7]
            , (TextView) bindings[6]
            , (TextView) bindings[9]
            , (TextView) bindings[8]
            , (ConstraintLayout) bindings[0]
            );
        // Clears the tag on the root that mapBindings used to locate it.
        this.transactionLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Any nonzero value makes hasPendingBindings true. executeBindings tests no bit,
                // so a single bit is enough.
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
