/*
 * Exposes eight views of layout custom_amount_popup_window as final fields: three TextViews, an
 * EditText, two Buttons, an inner LinearLayout and the root ConstraintLayout. It also offers
 * static inflate and bind factories. The no-component overloads forward to deprecated twins with
 * DataBindingUtil's default component, and those twins call the library with this layout id.
 * CustomAmountPopupWindowBindingImpl fills the fields; no text, watcher or listener is set here,
 * so callers wire the buttons and read billCustomAmountInput themselves.
 */
package com.lorvinor.olamoneyrest.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.lorvinor.olamoneyrest.R;

public abstract class CustomAmountPopupWindowBinding extends ViewDataBinding {
  @NonNull
  public final TextView billActuallamount;

  /**
   * No listener is attached by the binding, so the caller must set one.
   */
  @NonNull
  public final Button billCancelButton;

  /**
   * Also left without a listener; reading and checking billCustomAmountInput on tap is up to the
   * caller.
   */
  @NonNull
  public final Button billConfirmButton;

  /**
   * Only the view is exposed. Its text is neither observed nor validated here.
   */
  @NonNull
  public final EditText billCustomAmountInput;

  @NonNull
  public final TextView billMinAmount;

  @NonNull
  public final TextView billPay;

  /**
   * Inner container, filled from slot 1 of the implementation's bindings array.
   */
  @NonNull
  public final LinearLayout bottomSheetLayout;

  /**
   * The root ConstraintLayout, taken from bindings[0]; it is the same view passed in as _root.
   */
  @NonNull
  public final ConstraintLayout layoutRoot;

  /**
   * Parameters follow the alphabetical field order, not the layout's slot order. Swapping two
   * same-typed arguments would compile but bind the wrong views.
   */
  protected CustomAmountPopupWindowBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView billActuallamount, Button billCancelButton,
      Button billConfirmButton, EditText billCustomAmountInput, TextView billMinAmount,
      TextView billPay, LinearLayout bottomSheetLayout, ConstraintLayout layoutRoot) {
    super(_bindingComponent, _root, _localFieldCount);
    this.billActuallamount = billActuallamount;
    this.billCancelButton = billCancelButton;
    this.billConfirmButton = billConfirmButton;
    this.billCustomAmountInput = billCustomAmountInput;
    this.billMinAmount = billMinAmount;
    this.billPay = billPay;
    this.bottomSheetLayout = bottomSheetLayout;
    this.layoutRoot = layoutRoot;
  }

  @NonNull
  public static CustomAmountPopupWindowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // root may be null. The default component is supplied for the caller.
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
  public static CustomAmountPopupWindowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The library inflates R.layout.custom_amount_popup_window and returns its binding typed as
    // this class.
    return ViewDataBinding.<CustomAmountPopupWindowBinding>inflateInternal(inflater, R.layout.custom_amount_popup_window, root, attachToRoot, component);
  }

  @NonNull
  public static CustomAmountPopupWindowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type, Object for
   * backward compatibility
   * @deprecated Use {@link #inflate(LayoutInflater)}
   */
  @Deprecated
  @NonNull
  public static CustomAmountPopupWindowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and does not attach, so the caller places getRoot() itself.
    return ViewDataBinding.<CustomAmountPopupWindowBinding>inflateInternal(inflater, R.layout.custom_amount_popup_window, null, false, component);
  }

  @NonNull
  public static CustomAmountPopupWindowBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type, Object for
   * backward compatibility
   * @deprecated Use {@link #bind(View)}
   */
  @Deprecated
  @NonNull
  public static CustomAmountPopupWindowBinding bind(@NonNull View view, @Nullable Object component) {
    // view is expected to be the root inflated from custom_amount_popup_window; its binding is
    // looked up by this layout id.
    return (CustomAmountPopupWindowBinding)bind(component, view, R.layout.custom_amount_popup_window);
  }
}
