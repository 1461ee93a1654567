/*
 * Binds the search_header_text layout, whose whole tree is one TextView. inflate creates it and
 * optionally attaches it, and bind only null-checks and casts the root, with no child lookups.
 */
package com.lorvinor.olamoney.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lorvinor.olamoney.R;

public final class SearchHeaderTextBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView singleText;

  private SearchHeaderTextBinding(@NonNull TextView rootView, @NonNull TextView singleText) {
    this.rootView = rootView;
    this.singleText = singleText;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  public static SearchHeaderTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static SearchHeaderTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.search_header_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static SearchHeaderTextBinding bind(@NonNull View rootView) {
    // Annotations are not checked at runtime, so a null root is rejected here with a named error.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the layout root is not a TextView.
    TextView singleText = (TextView) rootView;

    return new SearchHeaderTextBinding((TextView) rootView, singleText);
  }
}
