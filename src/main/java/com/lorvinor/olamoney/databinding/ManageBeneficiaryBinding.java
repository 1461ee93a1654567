/*
 * Wraps the view tree of the manage_beneficiary layout, whose root is a FrameLayout, so callers
 * reach it through typed fields instead of id lookups. Both inflate overloads create the tree and
 * hand it to bind, which checks for null and casts the root.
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

public final class ManageBeneficiaryBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout fragmentContainer;

  private ManageBeneficiaryBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout fragmentContainer) {
    this.rootView = rootView;
    this.fragmentContainer = fragmentContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  public static ManageBeneficiaryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ManageBeneficiaryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets it supply layout params while the inflated
    // root, not the parent, is returned.
    View root = inflater.inflate(R.layout.manage_beneficiary, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true while parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  public static ManageBeneficiaryBinding bind(@NonNull View rootView) {
    // The NonNull annotation is not enforced at runtime, so this check gives a named error for a
    // null root.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the layout root is not a FrameLayout.
    FrameLayout fragmentContainer = (FrameLayout) rootView;

    return new ManageBeneficiaryBinding((FrameLayout) rootView, fragmentContainer);
  }
}
