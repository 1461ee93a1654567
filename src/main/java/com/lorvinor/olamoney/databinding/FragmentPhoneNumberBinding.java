/*
 * Gives typed access to the fragment_phone_number views: a WebView and a RoundProgressButton
 * alongside the phone input and text views. inflate inflates the layout and hands its root to
 * bind. bind resolves the required children one at a time, takes mainCl straight from the root
 * instead of looking it up, and constructs the binding only when nothing is missing. The first
 * absent child, in lookup order, is reported by resource name in a NullPointerException, and
 * getRoot returns the same ConstraintLayout held as mainCl.
 */
package com.lorvinor.olamoney.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorvinor.olamoney.R;
import com.lorvinor.olamoneyrest.core.widgets.RoundProgressButton;

public final class FragmentPhoneNumberBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatEditText editTextPhone;

  @NonNull
  public final RoundProgressButton enterNumberProgressButton;

  @NonNull
  public final AppCompatTextView enterNumberTv;

  /**
   * Same object as the private rootView, so getRoot() == mainCl holds for every instance this
   * class builds.
   */
  @NonNull
  public final ConstraintLayout mainCl;

  /**
   * A separate ConstraintLayout resolved by id below the root, distinct from mainCl.
   */
  @NonNull
  public final ConstraintLayout otherLayout;

  @NonNull
  public final TextView tncTv;

  @NonNull
  public final WebView webView;

  @NonNull
  public final AppCompatTextView willSendOtpTv;

  /**
   * Private, so only bind creates instances, and it passes mainCl as the same reference as
   * rootView.
   */
  private FragmentPhoneNumberBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatEditText editTextPhone,
      @NonNull RoundProgressButton enterNumberProgressButton,
      @NonNull AppCompatTextView enterNumberTv, @NonNull ConstraintLayout mainCl,
      @NonNull ConstraintLayout otherLayout, @NonNull TextView tncTv, @NonNull WebView webView,
      @NonNull AppCompatTextView willSendOtpTv) {
    this.rootView = rootView;
    this.editTextPhone = editTextPhone;
    this.enterNumberProgressButton = enterNumberProgressButton;
    this.enterNumberTv = enterNumberTv;
    this.mainCl = mainCl;
    this.otherLayout = otherLayout;
    this.tncTv = tncTv;
    this.webView = webView;
    this.willSendOtpTv = willSendOtpTv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPhoneNumberBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPhoneNumberBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching and added afterwards if asked, so root is the layout's
    // ConstraintLayout. A true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_phone_number, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPhoneNumberBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id before searching, so a break reports the first missing view. For
    // example, if tnc_tv is absent, the lookups for edit_text_phone through other_layout succeed,
    // id is R.id.tnc_tv when the break jumps out, and webView and will_send_otp_tv are never
    // searched.
    missingId: {
      id = R.id.edit_text_phone;
      AppCompatEditText editTextPhone = ViewBindings.findChildViewById(rootView, id);
      if (editTextPhone == null) {
        break missingId;
      }

      id = R.id.enter_number_progress_button;
      // The lookup's generic result is inferred from the variable type, so a view with this id but
      // of another class fails with ClassCastException, not with the missing-view error.
      RoundProgressButton enterNumberProgressButton = ViewBindings.findChildViewById(rootView, id);
      if (enterNumberProgressButton == null) {
        break missingId;
      }

      id = R.id.enter_number_tv;
      AppCompatTextView enterNumberTv = ViewBindings.findChildViewById(rootView, id);
      if (enterNumberTv == null) {
        break missingId;
      }

      // The root layout itself is the main layout.
      ConstraintLayout mainCl = (ConstraintLayout) rootView;

      id = R.id.other_layout;
      ConstraintLayout otherLayout = ViewBindings.findChildViewById(rootView, id);
      if (otherLayout == null) {
        break missingId;
      }

      id = R.id.tnc_tv;
      TextView tncTv = ViewBindings.findChildViewById(rootView, id);
      if (tncTv == null) {
        break missingId;
      }

      id = R.id.webView;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      id = R.id.will_send_otp_tv;
      AppCompatTextView willSendOtpTv = ViewBindings.findChildViewById(rootView, id);
      if (willSendOtpTv == null) {
        break missingId;
      }

      // The first argument and mainCl are both casts of rootView, so the root must be a
      // ConstraintLayout.
      return new FragmentPhoneNumberBinding((ConstraintLayout) rootView, editTextPhone,
          enterNumberProgressButton, enterNumberTv, mainCl, otherLayout, tncTv, webView,
          willSendOtpTv);
    }
    // The resource name is resolved only on this failure path, so a successful bind does no name
    // lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
