/*
 * Connects the payment-pending layout's done and cancel buttons to the model: clicks call
 * onPendingDoneButtonClick or onPendingCloseButtonClick on whichever model is set at click time.
 * The constructor resolves the views, creates the two click callbacks and calls invalidateAll.
 * That sets dirty flag 0x2, which makes the first executeBindings attach the callbacks. setModel
 * only marks flag 0x1 and requests a rebind; because executeBindings acts solely on 0x2, a new
 * model changes no view and is picked up at the next click. mDirtyFlags is read and written only
 * while synchronized on this binding.
 */
package com.lorvinor.olamoneyrest.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lorvinor.olamoneyrest.BR;
import com.lorvinor.olamoneyrest.R;

public class FragmentPaymentPendingBindingImpl extends FragmentPaymentPendingBinding implements com.lorvinor.olamoneyrest.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // There are no included layouts, so mapBindings works from the id table alone.
        sIncludes = null;
        // Maps layout ids to slots in the bindings array. Slots 0 to 2 (root, cancelButton,
        // btnDone) are absent because those views are located through their binding tags instead.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.pending_payment_header, 3);
        sViewsWithIds.put(R.id.pending_payment_Textheader, 4);
        sViewsWithIds.put(R.id.pending_img, 5);
        sViewsWithIds.put(R.id.pending_payment_Subheader, 6);
        sViewsWithIds.put(R.id.pending_Subheader, 7);
        sViewsWithIds.put(R.id.pending_bullet_one, 8);
        sViewsWithIds.put(R.id.pending_bullet_two, 9);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    // variables
    @Nullable
    private final android.view.View.OnClickListener mCallback7;
    @Nullable
    private final android.view.View.OnClickListener mCallback6;

    public FragmentPaymentPendingBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 10 is the array size: slot 0 holds the root, slots 1 and 2 the tagged buttons, and slots
        // 3 to 9 come from sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private FragmentPaymentPendingBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // localFieldCount 0 means no observable fields are tracked, which is why onFieldChange
        // always returns false. The slot numbers follow the id table; for example,
        // pendingPaymentTextheader is bindings[4] because its id maps to 4.
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatButton) bindings[2]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[1]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[8]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[9]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[5]
            , (android.widget.RelativeLayout) bindings[3]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[6]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[4]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[7]
            );
        // Clears the tags that were used to locate these views, so the app is free to use View
        // tags on them.
        this.btnDone.setTag(null);
        this.cancelButton.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // listeners
        mCallback7 = new com.lorvinor.olamoneyrest.generated.callback.OnClickListener(this, 2);
        mCallback6 = new com.lorvinor.olamoneyrest.generated.callback.OnClickListener(this, 1);
        // This call must come after both callbacks exist, since the rebind it schedules attaches
        // them.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, so earlier flags, including the all-ones initial value,
                // collapse to 0x2. That is the only flag executeBindings acts on.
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
        // Only BR.model is accepted; any other id returns false and the value is ignored. A value
        // of the wrong type throws ClassCastException at the cast.
        if (BR.model == variableId) {
            setModel((com.lorvinor.olamoneyrest.presentation.BottomSheetProgressViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setModel(@Nullable com.lorvinor.olamoneyrest.presentation.BottomSheetProgressViewModel Model) {
        this.mModel = Model;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.model);
        // Requests a rebind even though executeBindings does nothing for flag 0x1. That pass only
        // clears the flags.
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are read and cleared under the lock, so a setModel arriving during this pass
        // sets fresh flags for the next one.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.lorvinor.olamoneyrest.presentation.BottomSheetProgressViewModel model = mModel;
        // This flag is set only by invalidateAll, so the listeners are attached after construction
        // or a full invalidation and never because of a model change.
        if ((dirtyFlags & 0x2L) != 0) {
            this.btnDone.setOnClickListener(mCallback7);
            this.cancelButton.setOnClickListener(mCallback6);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // Each case copies mModel into a local first, so a concurrent setModel cannot null it
        // between the check and the call. With no model set, the click does nothing.
        switch(sourceId) {
            case 2: {
                // localize variables for thread safety
                com.lorvinor.olamoneyrest.presentation.BottomSheetProgressViewModel model = mModel;
                // model != null
                boolean modelJavaLangObjectNull = false;


                modelJavaLangObjectNull = (model) != (null);
                if (modelJavaLangObjectNull) {


                    model.onPendingDoneButtonClick();
                }
                break;
            }
            case 1: {
                // localize variables for thread safety
                com.lorvinor.olamoneyrest.presentation.BottomSheetProgressViewModel model = mModel;
                // model != null
                boolean modelJavaLangObjectNull = false;


                modelJavaLangObjectNull = (model) != (null);
                if (modelJavaLangObjectNull) {


                    model.onPendingCloseButtonClick();
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): model
        flag 1 (0x2L): null
    flag mapping end*/
}
