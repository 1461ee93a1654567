/*
 * Exposes eleven views of layout amount_payable_bottomsheet as final fields, along with static
 * inflate and bind factories. The no-component overloads forward to their deprecated twins with
 * DataBindingUtil's default component, and those twins call the library with this layout id.
 * AmountPayableBottomsheetBindingImpl fills the fields from its bindings array. Nothing here sets
 * text or listeners, so callers write the amounts into the TextViews and handle billOkButton
 * themselves.
 */
package com.lorvinor.olamoneyrest.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.lorvinor.olamoneyrest.R;

public abstract class AmountPayableBottomsheetBinding extends ViewDataBinding {
  @NonNull
  public final TextView billConvenienceChargesAmount;

  @NonNull
  public final TextView billConvenienceChargesText;

  /**
   * Container LinearLayout, filled from slot 1 of the implementation's bindings array.
   */
  @NonNull
  public final LinearLayout billMainLinearlayout;

  /**
   * The binding attaches no listener to this button, so taps do nothing until a caller sets one.
   */
  @NonNull
  public final Button billOkButton;

  @NonNull
  public final TextView billOriginalBillAmount;

  @NonNull
  public final TextView billOriginalBillAmountText;

  @NonNull
  public final TextView billTaxAmount;

  @NonNull
  public final TextView billTaxText;

  @NonNull
  public final TextView billTotalPayableAmount;

  @NonNull
  public final TextView billTotalPayableText;

  /**
   * The root ConstraintLayout, taken from bindings[0]; it is the same view passed in as _root.
   */
  @NonNull
  public final ConstraintLayout transactionLayout;

  /**
   * Parameters follow the field declaration order, which is alphabetical, not the layout's slot
   * order. A subclass that swaps two TextView arguments would still compile but would bind the
   * wrong views.
   */
  protected AmountPayableBottomsheetBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView billConvenienceChargesAmount,
      TextView billConvenienceChargesText, LinearLayout billMainLinearlayout, Button billOkButton,
      TextView billOriginalBillAmount, TextView billOriginalBillAmountText,
      TextView billTaxAmount, TextView billTaxText, TextView billTotalPayableAmount,
      TextView billTotalPayableText, ConstraintLayout transactionLayout) {
    // ViewDataBinding keeps the root and component; the view fields below are assigned once here.
    super(_bindingComponent, _root, _localFieldCount);
    this.billConvenienceChargesAmount = billConvenienceChargesAmount;
    this.billConvenienceChargesText = billConvenienceChargesText;
    this.billMainLinearlayout = billMainLinearlayout;
    this.billOkButton = billOkButton;
    this.billOriginalBillAmount = billOriginalBillAmount;
    this.billOriginalBillAmountText = billOriginalBillAmountText;
    this.billTaxAmount = billTaxAmount;
    this.billTaxText = billTaxText;
    this.billTotalPayableAmount = billTotalPayableAmount;
    this.billTotalPayableText = billTotalPayableText;
    this.transactionLayout = transactionLayout;
  }

  @NonNull
  public static AmountPayableBottomsheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // root may be null. The default component is supplied so callers need not pass one.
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
  public static AmountPayableBottomsheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The library inflates R.layout.amount_payable_bottomsheet and returns its binding typed as
    // this class.
    return ViewDataBinding.<AmountPayableBottomsheetBinding>inflateInternal(inflater, R.layout.amount_payable_bottomsheet, root, attachToRoot, component);
  }

  @NonNull
  public static AmountPayableBottomsheetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type, Object for
   * backward compatibility
   * @deprecated Use {@link #inflate(LayoutInflater)}
   */
  @Deprecated
  @NonNull
  public static AmountPayableBottomsheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and does not attach, so the caller places getRoot() itself.
    return ViewDataBinding.<AmountPayableBottomsheetBinding>inflateInternal(inflater, R.layout.amount_payable_bottomsheet, null, false, component);
  }

  @NonNull
  public static AmountPayableBottomsheetBinding bind(@NonNull View view) {
    // Uses the default component, as the deprecated overload does when given one.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type, Object for
   * backward compatibility
   * @deprecated Use {@link #bind(View)}
   */
  @Deprecated
  @NonNull
  public static AmountPayableBottomsheetBinding bind(@NonNull View view,
      @Nullable Object component) {
    // view is expected to be the root inflated from amount_payable_bottomsheet; its binding is
    // looked up by this layout id.
    return (AmountPayableBottomsheetBinding)bind(component, view, R.layout.amount_payable_bottomsheet);
  }
}
