/*
 * Wraps the rating activity layout, whose root FrameLayout doubles as the fragment container.
 * inflate creates the tree and bind casts it, with no child lookups.
 */
package com.lorvinor.olamoney.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lorvinor.olamoney.R;

public final class ActivityRatingBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Points to the same object as rootView; bind passes the root for both arguments.
   */
  @NonNull
  public final FrameLayout fragmentContainer;

  private ActivityRatingBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout fragmentContainer) {
    this.rootView = rootView;
    this.fragmentContainer = fragmentContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRatingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRatingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_rating, parent, false);
    // parent must be non-null whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRatingBinding bind(@NonNull View rootView) {
    // A null root is rejected here with the message "rootView" before the cast below runs.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any type other than FrameLayout fails this cast with ClassCastException.
    FrameLayout fragmentContainer = (FrameLayout) rootView;

    return new ActivityRatingBinding((FrameLayout) rootView, fragmentContainer);
  }
}
