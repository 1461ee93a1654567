/*
 * Wraps the wait dialog layout: a LinearLayout root holding a CircularProgressView and a TextView
 * held as reasonText. inflate builds the tree and passes the root to bind. bind looks up the
 * progress view first and the text second, and throws with the first absent id.
 */
package com.lorvinor.olamoney.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorvinor.olamoney.R;
import com.lorvinor.olamoneyrest.core.widgets.CircularProgressView;

public final class DialogWaitLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The layout must declare this CircularProgressView class, or a subclass, under progress_view,
   * or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final CircularProgressView progressView;

  @NonNull
  public final TextView reasonText;

  private DialogWaitLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull CircularProgressView progressView, @NonNull TextView reasonText) {
    this.rootView = rootView;
    this.progressView = progressView;
    this.reasonText = reasonText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogWaitLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogWaitLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When given, parent only shapes the root's layout params here; attaching happens in the next
    // step, and only if attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_wait_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogWaitLayoutBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // If both children are missing, only progress_view is named, because the block exits at the
    // first null.
    missingId: {
      id = R.id.progress_view;
      CircularProgressView progressView = ViewBindings.findChildViewById(rootView, id);
      if (progressView == null) {
        break missingId;
      }

      id = R.id.reason_text;
      TextView reasonText = ViewBindings.findChildViewById(rootView, id);
      if (reasonText == null) {
        break missingId;
      }

      return new DialogWaitLayoutBinding((LinearLayout) rootView, progressView, reasonText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
