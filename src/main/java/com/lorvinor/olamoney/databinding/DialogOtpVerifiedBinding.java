/*
 * Wraps the OTP verified dialog layout, exposing one text view for its message under a
 * LinearLayout root. inflate builds the tree and passes its root to bind, which resolves that
 * single child and throws, naming its id, if it is absent.
 */
package com.lorvinor.olamoney.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorvinor.olamoney.R;

public final class DialogOtpVerifiedBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatTextView otpVerifiedMessage;

  private DialogOtpVerifiedBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatTextView otpVerifiedMessage) {
    this.rootView = rootView;
    this.otpVerifiedMessage = otpVerifiedMessage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogOtpVerifiedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogOtpVerifiedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_otp_verified, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogOtpVerifiedBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // With a single lookup, any exception thrown from this method's missing-view path names
    // otp_verified_message.
    missingId: {
      id = R.id.otp_verified_message;
      AppCompatTextView otpVerifiedMessage = ViewBindings.findChildViewById(rootView, id);
      if (otpVerifiedMessage == null) {
        break missingId;
      }

      // The cast assumes the root is a LinearLayout; another root type raises ClassCastException.
      return new DialogOtpVerifiedBinding((LinearLayout) rootView, otpVerifiedMessage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
