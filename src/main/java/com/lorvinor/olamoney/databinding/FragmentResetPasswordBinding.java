/*
 * Binds the reset-password layout to its two EditText fields, a new password and a re-entered
 * password, under a LinearLayout root. inflate builds the tree and bind looks up both fields by
 * id. bind throws when either field is absent.
 */
package com.lorvinor.olamoney.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorvinor.olamoney.R;

public final class FragmentResetPasswordBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText newPasswordEdit;

  @NonNull
  public final EditText reEnterPasswordEdit;

  private FragmentResetPasswordBinding(@NonNull LinearLayout rootView,
      @NonNull EditText newPasswordEdit, @NonNull EditText reEnterPasswordEdit) {
    this.rootView = rootView;
    this.newPasswordEdit = newPasswordEdit;
    this.reEnterPasswordEdit = reEnterPasswordEdit;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentResetPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentResetPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that root is the inflated layout itself. Passing true would make
    // inflate return the parent instead.
    View root = inflater.inflate(R.layout.fragment_reset_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentResetPasswordBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.new_password_edit;
      EditText newPasswordEdit = ViewBindings.findChildViewById(rootView, id);
      if (newPasswordEdit == null) {
        break missingId;
      }

      // Looked up only after new_password_edit is found. A layout lacking both ids therefore
      // reports new_password_edit.
      id = R.id.re_enter_password_edit;
      EditText reEnterPasswordEdit = ViewBindings.findChildViewById(rootView, id);
      if (reEnterPasswordEdit == null) {
        break missingId;
      }

      // Casting to LinearLayout requires the root of fragment_reset_password to be that type.
      return new FragmentResetPasswordBinding((LinearLayout) rootView, newPasswordEdit,
          reEnterPasswordEdit);
    }
    // The message names the first missing id, for example
    // com.lorvinor.olamoney:id/re_enter_password_edit.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
