/*
 * Gives typed access to the views of the bank transfer layout. Both inflate methods build the view
 * tree from R.layout.fragment_bank_transfer and pass its root to bind. bind looks up twenty-six
 * child views by ID and hands them, with the root, to the private constructor. The result is an
 * object whose final fields are all non-null, or an exception that names the first ID in the
 * lookup order that was not found. Callers then read views straight from the fields and show
 * getRoot().
 */
package com.lorvinor.olamoney.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.lorvinor.olamoney.widget.CustomTextInputLayout;
import com.lorvinor.olamoneyrest.core.widgets.RecentsViewLayout;

/**
 * Instances hold only final references fixed at construction, so a binding always points at the
 * one view tree that bind was given.
 */
public final class FragmentBankTransferBinding implements ViewBinding {
  /**
   * Kept private and typed as RelativeLayout because bind casts the layout root to that type. The
   * root is exposed only through getRoot().
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatEditText accountHolderNameEdit;

  @NonNull
  public final TextInputLayout accountHolderNameLayout;

  @NonNull
  public final CheckBox addBeneficiaryCheckbox;

  @NonNull
  public final TextView addBeneficiaryText;

  @NonNull
  public final TextView addBeneficiaryTv;

  @NonNull
  public final AppCompatEditText amountEdit;

  @NonNull
  public final AppCompatImageView amountHintImage;

  @NonNull
  public final RelativeLayout amountHintLayout;

  @NonNull
  public final TextInputLayout amountLayout;

  @NonNull
  public final TextInputLayout bankAccountLayout;

  @NonNull
  public final AppCompatEditText bankAccountNumberEdit;

  @NonNull
  public final CustomTextInputLayout bankConfirmAccountLayout;

  @NonNull
  public final AppCompatEditText bankConfirmAccountNumberEdit;

  @NonNull
  public final RecentsViewLayout beneficiaryLayout;

  @NonNull
  public final LinearLayout beneficiaryLl;

  @NonNull
  public final Button continueButton;

  @NonNull
  public final RelativeLayout continueButtonContainer;

  @NonNull
  public final AppCompatTextView enterAmountHint;

  /**
   * Declared as plain View, so bind only needs some view with this ID to exist; any subclass
   * satisfies it.
   */
  @NonNull
  public final View extraView;

  @NonNull
  public final Button ifscButton;

  @NonNull
  public final RelativeLayout ifscContainer;

  @NonNull
  public final AppCompatEditText ifscEdit;

  @NonNull
  public final CustomTextInputLayout ifscLayout;

  @NonNull
  public final Toolbar mtoolbar;

  @NonNull
  public final LinearLayout scrollviewChild;

  @NonNull
  public final LinearLayout verifiedLayout;

