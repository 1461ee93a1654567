/*
 * Maps the OTP entry layout to typed fields. inflate builds R.layout.layout_custom_otp_textview,
 * and bind finds three required views under the RelativeLayout root: an error text view, an edit
 * field and a LinearLayout container. bind throws NullPointerException naming the first absent id
 * in lookup order. A returned binding therefore has all three fields set.
 */
package com.lorvinor.olamoney.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorvinor.olamoney.R;

public final class LayoutCustomOtpTextviewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatTextView otpError;

  @NonNull
  public final AppCompatEditText veiledEditText;

  @NonNull
  public final LinearLayout veilingContainer;

  private LayoutCustomOtpTextviewBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatTextView otpError, @NonNull AppCompatEditText veiledEditText,
      @NonNull LinearLayout veilingContainer) {
    this.rootView = rootView;
    this.otpError = otpError;
    this.veiledEditText = veiledEditText;
    this.veilingContainer = veilingContainer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutCustomOtpTextviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutCustomOtpTextviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Returns the layout's own root rather than the parent, so bind receives the RelativeLayout it
    // casts.
    View root = inflater.inflate(R.layout.layout_custom_otp_textview, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutCustomOtpTextviewBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one breaks out to the error below.
    int id;
    // Suppose only veiling_container is missing. otp_error and veiled_edit_text are found, id
    // becomes R.id.veiling_container, and the break leaves that id for the message.
    missingId: {
      id = R.id.otp_error;
      AppCompatTextView otpError = ViewBindings.findChildViewById(rootView, id);
      if (otpError == null) {
        break missingId;
      }

      id = R.id.veiled_edit_text;
      AppCompatEditText veiledEditText = ViewBindings.findChildViewById(rootView, id);
      if (veiledEditText == null) {
        break missingId;
      }

      id = R.id.veiling_container;
      LinearLayout veilingContainer = ViewBindings.findChildViewById(rootView, id);
      if (veilingContainer == null) {
        break missingId;
      }

      // The cast requires a RelativeLayout root, matching the type getRoot returns.
      return new LayoutCustomOtpTextviewBinding((RelativeLayout) rootView, otpError,
          veiledEditText, veilingContainer);
    }
    // Turns the numeric id into its package:type/entry name so the exception identifies the absent
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
