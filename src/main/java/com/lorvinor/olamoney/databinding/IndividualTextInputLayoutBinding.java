/*
 * Wraps a layout whose root is a single TextInputLayout. No child views are looked up by id, so
 * the binding holds only that root.
 */
package com.lorvinor.olamoney.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.textfield.TextInputLayout;
import com.lorvinor.olamoney.R;

public final class IndividualTextInputLayoutBinding implements ViewBinding {
  @NonNull
  private final TextInputLayout rootView;

  private IndividualTextInputLayoutBinding(@NonNull TextInputLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextInputLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IndividualTextInputLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IndividualTextInputLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true needs a non-null parent, since addView is called on it directly.
    View root = inflater.inflate(R.layout.individual_text_input_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IndividualTextInputLayoutBinding bind(@NonNull View rootView) {
    // This is the only check bind makes. Without it, a null root would pass the cast and give a
    // binding whose getRoot returns null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the layout's root is not a TextInputLayout.
    return new IndividualTextInputLayoutBinding((TextInputLayout) rootView);
  }
}
