/*
 * Wraps the inflated onboarding activity layout so callers reach its container view through a
 * field instead of repeated lookups. Both inflate overloads build the view tree and pass it to
 * bind, which resolves the one required child and constructs the instance. Code that already holds
 * an inflated root can call bind directly.
 */
package com.lorvinor.olamoney.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorvinor.olamoney.R;

public final class ActivityOnBoardingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Resolved once in bind from R.id.login_activity_container and never reassigned, so it stays
   * non-null for the life of the binding.
   */
  @NonNull
  public final FrameLayout loginActivityContainer;

  private ActivityOnBoardingBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout loginActivityContainer) {
    this.rootView = rootView;
    this.loginActivityContainer = loginActivityContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityOnBoardingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityOnBoardingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false lets the parent supply layout parameters without adding
    // the view, so the view is added at most once, just below.
    View root = inflater.inflate(R.layout.activity_on_boarding, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityOnBoardingBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id for the error message.
    int id;
    missingId: {
      id = R.id.login_activity_container;
      FrameLayout loginActivityContainer = ViewBindings.findChildViewById(rootView, id);
      if (loginActivityContainer == null) {
        break missingId;
      }

      // The inflated root must be a ConstraintLayout; any other root type fails this cast with
      // ClassCastException.
      return new ActivityOnBoardingBinding((ConstraintLayout) rootView, loginActivityContainer);
    }
    // getResourceName turns the numeric id left by the break into its resource name, which makes
    // the exception message readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
