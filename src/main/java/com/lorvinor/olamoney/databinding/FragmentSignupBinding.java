/*
 * Gives typed access to the signup layout. inflate builds R.layout.fragment_signup and hands the
 * root to bind. bind finds seven required views by id and keeps them, with the ConstraintLayout
 * root, in final fields. An absent id makes bind throw NullPointerException with that id's
 * resource name, so every view field of a returned binding is set. Each call creates a fresh tree
 * or binding, and nothing is cached between calls.
 */
package com.lorvinor.olamoney.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorvinor.olamoney.R;
import com.lorvinor.olamoneyrest.core.widgets.ProgressButton;

public final class FragmentSignupBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView combinedLogo;

  @NonNull
  public final AppCompatTextView detailAddInfo;

  @NonNull
  public final AppCompatTextView fillYourName;

  @NonNull
  public final LinearLayoutCompat inputFieldLinearLayout;

  @NonNull
  public final NestedScrollView newAccountCreationSrollview;

  @NonNull
  public final ProgressButton newAccountProgressButton;

  @NonNull
  public final Toolbar toolbar;

  private FragmentSignupBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView combinedLogo, @NonNull AppCompatTextView detailAddInfo,
      @NonNull AppCompatTextView fillYourName,
      @NonNull LinearLayoutCompat inputFieldLinearLayout,
      @NonNull NestedScrollView newAccountCreationSrollview,
      @NonNull ProgressButton newAccountProgressButton, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.combinedLogo = combinedLogo;
    this.detailAddInfo = detailAddInfo;
    this.fillYourName = fillYourName;
    this.inputFieldLinearLayout = inputFieldLinearLayout;
    this.newAccountCreationSrollview = newAccountCreationSrollview;
    this.newAccountProgressButton = newAccountProgressButton;
    this.toolbar = toolbar;
  }

  /**
   * Returns ConstraintLayout, the same type bind casts the root to.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSignupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSignupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the call returns the layout root rather than the parent. A
    // non-null parent still supplies layout params for that root.
    View root = inflater.inflate(R.layout.fragment_signup, parent, false);
    // With attachToParent true, parent must be non-null, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSignupBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one breaks out to the error below.
    int id;
    // id keeps the last id tried. If only toolbar is missing, the six earlier lookups succeed and
    // the message names the toolbar id.
    missingId: {
      id = R.id.combined_logo;
      AppCompatImageView combinedLogo = ViewBindings.findChildViewById(rootView, id);
      if (combinedLogo == null) {
        break missingId;
      }

      id = R.id.detail_add_info;
      AppCompatTextView detailAddInfo = ViewBindings.findChildViewById(rootView, id);
      if (detailAddInfo == null) {
        break missingId;
      }

      id = R.id.fill_your_name;
      AppCompatTextView fillYourName = ViewBindings.findChildViewById(rootView, id);
      if (fillYourName == null) {
        break missingId;
      }

      id = R.id.input_field_linear_layout;
      LinearLayoutCompat inputFieldLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (inputFieldLinearLayout == null) {
        break missingId;
      }

      id = R.id.new_account_creation_srollview;
      NestedScrollView newAccountCreationSrollview = ViewBindings.findChildViewById(rootView, id);
      if (newAccountCreationSrollview == null) {
        break missingId;
      }

      id = R.id.new_account_progress_button;
      // The result is assigned to ProgressButton, so a view of another class under this id throws
      // ClassCastException here rather than the missing-view error.
      ProgressButton newAccountProgressButton = ViewBindings.findChildViewById(rootView, id);
      if (newAccountProgressButton == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ConstraintLayout. Any other root type throws
      // ClassCastException.
      return new FragmentSignupBinding((ConstraintLayout) rootView, combinedLogo, detailAddInfo,
          fillYourName, inputFieldLinearLayout, newAccountCreationSrollview,
          newAccountProgressButton, toolbar);
    }
    // Converts the failing numeric id into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
