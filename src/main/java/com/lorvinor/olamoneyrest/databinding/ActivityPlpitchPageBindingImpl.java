/*
 * Forwards taps on the TextView ctaBtnGrey to PLViewModel.onGetStartedButtonClick. The constructor
 * maps the root LinearLayout and that TextView, wraps itself in one OnClickListener with source id
 * 1, and calls invalidateAll so the first binding pass attaches the listener. The click handler
 * reads mModel at tap time, so a model set later still receives taps. mDirtyFlags is read and
 * written only under the instance lock.
 */
package com.lorvinor.olamoneyrest.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lorvinor.olamoneyrest.BR;
import com.lorvinor.olamoneyrest.generated.callback.OnClickListener;
import com.lorvinor.olamoneyrest.presentation.PLViewModel;

public class ActivityPlpitchPageBindingImpl extends ActivityPlpitchPageBinding implements OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    @NonNull
    private final LinearLayout mboundView0;
    /**
     * One listener made in the constructor and set again on each full rebind, so no new listener
     * object is created per pass.
     */
    private final View.OnClickListener mCallback3;

    // 0x1L: model changed, 0x2L: full rebind
    private long mDirtyFlags = 0xffffffffffffffffL;

    public ActivityPlpitchPageBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Two slots: bindings[0] is the root LinearLayout and bindings[1] is the TextView passed
        // to the superclass below.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private ActivityPlpitchPageBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero observed local fields, which is why onFieldChange can always return false.
        super(bindingComponent, root, 0
            , (TextView) bindings[1]
            );
        this.ctaBtnGrey.setTag(null);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Source id 1 comes back as sourceId in _internalCallbackOnClick, where it is not checked
        // because this is the only callback.
        mCallback3 = new OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs; executeBindings acts only on bit 0x2, so dropping a
                // pending 0x1 loses nothing.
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
            setModel((PLViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setModel(@Nullable PLViewModel Model) {
        this.mModel = Model;
        synchronized(this) {
            // Bit 0x1 is not tested in executeBindings, so a new model changes no view. It takes
            // effect because the click handler reads mModel directly.
            mDirtyFlags |= 0x1L;
        }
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
        // Snapshotting and clearing under the lock at the start means a setter running during the
        // pass sets bits for the next pass instead of having them wiped.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        PLViewModel Model = mModel;
        // After construction the flags are 0x2, so the listener is set. After only setModel they
        // are 0x1, and this branch is skipped.
        if ((dirtyFlags & 0x2L) != 0) {
            this.ctaBtnGrey.setOnClickListener(mCallback3);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId , View callbackArg_0) {
        // localize variables for thread safety
        PLViewModel Model = mModel;
        // Model != null
        boolean ModelJavaLangObjectNull = false;



        // With no model set yet, a tap is ignored instead of throwing a NullPointerException.
        ModelJavaLangObjectNull = (Model) != (null);
        if (ModelJavaLangObjectNull) {


            Model.onGetStartedButtonClick();
        }
    }
}
