/*
 * Binds one bottom-sheet row made of an image and a name label inside a LinearLayout. inflate
 * builds R.layout.bottomsheet_row_view and passes it to bind. bind requires the image and name
 * children, and the root itself serves as operatorList.
 */
package com.lorvinor.olamoney.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorvinor.olamoney.R;

public final class BottomsheetRowViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView image;

  @NonNull
  public final TextView name;

  /**
   * operatorList is the root LinearLayout itself, not a separate child, so it and getRoot return
   * the same object.
   */
  @NonNull
  public final LinearLayout operatorList;

  private BottomsheetRowViewBinding(@NonNull LinearLayout rootView, @NonNull ImageView image,
      @NonNull TextView name, @NonNull LinearLayout operatorList) {
    this.rootView = rootView;
    this.image = image;
    this.name = name;
    this.operatorList = operatorList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomsheetRowViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomsheetRowViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.bottomsheet_row_view, parent, false);
    // parent must be non-null when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomsheetRowViewBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id for the error message.
    int id;
    missingId: {
      // image is checked before name, so a layout lacking both reports image as the missing id.
      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      // No lookup is needed for operatorList because bind reuses the root. A non-LinearLayout root
      // throws ClassCastException here.
      LinearLayout operatorList = (LinearLayout) rootView;

      return new BottomsheetRowViewBinding((LinearLayout) rootView, image, name, operatorList);
    }
    // Only a failed image or name lookup reaches this line, and id then holds the id that was not
    // found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
