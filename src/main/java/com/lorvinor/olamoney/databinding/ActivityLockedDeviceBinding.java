/*
 * Binds the activity_locked_device layout: a RelativeLayout root holding two AppCompatTextViews,
 * looked up by the ids locked_text and unlock_button. inflate builds the tree and passes it to
 * bind, which returns a binding only when both views are found and otherwise throws with the first
 * missing id's name.
 */
package com.lorvinor.olamoney.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorvinor.olamoney.R;

public final class ActivityLockedDeviceBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatTextView lockedText;

  /**
   * Typed as AppCompatTextView, so callers get text view methods, not Button ones.
   */
  @NonNull
  public final AppCompatTextView unlockButton;

  private ActivityLockedDeviceBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatTextView lockedText, @NonNull AppCompatTextView unlockButton) {
    this.rootView = rootView;
    this.lockedText = lockedText;
    this.unlockButton = unlockButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLockedDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLockedDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, parent still shapes the root's layout params, and the root is added
    // by hand below. A true attachToParent with a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_locked_device, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLockedDeviceBinding bind(@NonNull View rootView) {
    // On an early break, id names the required view that was not found.
    int id;
    // locked_text is checked before unlock_button, so a layout missing both reports locked_text.
    missingId: {
      id = R.id.locked_text;
      AppCompatTextView lockedText = ViewBindings.findChildViewById(rootView, id);
      if (lockedText == null) {
        break missingId;
      }

      id = R.id.unlock_button;
      AppCompatTextView unlockButton = ViewBindings.findChildViewById(rootView, id);
      if (unlockButton == null) {
        break missingId;
      }

      // The root is cast only after both lookups succeed; a root that is not a RelativeLayout
      // throws ClassCastException.
      return new ActivityLockedDeviceBinding((RelativeLayout) rootView, lockedText, unlockButton);
    }
    // getResourceName gives the full package:id/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
