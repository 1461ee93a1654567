/*
 * Binds the set-payment-limits screen to seven required views under a RelativeLayout root. These
 * are a beneficiary text view, two EditText inputs for a maximum amount and a monthly transaction
 * value, a monthly-limit text view, and a set-limits button with its container and a toolbar.
 * inflate creates the tree from R.layout.fragment_set_payment_limits and calls bind. bind finds
 * each view by id in a fixed order and builds the binding only if none is missing.
 */
package com.lorvinor.olamoney.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorvinor.olamoney.R;

public final class FragmentSetPaymentLimitsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * A TextView here, unlike the RelativeLayout bound to the same id name in
   * FragmentSetLimitsBinding. R.id values are shared across the app, but each layout chooses the
   * view class.
   */
  @NonNull
  public final TextView beneficiaryInfo;

  /**
   * Plain EditText fields, with no TextInputLayout wrappers bound, unlike the limit inputs of
   * FragmentSetLimitsBinding.
   */
  @NonNull
  public final EditText maxAmount;

  @NonNull
  public final EditText monthlyTransaction;

  @NonNull
  public final TextView monthlyTransferLimitText;

  @NonNull
  public final Button setLimitsBtn;

  @NonNull
  public final RelativeLayout setLimitsBtnContainer;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Called only from bind after all seven lookups return non-null views; the argument order
   * follows the lookup order there.
   */
  private FragmentSetPaymentLimitsBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView beneficiaryInfo, @NonNull EditText maxAmount,
      @NonNull EditText monthlyTransaction, @NonNull TextView monthlyTransferLimitText,
      @NonNull Button setLimitsBtn, @NonNull RelativeLayout setLimitsBtnContainer,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.beneficiaryInfo = beneficiaryInfo;
    this.maxAmount = maxAmount;
    this.monthlyTransaction = monthlyTransaction;
    this.monthlyTransferLimitText = monthlyTransferLimitText;
    this.setLimitsBtn = setLimitsBtn;
    this.setLimitsBtnContainer = setLimitsBtnContainer;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSetPaymentLimitsBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with a null parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSetPaymentLimitsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent while attachToRoot is false lets the inflater size the root for that
    // parent without adding it. The explicit addView below then attaches it only when asked.
    View root = inflater.inflate(R.layout.fragment_set_payment_limits, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSetPaymentLimitsBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so that a missing view can be reported by name.
    int id;
    // Seven lookups run in order and the first null exits the block. A layout lacking max_amount
    // and toolbar reports max_amount, because it is checked earlier.
    missingId: {
      id = R.id.beneficiary_info;
      TextView beneficiaryInfo = ViewBindings.findChildViewById(rootView, id);
      if (beneficiaryInfo == null) {
        break missingId;
      }

      id = R.id.max_amount;
      EditText maxAmount = ViewBindings.findChildViewById(rootView, id);
      if (maxAmount == null) {
        break missingId;
      }

      id = R.id.monthly_transaction;
      EditText monthlyTransaction = ViewBindings.findChildViewById(rootView, id);
      if (monthlyTransaction == null) {
        break missingId;
      }

      id = R.id.monthly_transfer_limit_text;
      TextView monthlyTransferLimitText = ViewBindings.findChildViewById(rootView, id);
      if (monthlyTransferLimitText == null) {
        break missingId;
      }

      id = R.id.set_limits_btn;
      Button setLimitsBtn = ViewBindings.findChildViewById(rootView, id);
      if (setLimitsBtn == null) {
        break missingId;
      }

      id = R.id.set_limits_btn_container;
      RelativeLayout setLimitsBtnContainer = ViewBindings.findChildViewById(rootView, id);
      if (setLimitsBtnContainer == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // AppCompat Toolbar type; the view with id toolbar must be that class or a subclass.
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout, so fragment_set_payment_limits must have a
      // RelativeLayout at its root.
      return new FragmentSetPaymentLimitsBinding((RelativeLayout) rootView, beneficiaryInfo,
          maxAmount, monthlyTransaction, monthlyTransferLimitText, setLimitsBtn,
          setLimitsBtnContainer, toolbar);
    }
    // Builds the message from the full resource name, for example
    // com.lorvinor.olamoney:id/max_amount. It is thrown as a NullPointerException rather than a
    // custom type.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
