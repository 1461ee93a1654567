/*
 * Holds typed references to the eight views of the two-factor OTP screen layout and to the bound
 * TransactionOTPViewModel. Instances come from inflating that layout or from attaching to a root
 * that is already inflated. Each inflate and bind overload without a component argument fetches
 * DataBindingUtil's default component and forwards to the deprecated overload that takes one,
 * which passes the layout id to ViewDataBinding. The concrete subclass fills the view fields from
 * its mapped view array and implements setModel; this class only reads mModel back through
 * getModel.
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

public abstract class ActivityCabsTwoFactorBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatTextView errorText;

  @NonNull
  public final ConstraintLayout layoutRoot;

  @NonNull
  public final AppCompatTextView otpHeadingTv;

  @NonNull
  public final ProgressButton otpProgressButton;

  @NonNull
  public final AppCompatTextView otpResend;

  @NonNull
  public final Toolbar otpToolbar;

  @NonNull
  public final CustomOtpTextView otpTv;

  @NonNull
  public final TextView tncText;

  @Bindable
  protected TransactionOTPViewModel mModel;

  /**
   * _localFieldCount is the number of observable objects the subclass tracks. The view arguments
   * arrive already cast from the array the subclass built with mapBindings, so each final field is
   * assigned exactly once.
   */
  protected ActivityCabsTwoFactorBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatTextView errorText, ConstraintLayout layoutRoot, AppCompatTextView otpHeadingTv,
      ProgressButton otpProgressButton, AppCompatTextView otpResend, Toolbar otpToolbar,
      CustomOtpTextView otpTv, TextView tncText) {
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
   * Left abstract; the implementing subclass stores the value in mModel.
   */
  public abstract void setModel(@Nullable TransactionOTPViewModel Model);

  @Nullable
  public TransactionOTPViewModel getModel() {
    return mModel;
  }

  @NonNull
  public static ActivityCabsTwoFactorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityCabsTwoFactorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates activity_cabs_two_factor. If attachToRoot is false, root only supplies layout
    // parameters, and the returned binding's root is the new view rather than the parent.
    return ViewDataBinding.<ActivityCabsTwoFactorBinding>inflateInternal(inflater, R.layout.activity_cabs_two_factor, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityCabsTwoFactorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityCabsTwoFactorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null parent and false, so the root view gets no layout parameters from a parent and
    // stays detached until the caller adds it.
    return ViewDataBinding.<ActivityCabsTwoFactorBinding>inflateInternal(inflater, R.layout.activity_cabs_two_factor, null, false, component);
  }

  public static ActivityCabsTwoFactorBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityCabsTwoFactorBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The view must be the root of an inflated activity_cabs_two_factor layout. The generic bind
    // result is cast to this type.
    return (ActivityCabsTwoFactorBinding)bind(component, view, R.layout.activity_cabs_two_factor);
  }
}
