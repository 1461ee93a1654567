/*
 * Concrete binding for the payment layout. The constructor asks mapBindings for a 25-slot array,
 * casts each slot into the parent's fields and wraps the two ViewStub slots in ViewStubProxy
 * objects. It then clears the layout tool's tags and schedules a first rebind. mDirtyFlags,
 * guarded by synchronizing on this, tracks pending work: invalidateAll sets it, hasPendingBindings
 * reads it and executeBindings clears it. The layout has no variables or expressions, so executing
 * bindings only forwards pending work to whichever stub layouts have been inflated.
 */
package com.lorvinor.olamoneyrest.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.lorvinor.olamoneyrest.R;

public class ActivityPaymentBindingImpl extends ActivityPaymentBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Ids map to slots 3 to 24. Slot 0 is the root, and slots 1 and 2 are filled from binding
        // tags rather than ids, so the array needs 25 entries.
        sViewsWithIds.put(R.id.debit_card_details, 3);
        sViewsWithIds.put(R.id.net_banking_details, 4);
        sViewsWithIds.put(R.id.netbanking_loader, 5);
        sViewsWithIds.put(R.id.toolbar, 6);
        sViewsWithIds.put(R.id.scroll_container, 7);
        sViewsWithIds.put(R.id.payment_option_parent, 8);
        sViewsWithIds.put(R.id.upi_layout, 9);
        sViewsWithIds.put(R.id.upi_button, 10);
        sViewsWithIds.put(R.id.no_upi_layout, 11);
        sViewsWithIds.put(R.id.has_upi_layout, 12);
        sViewsWithIds.put(R.id.saved_cards_layout, 13);
        sViewsWithIds.put(R.id.savedCards, 14);
        sViewsWithIds.put(R.id.saved_cards_button, 15);
        sViewsWithIds.put(R.id.tap_to_select, 16);
        sViewsWithIds.put(R.id.saved_card_details, 17);
        sViewsWithIds.put(R.id.debitCard, 18);
        sViewsWithIds.put(R.id.debit_card_button, 19);
        sViewsWithIds.put(R.id.net_banking_header, 20);
        sViewsWithIds.put(R.id.net_banking_button, 21);
        sViewsWithIds.put(R.id.error_text, 22);
        sViewsWithIds.put(R.id.button_pay_now, 23);
        sViewsWithIds.put(R.id.razorpay_payment_webview, 24);
    }

    public ActivityPaymentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 25, sIncludes, sViewsWithIds));
    }
    private ActivityPaymentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.lorvinor.olamoneyrest.core.widgets.BorderButtonLayout) bindings[23]
            , (android.widget.LinearLayout) bindings[18]
            , (android.widget.RadioButton) bindings[19]
            , (android.view.View) bindings[3]
            , (android.widget.LinearLayout) bindings[1]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[22]
            , new androidx.databinding.ViewStubProxy((android.view.ViewStub) bindings[12])
            , (android.widget.RadioButton) bindings[21]
            , (android.view.View) bindings[4]
            , (android.widget.LinearLayout) bindings[20]
            , (android.widget.LinearLayout) bindings[2]
            , (android.view.View) bindings[5]
            , new androidx.databinding.ViewStubProxy((android.view.ViewStub) bindings[11])
            , (android.widget.LinearLayout) bindings[8]
            , (android.webkit.WebView) bindings[24]
            , (android.widget.RelativeLayout) bindings[0]
            , (androidx.viewpager.widget.ViewPager) bindings[17]
            , (android.widget.LinearLayout) bindings[14]
            , (android.widget.RadioButton) bindings[15]
            , (android.widget.LinearLayout) bindings[13]
            , (android.widget.ScrollView) bindings[7]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[16]
            , (androidx.appcompat.widget.Toolbar) bindings[6]
            , (android.widget.RadioButton) bindings[10]
            , (android.widget.LinearLayout) bindings[9]
            );
        // debitCardLayout, netBankingLayout and the root were placed in slots 1, 2 and 0 by their
        // layout tags, which are cleared once the references are held.
        this.debitCardLayout.setTag(null);
        // Gives each proxy this binding, so that when its stub inflates it can create the child
        // binding with this binding's component and tie the two together.
        this.hasUpiLayout.setContainingBinding(this);
        this.netBankingLayout.setTag(null);
        this.noUpiLayout.setContainingBinding(this);
        this.rltvRootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1 is the only flag bit used; any nonzero value means a rebind is pending.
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
        // Returns true for any id without storing anything, since the class holds no variable
        // fields.
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered (the local field count passed up is 0), so there is
        // no case to handle.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
        // stubs only have a binding once inflated
        if (hasUpiLayout.getBinding() != null) {
            // Runs the inflated child's pending bindings now, so that it updates in the same pass
            // as this binding. A stub that was never inflated, or whose layout has no binding, is
            // skipped.
            executeBindingsOn(hasUpiLayout.getBinding());
        }
        if (noUpiLayout.getBinding() != null) {
            executeBindingsOn(noUpiLayout.getBinding());
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
