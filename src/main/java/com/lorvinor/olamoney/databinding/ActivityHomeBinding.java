/*
 * Binds the activity_home layout, whose FrameLayout root is also exposed as homeActivityRoot.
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

public final class ActivityHomeBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * The same object as rootView; bind performs no lookup for it.
   */
  @NonNull
  public final FrameLayout homeActivityRoot;

  private ActivityHomeBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout homeActivityRoot) {
    this.rootView = rootView;
    this.homeActivityRoot = homeActivityRoot;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating detached lets parent supply layout params while keeping root as the inflated view.
    // A true attachToParent with a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHomeBinding bind(@NonNull View rootView) {
    // Casting null does not throw, so this check stops a null root from being stored in both
    // non-null fields. A root that is not a FrameLayout throws ClassCastException at the cast
    // below.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    FrameLayout homeActivityRoot = (FrameLayout) rootView;

    return new ActivityHomeBinding((FrameLayout) rootView, homeActivityRoot);
  }
}
