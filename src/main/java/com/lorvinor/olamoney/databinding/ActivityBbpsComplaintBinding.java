/*
 * Binds the activity_bbps_complaint layout, whose ConstraintLayout root is the only view this
 * binding holds.
 */
package com.lorvinor.olamoney.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.lorvinor.olamoney.R;

public final class ActivityBbpsComplaintBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private ActivityBbpsComplaintBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBbpsComplaintBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBbpsComplaintBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false still lets parent supply layout params. The root is added
    // by hand below, so the inflated view rather than the parent is what gets bound. A true
    // attachToParent with a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_bbps_complaint, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBbpsComplaintBinding bind(@NonNull View rootView) {
    // Casting null does not throw, so without this check a null root would be stored in a field
    // declared non-null. A root that is not a ConstraintLayout throws ClassCastException at the
    // cast below.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ActivityBbpsComplaintBinding((ConstraintLayout) rootView);
  }
}
