/*
 * Binds a bullet list item whose whole layout is a single TextView. inflate builds it and bind
 * casts the root, so there are no child lookups to fail.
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

public final class BulletListItemBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  /**
   * This is the same TextView as rootView; bind passes the root for both arguments.
   */
  @NonNull
  public final TextView bulletItem;

  private BulletListItemBinding(@NonNull TextView rootView, @NonNull TextView bulletItem) {
    this.rootView = rootView;
    this.bulletItem = bulletItem;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static BulletListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BulletListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.bullet_list_item, parent, false);
    if (attachToParent) {
      // parent must be non-null if attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BulletListItemBinding bind(@NonNull View rootView) {
    // A null root fails early with the message "rootView" instead of at the cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root must be a TextView or a subclass; anything else throws ClassCastException here.
    TextView bulletItem = (TextView) rootView;

    return new BulletListItemBinding((TextView) rootView, bulletItem);
  }
}
