/*
 * Holds the binding for activity_pitch_page, whose only referenced view is a FrameLayout
 * container, together with a PLViewModel model variable. The inflate and bind overloads without a
 * component fetch DataBindingUtil's default component and forward to deprecated overloads that
 * pass the layout id to ViewDataBinding. The subclass supplies the container view and implements
 * setModel.
 */
package com.lorvinor.olamoneyrest.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.presentation.PLViewModel;

public abstract class ActivityPitchPageBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout fragmentContainer;

  /**
   * Read by getModel and written by the subclass's setModel; it is null until a model is set.
   */
  @Bindable
  protected PLViewModel mModel;

  /**
   * fragmentContainer arrives already cast by the subclass from its mapped view array, and the
   * final field is set once.
   */
  protected ActivityPitchPageBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout fragmentContainer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.fragmentContainer = fragmentContainer;
  }

  public abstract void setModel(@Nullable PLViewModel Model);

  @Nullable
  public PLViewModel getModel() {
    return mModel;
  }

  @NonNull
  public static ActivityPitchPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityPitchPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is true, the inflated view is added to root; otherwise root only supplies
    // layout parameters.
    return ViewDataBinding.<ActivityPitchPageBinding>inflateInternal(inflater, R.layout.activity_pitch_page, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityPitchPageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityPitchPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent and false return an unattached root with no parent layout parameters applied.
    return ViewDataBinding.<ActivityPitchPageBinding>inflateInternal(inflater, R.layout.activity_pitch_page, null, false, component);
  }

  public static ActivityPitchPageBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityPitchPageBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of activity_pitch_page. The generic result is cast to this type.
    return (ActivityPitchPageBinding)bind(component, view, R.layout.activity_pitch_page);
  }
}
