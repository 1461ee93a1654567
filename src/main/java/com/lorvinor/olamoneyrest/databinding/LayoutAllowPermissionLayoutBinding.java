/*
 * Declares references to the two views of R.layout.layout_allow_permission_layout and static
 * factories that inflate that layout or bind an existing tree. The layout declares no variables,
 * so this binding has no model and no setModel. A subclass fills the two final fields through the
 * protected constructor. All factories go through ViewDataBinding, using DataBindingUtil's default
 * component unless one is passed.
 */
package com.lorvinor.olamoneyrest.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.lorvinor.olamoneyrest.R;

public abstract class LayoutAllowPermissionLayoutBinding extends ViewDataBinding {

  public final ImageView ivLogo;

  public final AppCompatTextView tvSubTitle;

  /**
   * The two views are stored as they arrive, so a subclass must pass the logo image first and the
   * subtitle text second.
   */
  protected LayoutAllowPermissionLayoutBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView ivLogo, AppCompatTextView tvSubTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivLogo = ivLogo;
    this.tvSubTitle = tvSubTitle;
  }

  @NonNull
  public static LayoutAllowPermissionLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component, which is null unless the app set one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives the DataBindingComponent instance as type Object.
   */
  @Deprecated
  @NonNull
  public static LayoutAllowPermissionLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // attachToRoot true adds the new tree to root. False uses root only for layout params.
    return ViewDataBinding.<LayoutAllowPermissionLayoutBinding>inflateInternal(inflater, R.layout.layout_allow_permission_layout, root, attachToRoot, component);
  }

  @NonNull
  public static LayoutAllowPermissionLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with the default component and no parent view.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives the DataBindingComponent instance as type Object.
   */
  @Deprecated
  @NonNull
  public static LayoutAllowPermissionLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null parent and no attach, the root view gets no parent layout params.
    return ViewDataBinding.<LayoutAllowPermissionLayoutBinding>inflateInternal(inflater, R.layout.layout_allow_permission_layout, null, false, component);
  }

  public static LayoutAllowPermissionLayoutBinding bind(@NonNull View view) {
    // Wraps an existing view with the default component instead of inflating.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives the DataBindingComponent instance as type Object.
   */
  @Deprecated
  public static LayoutAllowPermissionLayoutBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast assumes the lookup for R.layout.layout_allow_permission_layout yields this binding
    // type, so the view should be that layout's root.
    return (LayoutAllowPermissionLayoutBinding)bind(component, view, R.layout.layout_allow_permission_layout);
  }
}
