/*
 * Connects the receipt layout's views to FragmentReceiptBinding and sends clicks on the done
 * button to the model. Construction maps the view tree into 17 slots, passes them to the
 * superclass, keeps the root layout, creates one click callback with id 1 and marks the whole
 * layout dirty. setModel sets the model bit and requests a rebind. executeBindings swaps the flags
 * out and attaches the callback to doneBtn only when the full-layout bit 0x2 is set. A click reads
 * mModel at that moment and calls onPendingDoneButtonClick when a model is present.
 */
package com.lorvinor.olamoneyrest.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lorvinor.olamoneyrest.BR;
import com.lorvinor.olamoneyrest.R;

public class FragmentReceiptBindingImpl extends FragmentReceiptBinding implements com.lorvinor.olamoneyrest.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // The table covers slots 2 through 16. Slot 0 is the root and slot 1 is doneBtn, which are
        // both found through their layout tags because they take part in bindings.
        sViewsWithIds.put(R.id.cancel_button, 2);
        sViewsWithIds.put(R.id.bbps_image, 3);
        sViewsWithIds.put(R.id.success_payment_header, 4);
        sViewsWithIds.put(R.id.success_payment_Textheader, 5);
        sViewsWithIds.put(R.id.success_img, 6);
        sViewsWithIds.put(R.id.success_payment_Subheader, 7);
        sViewsWithIds.put(R.id.transaction_layout, 8);
        sViewsWithIds.put(R.id.trasaction_icon, 9);
        sViewsWithIds.put(R.id.transaction_text, 10);
        sViewsWithIds.put(R.id.transaction_separator, 11);
        sViewsWithIds.put(R.id.download_layout, 12);
        sViewsWithIds.put(R.id.download_icon, 13);
        sViewsWithIds.put(R.id.download_text, 14);
        sViewsWithIds.put(R.id.download_separator, 15);
        sViewsWithIds.put(R.id.assured_icon, 16);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback2;

    public FragmentReceiptBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 17 slots: the root, doneBtn and the 15 id-mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
    }
    private FragmentReceiptBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Argument order must follow the superclass constructor, so slot 16 becomes assuredIcon
        // and slot 1 becomes doneBtn. Reordering would put views of the same type into the wrong
        // fields.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[16]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[3]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[2]
            , (androidx.appcompat.widget.AppCompatButton) bindings[1]
            , (android.widget.ImageView) bindings[13]
            , (android.widget.RelativeLayout) bindings[12]
            , (android.view.View) bindings[15]
            , (android.widget.TextView) bindings[14]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[6]
            , (android.widget.RelativeLayout) bindings[4]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[7]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[5]
            , (android.widget.RelativeLayout) bindings[8]
            , (android.view.View) bindings[11]
            , (android.widget.TextView) bindings[10]
            , (android.widget.ImageView) bindings[9]
            );
        // Clears the mapping tags on the two tagged views once they are captured, then records
        // this binding on the root.
        this.doneBtn.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // listeners
        mCallback2 = new com.lorvinor.olamoneyrest.generated.callback.OnClickListener(this, 1);
        // Runs after the callback is created, so the first executeBindings has a listener to
        // attach.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 is the full-layout bit and the only one that attaches the click listener. A
                // later model-only change (0x1) leaves the listener as it is.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Nonzero means either bit, or the all-ones starting value, is still waiting for
            // executeBindings.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            // Any id other than BR.model returns false. A value of the wrong type under BR.model
            // throws ClassCastException.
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
            // OR keeps the full-layout bit if it is still pending, so setting a model before the
            // first pass still attaches the listener.
            mDirtyFlags |= 0x1L;
        }
        // Notifies BR.model property listeners before the rebind is queued.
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
            // Copying and clearing under the lock means a bit set by another thread after the copy
            // survives for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.lorvinor.olamoneyrest.presentation.BottomSheetProgressViewModel model = mModel;

        // For example, the first pass sees 0x3, finds 0x2 set and attaches the listener. A later
        // pass sees only 0x1 and skips this block.
        if ((dirtyFlags & 0x2L) != 0) {
            this.doneBtn.setOnClickListener(mCallback2);
        }
    }
    // Listener Stub Implementations
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // model != null
        boolean modelJavaLangObjectNull = false;
        // Reading mModel at click time means a model set after the listener was attached still
        // gets the click. With no model, the click does nothing.
        com.lorvinor.olamoneyrest.presentation.BottomSheetProgressViewModel model = mModel;

        modelJavaLangObjectNull = (model) != (null);
        if (modelJavaLangObjectNull) {
            model.onPendingDoneButtonClick();
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): model
        flag 1 (0x2L): null
    flag mapping end*/
}
