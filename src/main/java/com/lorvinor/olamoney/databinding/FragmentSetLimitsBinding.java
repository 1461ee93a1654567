/*
 * Binds the set-limits screen, a RelativeLayout root holding thirteen required views. These are a
 * toolbar, a beneficiary block with id, logo and name, two limit inputs each paired with a
 * TextInputLayout and a hint image, and a set-limits button in its own container. inflate creates
 * the tree from R.layout.fragment_set_limits and hands it to bind. bind resolves all thirteen ids
 * in a fixed order before calling the private constructor. Either every field is filled or an
 * exception names the first id not found.
 */
package com.lorvinor.olamoney.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;
import com.lorvinor.olamoney.R;

public final class FragmentSetLimitsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Holds the view with id beneficiary_id, not a numeric value; callers set or read its text.
   */
  @NonNull
  public final AppCompatTextView beneficiaryId;

  /**
   * Typed as RelativeLayout here, while the id beneficiary_info is bound as a TextView in
   * FragmentSetPaymentLimitsBinding. Each layout decides the view class behind the same id.
   */
  @NonNull
  public final RelativeLayout beneficiaryInfo;

  @NonNull
  public final AppCompatImageView beneficiaryLogo;

  @NonNull
  public final AppCompatTextView beneficiaryName;

  @NonNull
  public final AppCompatImageView hintImageMaxTransactions;

  @NonNull
  public final AppCompatImageView hintImageMonthlyTransferLimit;

  /**
   * The edit text and its TextInputLayout below are found by separate ids, and bind does not
   * derive one from the other. Both ids must be present in the layout.
   */
  @NonNull
  public final AppCompatEditText maxTransactions;

  @NonNull
  public final TextInputLayout maxTransactionsLayout;

  @NonNull
  public final AppCompatEditText monthlyTransfer;

  @NonNull
  public final TextInputLayout monthlyTransferLayout;

  /**
   * The button and its container are looked up independently, so a layout must define both
   * set_limits_btn and set_limits_btn_container.
   */
  @NonNull
  public final Button setLimitsBtn;

  @NonNull
  public final RelativeLayout setLimitsBtnContainer;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Argument order must match the call in bind exactly. Several parameters share a type, for
   * example three AppCompatImageView and two AppCompatEditText, so a swapped pair would still
   * compile.
   */
  private FragmentSetLimitsBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatTextView beneficiaryId, @NonNull RelativeLayout beneficiaryInfo,
      @NonNull AppCompatImageView beneficiaryLogo, @NonNull AppCompatTextView beneficiaryName,
      @NonNull AppCompatImageView hintImageMaxTransactions,
      @NonNull AppCompatImageView hintImageMonthlyTransferLimit,
      @NonNull AppCompatEditText maxTransactions, @NonNull TextInputLayout maxTransactionsLayout,
      @NonNull AppCompatEditText monthlyTransfer,
      @NonNull TextInputLayout monthlyTransferLayout, @NonNull Button setLimitsBtn,
      @NonNull RelativeLayout setLimitsBtnContainer, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.beneficiaryId = beneficiaryId;
    this.beneficiaryInfo = beneficiaryInfo;
    this.beneficiaryLogo = beneficiaryLogo;
    this.beneficiaryName = beneficiaryName;
    this.hintImageMaxTransactions = hintImageMaxTransactions;
    this.hintImageMonthlyTransferLimit = hintImageMonthlyTransferLimit;
    this.maxTransactions = maxTransactions;
    this.maxTransactionsLayout = maxTransactionsLayout;
    this.monthlyTransfer = monthlyTransfer;
    this.monthlyTransferLayout = monthlyTransferLayout;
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
  public static FragmentSetLimitsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflating with no parent means the root's layout params are not resolved against a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSetLimitsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false, so inflate returns the layout root that bind needs. Attaching
    // happens afterwards and only on request.
    View root = inflater.inflate(R.layout.fragment_set_limits, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSetLimitsBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so that a missing view can be reported by name.
    int id;
    // Thirteen lookups run in declaration order, and the first null ends the block. The toolbar,
    // checked last, is reported only when the twelve ids before it are all found.
    missingId: {
      id = R.id.beneficiary_id;
      AppCompatTextView beneficiaryId = ViewBindings.findChildViewById(rootView, id);
      if (beneficiaryId == null) {
        break missingId;
      }

      id = R.id.beneficiary_info;
      RelativeLayout beneficiaryInfo = ViewBindings.findChildViewById(rootView, id);
      if (beneficiaryInfo == null) {
        break missingId;
      }

      id = R.id.beneficiary_logo;
      AppCompatImageView beneficiaryLogo = ViewBindings.findChildViewById(rootView, id);
      if (beneficiaryLogo == null) {
        break missingId;
      }

      id = R.id.beneficiary_name;
      AppCompatTextView beneficiaryName = ViewBindings.findChildViewById(rootView, id);
      if (beneficiaryName == null) {
        break missingId;
      }

      id = R.id.hint_image_max_transactions;
      // The two hint images have distinct ids; a layout that defines only one of them fails at the
      // other lookup.
      AppCompatImageView hintImageMaxTransactions = ViewBindings.findChildViewById(rootView, id);
      if (hintImageMaxTransactions == null) {
        break missingId;
      }

      id = R.id.hint_image_monthly_transfer_limit;
      AppCompatImageView hintImageMonthlyTransferLimit = ViewBindings.findChildViewById(rootView, id);
      if (hintImageMonthlyTransferLimit == null) {
        break missingId;
      }

      id = R.id.max_transactions;
      AppCompatEditText maxTransactions = ViewBindings.findChildViewById(rootView, id);
      if (maxTransactions == null) {
        break missingId;
      }

      id = R.id.max_transactions_layout;
      // TextInputLayout comes from the Material components library, so the view with this id must
      // be of that class for the assignment to succeed.
      TextInputLayout maxTransactionsLayout = ViewBindings.findChildViewById(rootView, id);
      if (maxTransactionsLayout == null) {
        break missingId;
      }

      id = R.id.monthly_transfer;
      AppCompatEditText monthlyTransfer = ViewBindings.findChildViewById(rootView, id);
      if (monthlyTransfer == null) {
        break missingId;
      }

      id = R.id.monthly_transfer_layout;
      TextInputLayout monthlyTransferLayout = ViewBindings.findChildViewById(rootView, id);
      if (monthlyTransferLayout == null) {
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
      // Imported from androidx.appcompat.widget, so a platform android.widget.Toolbar with this id
      // would not match the assigned type.
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout; a different root class in fragment_set_limits throws
      // ClassCastException here.
      return new FragmentSetLimitsBinding((RelativeLayout) rootView, beneficiaryId,
          beneficiaryInfo, beneficiaryLogo, beneficiaryName, hintImageMaxTransactions,
          hintImageMonthlyTransferLimit, maxTransactions, maxTransactionsLayout, monthlyTransfer,
          monthlyTransferLayout, setLimitsBtn, setLimitsBtnContainer, toolbar);
    }
    // id still holds the value of the failed lookup, for example the id of toolbar when only that
    // view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
