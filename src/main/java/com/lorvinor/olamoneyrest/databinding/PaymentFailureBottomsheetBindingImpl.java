/*
 * Binds the payment failure bottom sheet and routes the done button's click to the view model. The
 * constructor maps five view slots, stores the root, creates one click callback with source id 1
 * and then calls invalidateAll. The first executeBindings after that sees flag 0x2 and attaches
 * the callback to the button. A click reaches _internalCallbackOnClick, which reads the current
 * model and calls onPendingDoneButtonClick on it when it is not null.
 */
package com.lorvinor.olamoneyrest.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lorvinor.olamoneyrest.BR;
import com.lorvinor.olamoneyrest.R;

public class PaymentFailureBottomsheetBindingImpl extends PaymentFailureBottomsheetBinding implements com.lorvinor.olamoneyrest.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // The button takes slot 1 without an entry here. These three ids fill slots 2 to 4, and
        // the constructor reads slot 4 as the description and slot 3 as the title.
        sViewsWithIds.put(R.id.img_error, 2);
        sViewsWithIds.put(R.id.tv_title, 3);
        sViewsWithIds.put(R.id.tv_description, 4);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback4;

    public PaymentFailureBottomsheetBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private PaymentFailureBottomsheetBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatButton) bindings[1]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[3]
            );
        // Clears the tags on the button and the root once mapping has found them.
        this.btnFailureDone.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // listeners
        mCallback4 = new com.lorvinor.olamoneyrest.generated.callback.OnClickListener(this, 1);
        // This runs after mCallback4 exists, so the first rebind has a listener to attach.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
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
        if (BR.model == variableId) {
            setModel((com.lorvinor.olamoneyrest.presentation.BottomSheetProgressViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setModel(@Nullable com.lorvinor.olamoneyrest.presentation.BottomSheetProgressViewModel Model) {
        this.mModel = Model;
        synchronized(this) {
            // Flag 0x1 records the model change. executeBindings acts only on 0x2, so a new model
            // attaches nothing new, and the click handler reads the model when a click arrives.
            mDirtyFlags |= 0x1L;
        }
        // Announces the new model under BR.model before the rebind is scheduled.
        notifyPropertyChanged(BR.model);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are copied and cleared together under the lock, so a change that arrives
            // during the rebind sets fresh flags instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.lorvinor.olamoneyrest.presentation.BottomSheetProgressViewModel model = mModel;
        // For example, after setModel alone the flags are 0x1, so this test fails and the button
        // keeps the listener attached earlier.
        if ((dirtyFlags & 0x2L) != 0) {

            this.btnFailureDone.setOnClickListener(mCallback4);
        }
    }
    // callback impls
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        com.lorvinor.olamoneyrest.presentation.BottomSheetProgressViewModel model = mModel;
        // model != null
        boolean modelJavaLangObjectNull = false;



        // With no model set, a click on the done button does nothing.
        modelJavaLangObjectNull = (model) != (null);
        if (modelJavaLangObjectNull) {


            model.onPendingDoneButtonClick();
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): model
    flag mapping end*/
}
