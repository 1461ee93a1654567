/*
 * Resolves every view of the pitch page intro layout into the base class's fields and otherwise
 * binds nothing. The constructor asks mapBindings for a 30-slot array, with slot 0 holding the
 * root and slots 1 to 29 filled from the id table. It then passes them to the base constructor in
 * that constructor's declared order. setModel only stores the PLViewModel and executeBindings only
 * clears the dirty flags, so the model never changes any view. Callers read the model through
 * getModel and drive the views themselves.
 */
package com.lorvinor.olamoneyrest.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lorvinor.olamoneyrest.BR;
import com.lorvinor.olamoneyrest.R;

public class FragmentPitchPageIntroBindingImpl extends FragmentPitchPageIntroBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // There are no included layouts, so every non-root view comes from the id table below.
        sIncludes = null;
        // Each id's value is its slot in the bindings array, and slot 0 is reserved for the root.
        // For example, R.id.btnGetStarted maps to 28, which is why the constructor passes
        // bindings[28] first.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.shimmer_effect, 1);
        sViewsWithIds.put(R.id.scrollView, 2);
        sViewsWithIds.put(R.id.rl_header, 3);
        sViewsWithIds.put(R.id.ivHeaderImage, 4);
        sViewsWithIds.put(R.id.tvHeaderOne, 5);
        sViewsWithIds.put(R.id.tvValue, 6);
        sViewsWithIds.put(R.id.rvFeatures, 7);
        sViewsWithIds.put(R.id.viewDivider, 8);
        sViewsWithIds.put(R.id.clSteps, 9);
        sViewsWithIds.put(R.id.tvTransferMoneyTitle, 10);
        sViewsWithIds.put(R.id.rvSteps, 11);
        sViewsWithIds.put(R.id.clFAQs, 12);
        sViewsWithIds.put(R.id.tvFaqTitle, 13);
        sViewsWithIds.put(R.id.rvFaqs, 14);
        sViewsWithIds.put(R.id.viewDividerTwo, 15);
        sViewsWithIds.put(R.id.clWhatsAppConsent, 16);
        sViewsWithIds.put(R.id.cbWhatsApp, 17);
        sViewsWithIds.put(R.id.tvWhatsAppTitle, 18);
        sViewsWithIds.put(R.id.image_whatsapp, 19);
        sViewsWithIds.put(R.id.tvWhatsapp, 20);
        sViewsWithIds.put(R.id.tvWhatsAppDesc, 21);
        sViewsWithIds.put(R.id.viewDividerThree, 22);
        sViewsWithIds.put(R.id.clBankDetails, 23);
        sViewsWithIds.put(R.id.tvBankTitle, 24);
        sViewsWithIds.put(R.id.ivBankImage, 25);
        sViewsWithIds.put(R.id.clConsent, 26);
        sViewsWithIds.put(R.id.tvFooterTitle, 27);
        sViewsWithIds.put(R.id.btnGetStarted, 28);
        sViewsWithIds.put(R.id.ivBack, 29);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public FragmentPitchPageIntroBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 30 slots cover the root plus the 29 ids in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 30, sIncludes, sViewsWithIds));
    }
    private FragmentPitchPageIntroBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // localFieldCount 0 means no observable fields are registered, which matches onFieldChange
        // always returning false.
        super(bindingComponent, root, 0
            , (com.lorvinor.olamoneyrest.core.widgets.ProgressButton) bindings[28]
            , (android.widget.CheckBox) bindings[17]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[23]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[26]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[12]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[9]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[16]
            , (android.widget.ImageView) bindings[19]
            , (android.widget.ImageButton) bindings[29]
            , (android.widget.ImageView) bindings[25]
            , (android.widget.ImageView) bindings[4]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[3]
            , (androidx.recyclerview.widget.RecyclerView) bindings[14]
            , (androidx.recyclerview.widget.RecyclerView) bindings[7]
            , (androidx.recyclerview.widget.RecyclerView) bindings[11]
            , (android.widget.ScrollView) bindings[2]
            , (android.view.View) bindings[1]
            , (android.widget.TextView) bindings[24]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[27]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[21]
            , (android.widget.TextView) bindings[18]
            , (android.widget.TextView) bindings[20]
            , (android.view.View) bindings[8]
            , (android.view.View) bindings[22]
            , (android.view.View) bindings[15]
            );
        // Slot 0 is the root ConstraintLayout. setRootTag then stores this binding on the root so
        // that later lookups for that view find this instance.
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Schedules a first pass. With nothing to bind, that pass only resets mDirtyFlags to zero.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 is the flag the mapping labels null, used for full invalidation. Assigning
                // it replaces the all-ones initial value.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // This is true between invalidateAll and the next executeBindings, and false
            // afterwards, because setModel never sets a flag.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only BR.model is accepted; other ids return false and leave the binding unchanged.
        if (BR.model == variableId) {
            setModel((com.lorvinor.olamoneyrest.presentation.PLViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setModel(@Nullable com.lorvinor.olamoneyrest.presentation.PLViewModel Model) {
        // Only stores the reference. There is no dirty flag, no notifyPropertyChanged and no
        // rebind, so hasPendingBindings keeps its current answer.
        this.mModel = Model;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // There is nothing to apply. The pass only clears the flags under the lock, so
        // hasPendingBindings reports false afterwards.
        synchronized(this) {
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
