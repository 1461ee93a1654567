/*
 * Declares references to the camera-error layout's image and text views, a bindable PLViewModel
 * slot, and static factories for R.layout.layout_camera_error. inflate builds a new tree from the
 * layout, while bind wraps an existing one. Both go through ViewDataBinding with the default
 * component unless one is passed. A subclass fills the views through the protected constructor and
 * implements setModel; getModel returns the last stored model or null.
 */
package com.lorvinor.olamoneyrest.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.presentation.PLViewModel;

public abstract class LayoutCameraErrorBinding extends ViewDataBinding {

  public final ImageView imgCameraError;

  public final AppCompatTextView tvCameraChecks;

  @Bindable
  protected PLViewModel mModel;

  /**
   * The image view must come before the text view, matching the field assignments below.
   */
  protected LayoutCameraErrorBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView imgCameraError, AppCompatTextView tvCameraChecks) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imgCameraError = imgCameraError;
    this.tvCameraChecks = tvCameraChecks;
  }

  /**
   * Abstract so the concrete binding decides whether a new model marks views dirty.
   */
  public abstract void setModel(@Nullable PLViewModel Model);

  @Nullable
  public PLViewModel getModel() {
    return mModel;
  }

  @NonNull
  public static LayoutCameraErrorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component, null unless the app set one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives the DataBindingComponent instance as type Object.
   */
  @Deprecated
  @NonNull
  public static LayoutCameraErrorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // attachToRoot true adds the tree to root. False uses root only for layout params.
    return ViewDataBinding.<LayoutCameraErrorBinding>inflateInternal(inflater, R.layout.layout_camera_error, root, attachToRoot, component);
  }

  @NonNull
  public static LayoutCameraErrorBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with the default component and no parent.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives the DataBindingComponent instance as type Object.
   */
  @Deprecated
  @NonNull
  public static LayoutCameraErrorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent and no attach, so the root view gets no parent layout params.
    return ViewDataBinding.<LayoutCameraErrorBinding>inflateInternal(inflater, R.layout.layout_camera_error, null, false, component);
  }

  public static LayoutCameraErrorBinding bind(@NonNull View view) {
    // Wraps an existing view with the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives the DataBindingComponent instance as type Object.
   */
  @Deprecated
  public static LayoutCameraErrorBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the lookup for R.layout.layout_camera_error yields this binding type, so
    // the view should be that layout's root.
    return (LayoutCameraErrorBinding)bind(component, view, R.layout.layout_camera_error);
  }
}
