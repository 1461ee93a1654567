/*
 * Gives typed access to the views of the rate-option dialog layout. Both inflate methods build the
 * tree from R.layout.fragment_rate_option_dialog and pass its root to bind. bind finds the five
 * required buttons and wraps them, with the root, in one object whose fields never change. The
 * constructor is private, so every instance comes from a bind call in which all lookups succeeded.
 */
package com.lorvinor.olamoney.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorvinor.olamoney.R;

public final class FragmentRateOptionDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton happyButton;

  @NonNull
  public final TextView laterButton;

  @NonNull
  public final TextView neverButton;

  @NonNull
  public final ImageButton okButton;

  @NonNull
  public final ImageButton sadButton;

  private FragmentRateOptionDialogBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton happyButton, @NonNull TextView laterButton,
      @NonNull TextView neverButton, @NonNull ImageButton okButton,
      @NonNull ImageButton sadButton) {
    this.rootView = rootView;
    this.happyButton = happyButton;
    this.laterButton = laterButton;
    this.neverButton = neverButton;
    this.okButton = okButton;
    this.sadButton = sadButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRateOptionDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRateOptionDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false and attaches by hand, so the value handed to bind is always
    // the layout's own root and not the parent. Passing attachToParent true with a null parent
    // makes addView throw a NullPointerException.
    View root = inflater.inflate(R.layout.fragment_rate_option_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRateOptionDialogBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so that a missing view can be reported by name.
    int id;
    // Lookups run in a fixed order and stop at the first miss. If later_button and sad_button are
    // both absent, only later_button is reported.
    missingId: {
      id = R.id.happy_button;
      ImageButton happyButton = ViewBindings.findChildViewById(rootView, id);
      if (happyButton == null) {
        break missingId;
      }

      id = R.id.later_button;
      TextView laterButton = ViewBindings.findChildViewById(rootView, id);
      if (laterButton == null) {
        break missingId;
      }

      id = R.id.never_button;
      TextView neverButton = ViewBindings.findChildViewById(rootView, id);
      if (neverButton == null) {
        break missingId;
      }

      id = R.id.ok_button;
      ImageButton okButton = ViewBindings.findChildViewById(rootView, id);
      if (okButton == null) {
        break missingId;
      }

      id = R.id.sad_button;
      ImageButton sadButton = ViewBindings.findChildViewById(rootView, id);
      if (sadButton == null) {
        break missingId;
      }

      // The cast expects the layout root to be a LinearLayout; any other root type throws
      // ClassCastException here.
      return new FragmentRateOptionDialogBinding((LinearLayout) rootView, happyButton, laterButton,
          neverButton, okButton, sadButton);
    }
    // getResourceName turns the int id into its full resource name, for example
    // com.lorvinor.olamoney:id/happy_button, which then ends the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
