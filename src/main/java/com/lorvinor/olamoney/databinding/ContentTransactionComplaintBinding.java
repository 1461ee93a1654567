/*
 * Wraps the transaction complaint content layout, whose ConstraintLayout root is its only exposed
 * view. Both inflate overloads end in bind, which only rejects a null root and casts it.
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

public final class ContentTransactionComplaintBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private ContentTransactionComplaintBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentTransactionComplaintBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentTransactionComplaintBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.content_transaction_complaint, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentTransactionComplaintBinding bind(@NonNull View rootView) {
    // With no children to look up, a null root is the only failure that bind reports by message. A
    // non-null root of another class fails the cast below with ClassCastException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ContentTransactionComplaintBinding((ConstraintLayout) rootView);
  }
}
