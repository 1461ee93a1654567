/*
 * Wraps the inflated fragment_login_otp layout. The root is a ConstraintLayout holding a toolbar,
 * three AppCompatTextViews, a RoundProgressButton and a CustomOtpTextView, the last two being app
 * widget classes imported from other packages. The inflate overloads feed bind, which requires all
 * six ids and throws a NullPointerException naming the first one missing. Otherwise bind passes
 * the six views to the private constructor. Fields are final and set once, so a binding keeps
 * pointing at the views it was built from, and binding a fresh inflation yields a new instance.
 */
package com.lorvinor.olamoney.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorvinor.olamoney.R;
import com.lorvinor.olamoney.widget.CustomOtpTextView;
import com.lorvinor.olamoneyrest.core.widgets.RoundProgressButton;

public final class FragmentLoginOtpBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView otpChangeNoTv;

  @NonNull
  public final AppCompatTextView otpHeadingTv;

  /**
   * The custom widget types use the same generic lookup. The view with this id must be this class
   * or a subclass, or the assignment in bind fails with a ClassCastException.
   */
  @NonNull
  public final RoundProgressButton otpProgressButton;

  @NonNull
  public final AppCompatTextView otpResend;

  @NonNull
  public final Toolbar otpToolbar;

  /**
   * Same rule for the custom OTP view: its id must resolve to a CustomOtpTextView.
   */
  @NonNull
  public final CustomOtpTextView otpTv;

  /**
   * Only bind calls this, and only after all six lookups have succeeded.
   */
  private FragmentLoginOtpBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView otpChangeNoTv, @NonNull AppCompatTextView otpHeadingTv,
      @NonNull RoundProgressButton otpProgressButton, @NonNull AppCompatTextView otpResend,
      @NonNull Toolbar otpToolbar, @NonNull CustomOtpTextView otpTv) {
    this.rootView = rootView;
    this.otpChangeNoTv = otpChangeNoTv;
    this.otpHeadingTv = otpHeadingTv;
    this.otpProgressButton = otpProgressButton;
    this.otpResend = otpResend;
    this.otpToolbar = otpToolbar;
    this.otpTv = otpTv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLoginOtpBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing true for attachToParent with a null parent would reach addView on null, so a parent is
   * needed whenever the flag is set.
   */
  @NonNull
  public static FragmentLoginOtpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches; the flag below decides that separately.
    View root = inflater.inflate(R.layout.fragment_login_otp, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLoginOtpBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // Six lookups run in declaration order. If otp_change_no_tv and otp_heading_tv exist but
    // otp_progress_button does not, id is left at R.id.otp_progress_button and that name is
    // reported, whatever happens with the remaining three.
    missingId: {
      id = R.id.otp_change_no_tv;
      AppCompatTextView otpChangeNoTv = ViewBindings.findChildViewById(rootView, id);
      if (otpChangeNoTv == null) {
        break missingId;
      }

      id = R.id.otp_heading_tv;
      AppCompatTextView otpHeadingTv = ViewBindings.findChildViewById(rootView, id);
      if (otpHeadingTv == null) {
        break missingId;
      }

      id = R.id.otp_progress_button;
      RoundProgressButton otpProgressButton = ViewBindings.findChildViewById(rootView, id);
      if (otpProgressButton == null) {
        break missingId;
      }

      id = R.id.otp_resend;
      AppCompatTextView otpResend = ViewBindings.findChildViewById(rootView, id);
      if (otpResend == null) {
        break missingId;
      }

      id = R.id.otp_toolbar;
      Toolbar otpToolbar = ViewBindings.findChildViewById(rootView, id);
      if (otpToolbar == null) {
        break missingId;
      }

      id = R.id.otp_tv;
      CustomOtpTextView otpTv = ViewBindings.findChildViewById(rootView, id);
      if (otpTv == null) {
        break missingId;
      }

      // The cast requires a ConstraintLayout root.
      return new FragmentLoginOtpBinding((ConstraintLayout) rootView, otpChangeNoTv, otpHeadingTv,
          otpProgressButton, otpResend, otpToolbar, otpTv);
    }
    // Converts the failing id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