  /**
   * Private, so bind is the only way to create an instance. Every argument has therefore already
   * passed bind's null check before it is stored.
   */
  private FragmentBankTransferBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatEditText accountHolderNameEdit,
      @NonNull TextInputLayout accountHolderNameLayout, @NonNull CheckBox addBeneficiaryCheckbox,
      @NonNull TextView addBeneficiaryText, @NonNull TextView addBeneficiaryTv,
      @NonNull AppCompatEditText amountEdit, @NonNull AppCompatImageView amountHintImage,
      @NonNull RelativeLayout amountHintLayout, @NonNull TextInputLayout amountLayout,
      @NonNull TextInputLayout bankAccountLayout,
      @NonNull AppCompatEditText bankAccountNumberEdit,
      @NonNull CustomTextInputLayout bankConfirmAccountLayout,
      @NonNull AppCompatEditText bankConfirmAccountNumberEdit,
      @NonNull RecentsViewLayout beneficiaryLayout, @NonNull LinearLayout beneficiaryLl,
      @NonNull Button continueButton, @NonNull RelativeLayout continueButtonContainer,
      @NonNull AppCompatTextView enterAmountHint, @NonNull View extraView,
      @NonNull Button ifscButton, @NonNull RelativeLayout ifscContainer,
      @NonNull AppCompatEditText ifscEdit, @NonNull CustomTextInputLayout ifscLayout,
      @NonNull Toolbar mtoolbar, @NonNull LinearLayout scrollviewChild,
      @NonNull LinearLayout verifiedLayout) {
    this.rootView = rootView;
    this.accountHolderNameEdit = accountHolderNameEdit;
    this.accountHolderNameLayout = accountHolderNameLayout;
    this.addBeneficiaryCheckbox = addBeneficiaryCheckbox;
    this.addBeneficiaryText = addBeneficiaryText;
    this.addBeneficiaryTv = addBeneficiaryTv;
    this.amountEdit = amountEdit;
    this.amountHintImage = amountHintImage;
    this.amountHintLayout = amountHintLayout;
    this.amountLayout = amountLayout;
    this.bankAccountLayout = bankAccountLayout;
    this.bankAccountNumberEdit = bankAccountNumberEdit;
    this.bankConfirmAccountLayout = bankConfirmAccountLayout;
    this.bankConfirmAccountNumberEdit = bankConfirmAccountNumberEdit;
    this.beneficiaryLayout = beneficiaryLayout;
    this.beneficiaryLl = beneficiaryLl;
    this.continueButton = continueButton;
    this.continueButtonContainer = continueButtonContainer;
    this.enterAmountHint = enterAmountHint;
    this.extraView = extraView;
    this.ifscButton = ifscButton;
    this.ifscContainer = ifscContainer;
    this.ifscEdit = ifscEdit;
    this.ifscLayout = ifscLayout;
    this.mtoolbar = mtoolbar;
    this.scrollviewChild = scrollviewChild;
    this.verifiedLayout = verifiedLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBankTransferBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBankTransferBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes inflate return the layout root itself rather than
    // the parent. That root is what bind needs. The parent is still passed so it can supply layout
    // params for the root.
    View root = inflater.inflate(R.layout.fragment_bank_transfer, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly. With the one-argument overload this branch never runs, since it passes false.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBankTransferBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that, after a break, it still holds the ID of the
    // lookup that failed. The error message below uses that value.
    int id;
    // Each lookup breaks out of this block as soon as one view comes back null. Control reaches
    // the return inside the block only when all twenty-six lookups succeed. Any break skips the
    // constructor and falls through to the exception, so a partly filled binding is never built.
    missingId: {
      id = R.id.account_holder_name_edit;
      // ViewBindings.findChildViewById searches the children of rootView, not rootView itself, and
      // returns null when rootView is not a ViewGroup. The result is cast to the declared type on
      // assignment, so a view of the wrong class throws ClassCastException here instead of
      // reaching the null check.
      AppCompatEditText accountHolderNameEdit = ViewBindings.findChildViewById(rootView, id);
      if (accountHolderNameEdit == null) {
        break missingId;
      }

      id = R.id.account_holder_name_layout;
      TextInputLayout accountHolderNameLayout = ViewBindings.findChildViewById(rootView, id);
      if (accountHolderNameLayout == null) {
        break missingId;
      }

      id = R.id.add_beneficiary_checkbox;
      CheckBox addBeneficiaryCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (addBeneficiaryCheckbox == null) {
        break missingId;
      }

      id = R.id.add_beneficiary_text;
      TextView addBeneficiaryText = ViewBindings.findChildViewById(rootView, id);
      if (addBeneficiaryText == null) {
        break missingId;
      }

      id = R.id.add_beneficiary_tv;
      TextView addBeneficiaryTv = ViewBindings.findChildViewById(rootView, id);
      if (addBeneficiaryTv == null) {
        break missingId;
      }

      id = R.id.amount_edit;
      AppCompatEditText amountEdit = ViewBindings.findChildViewById(rootView, id);
      if (amountEdit == null) {
        break missingId;
      }

      id = R.id.amount_hint_image;
      AppCompatImageView amountHintImage = ViewBindings.findChildViewById(rootView, id);
      if (amountHintImage == null) {
        break missingId;
      }

      id = R.id.amount_hint_layout;
      RelativeLayout amountHintLayout = ViewBindings.findChildViewById(rootView, id);
      if (amountHintLayout == null) {
        break missingId;
      }

      id = R.id.amount_layout;
      TextInputLayout amountLayout = ViewBindings.findChildViewById(rootView, id);
      if (amountLayout == null) {
        break missingId;
      }

      id = R.id.bank_account_layout;
      TextInputLayout bankAccountLayout = ViewBindings.findChildViewById(rootView, id);
      if (bankAccountLayout == null) {
        break missingId;
      }

      id = R.id.bank_account_number_edit;
      AppCompatEditText bankAccountNumberEdit = ViewBindings.findChildViewById(rootView, id);
      if (bankAccountNumberEdit == null) {
        break missingId;
      }

      id = R.id.bank_confirm_account_layout;
      CustomTextInputLayout bankConfirmAccountLayout = ViewBindings.findChildViewById(rootView, id);
      if (bankConfirmAccountLayout == null) {
        break missingId;
      }

      id = R.id.bank_confirm_account_number_edit;
      AppCompatEditText bankConfirmAccountNumberEdit = ViewBindings.findChildViewById(rootView, id);
      if (bankConfirmAccountNumberEdit == null) {
        break missingId;
      }

      id = R.id.beneficiary_layout;
      RecentsViewLayout beneficiaryLayout = ViewBindings.findChildViewById(rootView, id);
      if (beneficiaryLayout == null) {
        break missingId;
      }

      id = R.id.beneficiary_ll;
      LinearLayout beneficiaryLl = ViewBindings.findChildViewById(rootView, id);
      if (beneficiaryLl == null) {
        break missingId;
      }

      id = R.id.continue_button;
      Button continueButton = ViewBindings.findChildViewById(rootView, id);
      if (continueButton == null) {
        break missingId;
      }

      id = R.id.continue_button_container;
      RelativeLayout continueButtonContainer = ViewBindings.findChildViewById(rootView, id);
      if (continueButtonContainer == null) {
        break missingId;
      }

      id = R.id.enter_amount_hint;
      AppCompatTextView enterAmountHint = ViewBindings.findChildViewById(rootView, id);
      if (enterAmountHint == null) {
        break missingId;
      }

      id = R.id.extra_view;
      View extraView = ViewBindings.findChildViewById(rootView, id);
      if (extraView == null) {
        break missingId;
      }

      id = R.id.ifsc_button;
      Button ifscButton = ViewBindings.findChildViewById(rootView, id);
      if (ifscButton == null) {
        break missingId;
      }

      id = R.id.ifsc_container;
      RelativeLayout ifscContainer = ViewBindings.findChildViewById(rootView, id);
      if (ifscContainer == null) {
        break missingId;
      }

      id = R.id.ifsc_edit;
      AppCompatEditText ifscEdit = ViewBindings.findChildViewById(rootView, id);
      if (ifscEdit == null) {
        break missingId;
      }

      id = R.id.ifsc_layout;
      CustomTextInputLayout ifscLayout = ViewBindings.findChildViewById(rootView, id);
      if (ifscLayout == null) {
        break missingId;
      }

      id = R.id.mtoolbar;
      Toolbar mtoolbar = ViewBindings.findChildViewById(rootView, id);
      if (mtoolbar == null) {
        break missingId;
      }

      id = R.id.scrollview_child;
      LinearLayout scrollviewChild = ViewBindings.findChildViewById(rootView, id);
      if (scrollviewChild == null) {
        break missingId;
      }

      id = R.id.verified_layout;
      LinearLayout verifiedLayout = ViewBindings.findChildViewById(rootView, id);
      if (verifiedLayout == null) {
        break missingId;
      }

      // The cast requires the layout root to be a RelativeLayout; any other root type throws
      // ClassCastException at this point. Every view argument is non-null by now.
      return new FragmentBankTransferBinding((RelativeLayout) rootView, accountHolderNameEdit,
          accountHolderNameLayout, addBeneficiaryCheckbox, addBeneficiaryText, addBeneficiaryTv,
          amountEdit, amountHintImage, amountHintLayout, amountLayout, bankAccountLayout,
          bankAccountNumberEdit, bankConfirmAccountLayout, bankConfirmAccountNumberEdit,
          beneficiaryLayout, beneficiaryLl, continueButton, continueButtonContainer,
          enterAmountHint, extraView, ifscButton, ifscContainer, ifscEdit, ifscLayout, mtoolbar,
          scrollviewChild, verifiedLayout);
    }
    // Only reached through a break. Example: if account_holder_name_edit is found but
    // account_holder_name_layout is not, the walk stops at the second lookup. id then holds that
    // layout's ID, and getResourceName turns it into the package:id/entry form used in the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here means a missing view fails right at bind time, naming the ID, instead of
    // surfacing later as a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
