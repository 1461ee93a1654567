/*
 * Binds the sad-rating dialog layout to a close image button and a write-to-us button under a
 * LinearLayout root. inflate builds the tree from R.layout.fragment_sad_rating_dialog and forwards
 * it to bind. bind returns an object holding both buttons, or throws when one is absent.
 */
package com.lorvinor.olamoney.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorvinor.olamoney.R;

public final class FragmentSadRatingDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton sadCrossButton;

  @NonNull
  public final Button writeToUsButton;

  private FragmentSadRatingDialogBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton sadCrossButton, @NonNull Button writeToUsButton) {
    this.rootView = rootView;
    this.sadCrossButton = sadCrossButton;
    this.writeToUsButton = writeToUsButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSadRatingDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSadRatingDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent true, the root is added as the parent's last child after inflation; a
    // null parent in that case throws from addView.
    View root = inflater.inflate(R.layout.fragment_sad_rating_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSadRatingDialogBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.sad_cross_button;
      // ImageButton is assigned here, so the view with id sad_cross_button must be an ImageButton
      // or a subclass of it.
      ImageButton sadCrossButton = ViewBindings.findChildViewById(rootView, id);
      if (sadCrossButton == null) {
        break missingId;
      }

      id = R.id.write_to_us_button;
      // Typed as Button rather than ImageButton, so a view with this id of any other class throws
      // ClassCastException at this assignment.
      Button writeToUsButton = ViewBindings.findChildViewById(rootView, id);
      if (writeToUsButton == null) {
        break missingId;
      }

      return new FragmentSadRatingDialogBinding((LinearLayout) rootView, sadCrossButton,
          writeToUsButton);
    }
    // Only the first missing id is named. A layout lacking both buttons reports sad_cross_button,
    // because that lookup runs first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
