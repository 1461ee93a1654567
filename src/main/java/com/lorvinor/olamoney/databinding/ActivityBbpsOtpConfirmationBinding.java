/*
 * Binds the activity_bbps_otp_confirmation layout under a RelativeLayout root, exposing a button,
 * its container, a FrameLayout for fragments and a toolbar. inflate builds the view tree and hands
 * it to bind, which either fills every field or throws for the first view it cannot find.
 */
package com.lorvinor.olamoney.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorvinor.olamoney.R;

public final class ActivityBbpsOtpConfirmationBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button button;

  @NonNull
  public final RelativeLayout buttonContainer;

  @NonNull
  public final FrameLayout fragmentContainer;

  @NonNull
  public final Toolbar toolbar;

  private ActivityBbpsOtpConfirmationBinding(@NonNull RelativeLayout rootView,
      @NonNull Button button, @NonNull RelativeLayout buttonContainer,
      @NonNull FrameLayout fragmentContainer, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.button = button;
    this.buttonContainer = buttonContainer;
    this.fragmentContainer = fragmentContainer;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBbpsOtpConfirmationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBbpsOtpConfirmationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating detached still applies parent's layout params to root, and the manual addView
    // keeps the inflated view as the one bound. A true attachToParent with a null parent throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.activity_bbps_otp_confirmation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBbpsOtpConfirmationBinding bind(@NonNull View rootView) {
    // On an early break, id names the required view that was not found.
    int id;
    // Lookups run in the order button, button_container, fragment_container, toolbar.
    // ViewBindings.findChildViewById searches the views under rootView, not rootView itself.
    missingId: {
      id = R.id.button;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.button_container;
      RelativeLayout buttonContainer = ViewBindings.findChildViewById(rootView, id);
      if (buttonContainer == null) {
        break missingId;
      }

      id = R.id.fragment_container;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast runs only after all four views are found; a root that is not a RelativeLayout
      // throws ClassCastException here.
      return new ActivityBbpsOtpConfirmationBinding((RelativeLayout) rootView, button,
          buttonContainer, fragmentContainer, toolbar);
    }
    // If button is missing, id still holds R.id.button, and the message ends with that view's full
    // resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
