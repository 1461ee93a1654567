/*
 * Wraps the inflated fragment_intro_pager layout, a FrameLayout holding two text views and one
 * image view, and exposes them as non-null fields. The one-argument inflate delegates to the
 * three-argument one, which inflates and then calls bind. bind finds each child by id and only
 * then calls the private constructor. It throws rather than return a partial binding.
 */
package com.lorvinor.olamoney.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorvinor.olamoney.R;

public final class FragmentIntroPagerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView descriptionText;

  /**
   * If the view with this id is not an ImageView, the generic lookup's assignment in bind throws a
   * ClassCastException.
   */
  @NonNull
  public final ImageView graphicsLayout;

  @NonNull
  public final TextView header;

  private FragmentIntroPagerBinding(@NonNull FrameLayout rootView,
      @NonNull TextView descriptionText, @NonNull ImageView graphicsLayout,
      @NonNull TextView header) {
    this.rootView = rootView;
    this.descriptionText = descriptionText;
    this.graphicsLayout = graphicsLayout;
    this.header = header;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a container, so no parent layout params apply and nothing is attached.
   */
  @NonNull
  public static FragmentIntroPagerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentIntroPagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated detached every time. Attaching, if asked for, happens in the next step
    // and needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_intro_pager, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentIntroPagerBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // With three lookups, the message names the first missing one of description_text,
    // graphics_layout and header, checked in that order. For example, if the last two are both
    // absent, only graphics_layout is reported.
    missingId: {
      id = R.id.description_text;
      TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      id = R.id.graphics_layout;
      ImageView graphicsLayout = ViewBindings.findChildViewById(rootView, id);
      if (graphicsLayout == null) {
        break missingId;
      }

      id = R.id.header;
      TextView header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      // The cast requires the root to be a FrameLayout; any other root type throws
      // ClassCastException here.
      return new FragmentIntroPagerBinding((FrameLayout) rootView, descriptionText, graphicsLayout,
          header);
    }
    // Turns the failing id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
