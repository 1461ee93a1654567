/*
 * Declares the binding for the payment failure bottom sheet: a done button, an error image, and
 * title and description text views. It also holds a BottomSheetProgressViewModel in a protected
 * field. A subclass must implement setModel, while getModel simply returns the stored field, so
 * what setModel triggers depends on the subclass. All inflate and bind overloads resolve to the
 * payment_failure_bottomsheet layout and fill in DataBindingUtil's default component when none is
 * given.
 */
package com.lorvinor.olamoneyrest.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.presentation.BottomSheetProgressViewModel;

public abstract class PaymentFailureBottomsheetBinding extends androidx.databinding.ViewDataBinding {
  @NonNull
  public final AppCompatButton btnFailureDone;

  @NonNull
  public final ImageView imgError;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvTitle;

  @Bindable
  protected BottomSheetProgressViewModel mModel;

  protected PaymentFailureBottomsheetBinding(Object _bindingComponent, View _root,
      int _localFieldCount, AppCompatButton btnFailureDone, ImageView imgError, TextView tvDescription,
      TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnFailureDone = btnFailureDone;
    this.imgError = imgError;
    this.tvDescription = tvDescription;
    this.tvTitle = tvTitle;
  }

  /**
   * Each implementation decides whether storing the model also schedules a rebind.
   */
  public abstract void setModel(@Nullable BottomSheetProgressViewModel model);

  @Nullable
  public BottomSheetProgressViewModel getModel() {
    return mModel;
  }

  @NonNull
  public static PaymentFailureBottomsheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static PaymentFailureBottomsheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<PaymentFailureBottomsheetBinding>inflateInternal(inflater, R.layout.payment_failure_bottomsheet, root, attachToRoot, component);
  }

  @NonNull
  public static PaymentFailureBottomsheetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static PaymentFailureBottomsheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Returns a root with no parent, so the caller must attach it.
    return ViewDataBinding.<PaymentFailureBottomsheetBinding>inflateInternal(inflater, R.layout.payment_failure_bottomsheet, null, false, component);
  }

  public static PaymentFailureBottomsheetBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PaymentFailureBottomsheetBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Use this form when the view already exists and only the binding object is needed.
    return (PaymentFailureBottomsheetBinding)bind(component, view, R.layout.payment_failure_bottomsheet);
  }
}
