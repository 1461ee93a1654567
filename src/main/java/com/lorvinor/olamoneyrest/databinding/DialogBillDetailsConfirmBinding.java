package com.lorvinor.olamoneyrest.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.presentation.BottomSheetProgressViewModel;

/**
 * Views of the bill receipt sheet: the amount rows, the reference rows and the okay button. It
 * also holds a BottomSheetProgressViewModel.
 */
public abstract class DialogBillDetailsConfirmBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout billDetails;

  @NonNull
  public final AppCompatButton btnOkay;

  @NonNull
  public final LinearLayout receiptDetails;

  @Bindable
  protected BottomSheetProgressViewModel mModel;

  protected DialogBillDetailsConfirmBinding(Object _bindingComponent, View _root,
      int _localFieldCount, LinearLayout billDetails, AppCompatButton btnOkay,
      LinearLayout receiptDetails) {
    super(_bindingComponent, _root, _localFieldCount);
    this.billDetails = billDetails;
    this.btnOkay = btnOkay;
    this.receiptDetails = receiptDetails;
  }

  public abstract void setModel(@Nullable BottomSheetProgressViewModel model);

  @Nullable
  public BottomSheetProgressViewModel getModel() {
    return mModel;
  }

  @NonNull
  public static DialogBillDetailsConfirmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type, Object for
   * backward compatibility
   * @deprecated Use
   * {@link #inflate(LayoutInflater, ViewGroup, boolean)}
   */
  @Deprecated
  @NonNull
  public static DialogBillDetailsConfirmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<DialogBillDetailsConfirmBinding>inflateInternal(inflater, R.layout.dialog_bill_details_confirm, root, attachToRoot, component);
  }

  @NonNull
  public static DialogBillDetailsConfirmBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type, Object for
   * backward compatibility
   * @deprecated Use {@link #inflate(LayoutInflater)}
   */
  @Deprecated
  @NonNull
  public static DialogBillDetailsConfirmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<DialogBillDetailsConfirmBinding>inflateInternal(inflater, R.layout.dialog_bill_details_confirm, null, false, component);
  }

  @NonNull
  public static DialogBillDetailsConfirmBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type, Object for
   * backward compatibility
   * @deprecated Use {@link #bind(View)}
   */
  @Deprecated
  @NonNull
  public static DialogBillDetailsConfirmBinding bind(@NonNull View view, @Nullable Object component) {
    return (DialogBillDetailsConfirmBinding)bind(component, view, R.layout.dialog_bill_details_confirm);
  }
}
