/*
 * Exposes the views of the payment-pending layout as typed fields and holds the
 * BottomSheetProgressViewModel bound to it. Callers get an instance from an inflate overload,
 * which inflates fragment_payment_pending and returns its binding, or from bind for a view tree
 * already inflated from that layout. A concrete subclass receives the resolved views through the
 * constructor and supplies setModel, which decides when the model is applied. The model lives in
 * mModel: subclasses write it and getModel reads it.
 */
package com.lorvinor.olamoneyrest.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.presentation.BottomSheetProgressViewModel;

public abstract class FragmentPaymentPendingBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatButton btnDone;

  @NonNull
  public final AppCompatImageView cancelButton;

  @NonNull
  public final AppCompatTextView pendingBulletOne;

  @NonNull
  public final AppCompatTextView pendingBulletTwo;

  @NonNull
  public final AppCompatImageView pendingImg;

  @NonNull
  public final RelativeLayout pendingPaymentHeader;

  @NonNull
  public final AppCompatTextView pendingPaymentSubheader;

  @NonNull
  public final AppCompatTextView pendingPaymentTextheader;

  @NonNull
  public final AppCompatTextView pendingSubheader;

  /**
   * Written only through setModel in a subclass. It is null until a model is supplied, and
   * getModel returns it as stored.
   */
  @Bindable
  protected BottomSheetProgressViewModel mModel;

  /**
   * Subclasses pass each view already resolved from the inflated tree, and each one is stored once
   * in the final field of the same name. The argument order therefore has to match this parameter
   * list.
   */
  protected FragmentPaymentPendingBinding(Object _bindingComponent, View _root,
      int _localFieldCount, AppCompatButton btnDone, AppCompatImageView cancelButton,
      AppCompatTextView pendingBulletOne, AppCompatTextView pendingBulletTwo,
      AppCompatImageView pendingImg, RelativeLayout pendingPaymentHeader,
      AppCompatTextView pendingPaymentSubheader, AppCompatTextView pendingPaymentTextheader,
      AppCompatTextView pendingSubheader) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnDone = btnDone;
    this.cancelButton = cancelButton;
    this.pendingBulletOne = pendingBulletOne;
    this.pendingBulletTwo = pendingBulletTwo;
    this.pendingImg = pendingImg;
    this.pendingPaymentHeader = pendingPaymentHeader;
    this.pendingPaymentSubheader = pendingPaymentSubheader;
    this.pendingPaymentTextheader = pendingPaymentTextheader;
    this.pendingSubheader = pendingSubheader;
  }

  public abstract void setModel(@Nullable BottomSheetProgressViewModel model);

  @Nullable
  public BottomSheetProgressViewModel getModel() {
    return mModel;
  }

  @NonNull
  public static FragmentPaymentPendingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default DataBindingComponent held by DataBindingUtil, so any binding adapters
    // registered there apply to this layout.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentPaymentPendingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // root may be null here. With attachToRoot false, a non-null root only supplies layout
    // parameters, following LayoutInflater's usual rules.
    return ViewDataBinding.<FragmentPaymentPendingBinding>inflateInternal(inflater, R.layout.fragment_payment_pending, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentPaymentPendingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentPaymentPendingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and no attach, so the returned root view gets no container layout
    // parameters until it is added to one.
    return ViewDataBinding.<FragmentPaymentPendingBinding>inflateInternal(inflater, R.layout.fragment_payment_pending, null, false, component);
  }

  public static FragmentPaymentPendingBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentPaymentPendingBinding bind(@NonNull View view, @Nullable Object component) {
    // Maps an existing view hierarchy inflated from fragment_payment_pending instead of inflating
    // a new one. The cast relies on that layout id resolving to this binding type.
    return (FragmentPaymentPendingBinding)bind(component, view, R.layout.fragment_payment_pending);
  }
}
