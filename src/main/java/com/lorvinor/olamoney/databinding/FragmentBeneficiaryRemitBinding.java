/*
 * Gives typed access to the views of the beneficiary remit layout, which has eleven required
 * children: an amount entry group, the beneficiary's name and account number texts, a continue
 * button with its container, a scroll content holder and a toolbar. inflate creates the tree and
 * delegates to bind. bind checks each child in turn and either passes them all to the private
 * constructor or throws, naming the first missing ID. A successful binding therefore never holds a
 * null view.
 */
package com.lorvinor.olamoney.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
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

public final class FragmentBeneficiaryRemitBinding implements ViewBinding {
  /**
   * Typed as RelativeLayout because bind casts the layout root to it. A layout whose root is
   * another type fails with ClassCastException in bind.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatTextView accountNumberText;

  @NonNull
  public final AppCompatEditText amountEdit;

  @NonNull
  public final AppCompatImageView amountHintImage;

  @NonNull
  public final RelativeLayout amountHintLayout;

  @NonNull
  public final TextInputLayout amountLayout;

  @NonNull
  public final AppCompatTextView beneficiaryNameText;

  @NonNull
  public final Button continueButton;

  @NonNull
  public final RelativeLayout continueButtonContainer;

  @NonNull
  public final AppCompatTextView enterAmountHint;

  @NonNull
  public final LinearLayout scrollviewChild;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Reachable only through bind, so every stored view has been checked non-null first.
   */
  private FragmentBeneficiaryRemitBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatTextView accountNumberText, @NonNull AppCompatEditText amountEdit,
      @NonNull AppCompatImageView amountHintImage, @NonNull RelativeLayout amountHintLayout,
      @NonNull TextInputLayout amountLayout, @NonNull AppCompatTextView beneficiaryNameText,
      @NonNull Button continueButton, @NonNull RelativeLayout continueButtonContainer,
      @NonNull AppCompatTextView enterAmountHint, @NonNull LinearLayout scrollviewChild,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.accountNumberText = accountNumberText;
    this.amountEdit = amountEdit;
    this.amountHintImage = amountHintImage;
    this.amountHintLayout = amountHintLayout;
    this.amountLayout = amountLayout;
    this.beneficiaryNameText = beneficiaryNameText;
    this.continueButton = continueButton;
    this.continueButtonContainer = continueButtonContainer;
    this.enterAmountHint = enterAmountHint;
    this.scrollviewChild = scrollviewChild;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Returns the root given to bind; nothing is looked up again.
    return rootView;
  }

  @NonNull
  public static FragmentBeneficiaryRemitBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root gets no parent-derived layout params until it is added to a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBeneficiaryRemitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the return value is the inflated root rather than the parent. The
    // optional addView below attaches it afterwards, and that call needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_beneficiary_remit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBeneficiaryRemitBinding bind(@NonNull View rootView) {
    // Holds the ID under test so that it is still known after a break out of the block.
    int id;
    // Falling through all eleven checks reaches the return. Any null breaks straight to the
    // exception, so construction is all or nothing.
    missingId: {
      id = R.id.account_number_text;
      // The lookup covers the root's descendants only, and returns null if rootView is not a
      // ViewGroup. A view whose class does not match the declared type throws ClassCastException
      // on assignment.
      AppCompatTextView accountNumberText = ViewBindings.findChildViewById(rootView, id);
      if (accountNumberText == null) {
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

      id = R.id.beneficiary_name_text;
      AppCompatTextView beneficiaryNameText = ViewBindings.findChildViewById(rootView, id);
      if (beneficiaryNameText == null) {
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

      id = R.id.scrollview_child;
      LinearLayout scrollviewChild = ViewBindings.findChildViewById(rootView, id);
      if (scrollviewChild == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Every argument is non-null at this point. The cast is the last thing that can fail: it
      // throws if the layout root is not a RelativeLayout.
      return new FragmentBeneficiaryRemitBinding((RelativeLayout) rootView, accountNumberText,
          amountEdit, amountHintImage, amountHintLayout, amountLayout, beneficiaryNameText,
          continueButton, continueButtonContainer, enterAmountHint, scrollviewChild, toolbar);
    }
    // Example: with amount_edit absent, the walk stops at the second check. id then holds
    // amount_edit's ID, and getResourceName turns it into the package:id/entry name shown in the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
