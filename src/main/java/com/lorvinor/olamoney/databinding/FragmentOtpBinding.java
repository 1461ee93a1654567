/*
 * Holds typed references to the views of the fragment_otp layout, built once per inflated tree.
 * inflate creates the tree, optionally adds it to a parent, then delegates to bind. bind resolves
 * the six required children by id in the order they are declared and constructs the binding only
 * when all of them are present. A missing child ends the lookups early and is reported by resource
 * name through a NullPointerException.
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

public final class FragmentOtpBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatTextView enterOtpDescriptionText;

  @NonNull
  public final Button otpContinueButton;

  @NonNull
  public final RelativeLayout otpContinueButtonContainer;

  @NonNull
  public final AppCompatEditText otpNumberInput;

  @NonNull
  public final Button resendButton;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Reachable only from bind, so every field assigned here is known to be non-null.
   */
  private FragmentOtpBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatTextView enterOtpDescriptionText, @NonNull Button otpContinueButton,
      @NonNull RelativeLayout otpContinueButtonContainer, @NonNull AppCompatEditText otpNumberInput,
      @NonNull Button resendButton, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.enterOtpDescriptionText = enterOtpDescriptionText;
    this.otpContinueButton = otpContinueButton;
    this.otpContinueButtonContainer = otpContinueButtonContainer;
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
  public static FragmentOtpBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for callers that attach getRoot() themselves; the root is returned without a
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOtpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is still passed to the inflater so the root gets layout params for that parent
    // type. Attaching is deferred to addView below, so root stays the layout's own RelativeLayout.
    View root = inflater.inflate(R.layout.fragment_otp, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOtpBinding bind(@NonNull View rootView) {
    int id;
    // Breaking out of this block skips the constructor and jumps to the error path with id at the
    // last value assigned. Because every assignment comes before its lookup, that value is the id
    // that failed.
    missingId: {
      id = R.id.enter_otp_description_text;
      AppCompatTextView enterOtpDescriptionText = ViewBindings.findChildViewById(rootView, id);
      if (enterOtpDescriptionText == null) {
        break missingId;
      }

      id = R.id.otp_continue_button;
      Button otpContinueButton = ViewBindings.findChildViewById(rootView, id);
      if (otpContinueButton == null) {
        break missingId;
      }

      // The container and the continue button are each searched from rootView, so the button is
      // found whether or not it sits inside the container.
      id = R.id.otp_continue_button_container;
      RelativeLayout otpContinueButtonContainer = ViewBindings.findChildViewById(rootView, id);
      if (otpContinueButtonContainer == null) {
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

      // Reached only when all six lookups returned non-null, which is what lets every field carry
      // @NonNull.
      return new FragmentOtpBinding((RelativeLayout) rootView, enterOtpDescriptionText,
          otpContinueButton, otpContinueButtonContainer, otpNumberInput, resendButton, toolbar);
    }
    // For example, with resend_button absent, the message is the fixed prefix followed by that
    // id's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
