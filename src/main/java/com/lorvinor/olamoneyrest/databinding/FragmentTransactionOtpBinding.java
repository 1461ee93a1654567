/*
 * Declares typed references to the OTP screen's views, a bindable TransactionOTPViewModel slot,
 * and static factories for R.layout.fragment_transaction_otp. inflate creates a new view tree from
 * the layout, while bind wraps one that already exists. Both go through ViewDataBinding,
 * defaulting to DataBindingUtil's default component. A subclass supplies the views through the
 * protected constructor and implements setModel; getModel returns the last stored model or null.
 */
package com.lorvinor.olamoneyrest.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.viewmodel.TransactionOTPViewModel;
import com.lorvinor.olamoneyrest.core.widgets.ProgressButton;
import com.lorvinor.olamoneyrest.customviews.CustomOtpTextView;

/**
 * View fields are public and final, giving callers direct access to the views for the binding's
 * lifetime.
 */
public abstract class FragmentTransactionOtpBinding extends ViewDataBinding {

  public final AppCompatTextView errorText;

  public final ConstraintLayout layoutRoot;

  public final AppCompatTextView otpHeadingTv;

  public final ProgressButton otpProgressButton;

  public final AppCompatTextView otpResend;

  public final Toolbar otpToolbar;

  public final CustomOtpTextView otpTv;

  public final TextView tncText;

  @Bindable
  protected TransactionOTPViewModel mModel;

  /**
   * Views are stored in parameter order. errorText, otpHeadingTv and otpResend share a type, so a
   * swapped argument would compile and cast fine but hold the wrong view.
   */
  protected FragmentTransactionOtpBinding(Object _bindingComponent, View _root,
      int _localFieldCount, AppCompatTextView errorText, ConstraintLayout layoutRoot,
      AppCompatTextView otpHeadingTv, ProgressButton otpProgressButton,
      AppCompatTextView otpResend, Toolbar otpToolbar, CustomOtpTextView otpTv, TextView tncText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.errorText = errorText;
    this.layoutRoot = layoutRoot;
    this.otpHeadingTv = otpHeadingTv;
    this.otpProgressButton = otpProgressButton;
    this.otpResend = otpResend;
    this.otpToolbar = otpToolbar;
    this.otpTv = otpTv;
    this.tncText = tncText;
  }

  /**
   * Abstract so the concrete binding chooses what a new model triggers.
   */
  public abstract void setModel(@Nullable TransactionOTPViewModel Model);

  @Nullable
  public TransactionOTPViewModel getModel() {
    return mModel;
  }

  @NonNull
  public static FragmentTransactionOtpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component, which is null unless the app set one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives the DataBindingComponent instance as type Object.
   */
  @Deprecated
  @NonNull
  public static FragmentTransactionOtpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // attachToRoot true adds the tree to root. False uses root only for layout params.
    return ViewDataBinding.<FragmentTransactionOtpBinding>inflateInternal(inflater, R.layout.fragment_transaction_otp, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentTransactionOtpBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with the default component and no parent.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives the DataBindingComponent instance as type Object.
   */
  @Deprecated
  @NonNull
  public static FragmentTransactionOtpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent and no attach, so the root view gets no layout params from a parent.
    return ViewDataBinding.<FragmentTransactionOtpBinding>inflateInternal(inflater, R.layout.fragment_transaction_otp, null, false, component);
  }

  public static FragmentTransactionOtpBinding bind(@NonNull View view) {
    // Wraps an already inflated view with the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives the DataBindingComponent instance as type Object.
   */
  @Deprecated
  public static FragmentTransactionOtpBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the lookup for R.layout.fragment_transaction_otp yields this binding type,
    // so the view should be that layout's root.
    return (FragmentTransactionOtpBinding)bind(component, view, R.layout.fragment_transaction_otp);
  }
}
