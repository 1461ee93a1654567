/*
 * Binds the views of the fragment_ongoing_ivr layout to typed final fields, so callers reach them
 * without repeated id lookups. An instance comes either from inflate, which inflates the layout
 * and hands the root to bind, or from bind called directly on a root inflated elsewhere. bind
 * looks up each required child in a fixed order and fails fast, naming the resource of the first
 * child it cannot find. getRoot then returns the same ConstraintLayout that was bound.
 */
package com.lorvinor.olamoney.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorvinor.olamoney.R;

public final class FragmentOngoingIvrBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which narrows the ViewBinding return type to
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView attendCallTv;

  @NonNull
  public final AppCompatImageView imagePhone;

  @NonNull
  public final AppCompatImageView ivrBackground;

  @NonNull
  public final AppCompatTextView ivrSubtext;

  @NonNull
  public final Toolbar ivrToolbar;

  @NonNull
  public final AppCompatImageView ivrWaitingImage;

  /**
   * Private, so instances come only from bind, which passes only after every lookup has returned
   * non-null.
   */
  private FragmentOngoingIvrBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView attendCallTv, @NonNull AppCompatImageView imagePhone,
      @NonNull AppCompatImageView ivrBackground, @NonNull AppCompatTextView ivrSubtext,
      @NonNull Toolbar ivrToolbar, @NonNull AppCompatImageView ivrWaitingImage) {
    this.rootView = rootView;
    this.attendCallTv = attendCallTv;
    this.imagePhone = imagePhone;
    this.ivrBackground = ivrBackground;
    this.ivrSubtext = ivrSubtext;
    this.ivrToolbar = ivrToolbar;
    this.ivrWaitingImage = ivrWaitingImage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOngoingIvrBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent: no container supplies layout params for the root, and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOngoingIvrBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false and adds the view afterwards, so bind always receives the
    // layout's own root rather than the parent that an attaching inflate would return. A true
    // attachToParent therefore needs a non-null parent, because addView is called on it.
    View root = inflater.inflate(R.layout.fragment_ongoing_ivr, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOngoingIvrBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores the id before its lookup, so a break out of this labeled block leaves id
    // naming the view that was missing. The first absent view in this order is the one reported:
    // with image_phone absent, id still holds R.id.image_phone when the block exits.
    missingId: {
      id = R.id.attend_call_tv;
      AppCompatTextView attendCallTv = ViewBindings.findChildViewById(rootView, id);
      if (attendCallTv == null) {
        break missingId;
      }

      id = R.id.image_phone;
      AppCompatImageView imagePhone = ViewBindings.findChildViewById(rootView, id);
      if (imagePhone == null) {
        break missingId;
      }

      id = R.id.ivr_background;
      AppCompatImageView ivrBackground = ViewBindings.findChildViewById(rootView, id);
      if (ivrBackground == null) {
        break missingId;
      }

      id = R.id.ivr_subtext;
      AppCompatTextView ivrSubtext = ViewBindings.findChildViewById(rootView, id);
      if (ivrSubtext == null) {
        break missingId;
      }

      id = R.id.ivr_toolbar;
      Toolbar ivrToolbar = ViewBindings.findChildViewById(rootView, id);
      if (ivrToolbar == null) {
        break missingId;
      }

      id = R.id.ivr_waiting_image;
      AppCompatImageView ivrWaitingImage = ViewBindings.findChildViewById(rootView, id);
      if (ivrWaitingImage == null) {
        break missingId;
      }

      // The cast assumes the layout root is a ConstraintLayout; a root of another type raises
      // ClassCastException here instead of the missing-view error.
      return new FragmentOngoingIvrBinding((ConstraintLayout) rootView, attendCallTv, imagePhone,
          ivrBackground, ivrSubtext, ivrToolbar, ivrWaitingImage);
    }
    // getResourceName turns the int id into its package:type/entry name, so the message shows the
    // layout id rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
