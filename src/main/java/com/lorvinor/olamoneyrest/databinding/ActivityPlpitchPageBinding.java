/*
 * Holds the binding for activity_plpitch_page, which exposes a single TextView, ctaBtnGrey,
 * together with a PLViewModel model variable. Instances come from inflating the layout or from
 * binding its existing root. The overloads without a component use DataBindingUtil's default one
 * and forward to deprecated overloads that pass the layout id to ViewDataBinding, while setModel
 * is left abstract for an implementing class.
 */
package com.lorvinor.olamoneyrest.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.presentation.PLViewModel;

public abstract class ActivityPlpitchPageBinding extends ViewDataBinding {
  @NonNull
  public final TextView ctaBtnGrey;

  /**
   * Returned by getModel; it is null until an implementation of setModel stores a value.
   */
  @Bindable
  protected PLViewModel mModel;

  /**
   * ctaBtnGrey must be supplied already cast from the mapped view array, and the final field is
   * set once.
   */
  protected ActivityPlpitchPageBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView ctaBtnGrey) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ctaBtnGrey = ctaBtnGrey;
  }

  public abstract void setModel(@Nullable PLViewModel Model);

  @Nullable
  public PLViewModel getModel() {
    return mModel;
  }

  @NonNull
  public static ActivityPlpitchPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityPlpitchPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is true, the inflated view is added to root; otherwise root only supplies
    // layout parameters.
    return ViewDataBinding.<ActivityPlpitchPageBinding>inflateInternal(inflater, R.layout.activity_plpitch_page, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityPlpitchPageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityPlpitchPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent and false return the root unattached and without parent layout parameters.
    return ViewDataBinding.<ActivityPlpitchPageBinding>inflateInternal(inflater, R.layout.activity_plpitch_page, null, false, component);
  }

  public static ActivityPlpitchPageBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityPlpitchPageBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of activity_plpitch_page. The generic binding is cast to this
    // type.
    return (ActivityPlpitchPageBinding)bind(component, view, R.layout.activity_plpitch_page);
  }
}
