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
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.widgets.ProgressButton;

/**
 * Base binding for R.layout.fragment_allow_permission, the personal loan permission page. It
 * declares no variable.
 */
public abstract class FragmentAllowPermissionBinding extends ViewDataBinding {

  public final ImageView imgBackButton;

  public final ProgressButton doneBtn;

  public final AppCompatTextView permissionTCTv;

  public final RecyclerView rvPermissions;

  public final AppCompatTextView successPaymentSubText;

  public final AppCompatTextView successPaymentTextheader;

  public final AppCompatTextView transactionText;

  public final AppCompatTextView tvPermissionSecurity;

  /**
   * Views are passed in field-name order. A subclass must cast its bindings in this same order.
   */
  protected FragmentAllowPermissionBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView imgBackButton, ProgressButton doneBtn, AppCompatTextView permissionTCTv, RecyclerView rvPermissions, AppCompatTextView successPaymentSubText, AppCompatTextView successPaymentTextheader, AppCompatTextView transactionText, AppCompatTextView tvPermissionSecurity) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imgBackButton = imgBackButton;
    this.doneBtn = doneBtn;
    this.permissionTCTv = permissionTCTv;
    this.rvPermissions = rvPermissions;
    this.successPaymentSubText = successPaymentSubText;
    this.successPaymentTextheader = successPaymentTextheader;
    this.transactionText = transactionText;
    this.tvPermissionSecurity = tvPermissionSecurity;
  }

  /**
   * Behaves like LayoutInflater.inflate with a parent and an attach flag, using the default
   * binding component.
   */
  @NonNull
  public static FragmentAllowPermissionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives the DataBindingComponent instance as type Object.
   */
  @Deprecated
  @NonNull
  public static FragmentAllowPermissionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The component is passed through as Object without a type check.
    return ViewDataBinding.<FragmentAllowPermissionBinding>inflateInternal(inflater, R.layout.fragment_allow_permission, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentAllowPermissionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives the DataBindingComponent instance as type Object.
   */
  @Deprecated
  @NonNull
  public static FragmentAllowPermissionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // The layout is inflated with no parent and is not attached, so the caller must add the root
    // view.
    return ViewDataBinding.<FragmentAllowPermissionBinding>inflateInternal(inflater, R.layout.fragment_allow_permission, null, false, component);
  }

  /**
   * The view must be the root of an inflated fragment_allow_permission layout.
   */
  public static FragmentAllowPermissionBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives the DataBindingComponent instance as type Object.
   */
  @Deprecated
  public static FragmentAllowPermissionBinding bind(@NonNull View view, @Nullable Object component) {
    return (FragmentAllowPermissionBinding)bind(component, view, R.layout.fragment_allow_permission);
  }
}
