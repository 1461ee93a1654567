/*
 * Wraps the bank transfer layout, whose root FrameLayout is also the fragment container. inflate
 * builds the tree and bind casts the root, with no child lookups that could fail on a missing id.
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

public final class BankTransferBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * This is the same object as rootView, because bind passes the root twice.
   */
  @NonNull
  public final FrameLayout bankTransferFragmentContainer;

  private BankTransferBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout bankTransferFragmentContainer) {
    this.rootView = rootView;
    this.bankTransferFragmentContainer = bankTransferFragmentContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BankTransferBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BankTransferBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching keeps the parent's layout parameters and leaves attachment to
    // the conditional addView.
    View root = inflater.inflate(R.layout.bank_transfer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BankTransferBinding bind(@NonNull View rootView) {
    // A null root fails here with the message "rootView".
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A non-FrameLayout root throws ClassCastException at this cast.
    FrameLayout bankTransferFragmentContainer = (FrameLayout) rootView;

    return new BankTransferBinding((FrameLayout) rootView, bankTransferFragmentContainer);
  }
}
