/*
 * Wraps the fragment_otp_ifsc layout the same way FragmentOtpBinding wraps fragment_otp; the two
 * differ in the layout resource and in the continue-button ids they resolve. inflate produces the
 * view tree and defers to bind. bind resolves each required child in declaration order, and the
 * constructor runs only once every lookup has succeeded. The first lookup that returns null stops
 * the sequence and surfaces as a NullPointerException naming that view's resource.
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
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorvinor.olamoney.R;

public final class FragmentOtpIfscBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button continueButton;

  @NonNull
  public final RelativeLayout continueButtonContainer;

  @NonNull
  public final AppCompatTextView enterOtpDescriptionText;

  @NonNull
  public final AppCompatEditText otpNumberInput;

  @NonNull
  public final Button resendButton;

  @NonNull
  public final Toolbar toolbar;

  private FragmentOtpIfscBinding(@NonNull RelativeLayout rootView,
      @NonNull Button continueButton, @NonNull RelativeLayout continueButtonContainer,
      @NonNull AppCompatTextView enterOtpDescriptionText, @NonNull AppCompatEditText otpNumberInput,
      @NonNull Button resendButton, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.continueButton = continueButton;
    this.continueButtonContainer = continueButtonContainer;
    this.enterOtpDescriptionText = enterOtpDescriptionText;
    this.otpNumberInput = otpNumberInput;
    this.resendButton = resendButton;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOtpIfscBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflate(inflater, null, false): the returned root is detached and has no
    // layout params derived from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOtpIfscBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here and adding below keeps the returned root as the layout's own view.
    // attachToParent may be true only with a non-null parent, since addView is called on it.
    View root = inflater.inflate(R.layout.fragment_otp_ifsc, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOtpIfscBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup records its id first, so a break out of this labeled block carries the id of the
    // first view, in this order, that could not be found. For example, if
    // continue_button_container is absent, the error names it even though continue_button was
    // found.
    missingId: {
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

      id = R.id.enter_otp_description_text;
      AppCompatTextView enterOtpDescriptionText = ViewBindings.findChildViewById(rootView, id);
      if (enterOtpDescriptionText == null) {
        break missingId;
      }

      id = R.id.otp_number_input;
      AppCompatEditText otpNumberInput = ViewBindings.findChildViewById(rootView, id);
      if (otpNumberInput == null) {
        break missingId;
      }

      id = R.id.resend_button;
      Button resendButton = ViewBindings.findChildViewById(rootView, id);
      if (resendButton == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Casting rootView assumes the layout's root is a RelativeLayout; bind on any other root
      // type throws ClassCastException after the lookups succeed.
      return new FragmentOtpIfscBinding((RelativeLayout) rootView, continueButton,
          continueButtonContainer, enterOtpDescriptionText, otpNumberInput, resendButton, toolbar);
    }
    // Reached only through a break, so id holds the value set just before the failing lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
