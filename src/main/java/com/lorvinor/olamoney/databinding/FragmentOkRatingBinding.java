/*
 * Wraps the inflated fragment_ok_rating layout. The root is a LinearLayout holding a toolbar, an
 * image, a text view, and a ScrollView with a LinearLayout, all five required. Both inflate
 * overloads lead to bind. bind resolves each id in turn and either throws a NullPointerException
 * naming the first one absent or passes all five to the private constructor. Once built, the
 * binding's fields are final and non-null, and getRoot returns the view bind received.
 */
package com.lorvinor.olamoney.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorvinor.olamoney.R;

public final class FragmentOkRatingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Bound apart from improvementListScroll, each through its own lookup, so both ids must be
   * present even though they are separate fields.
   */
  @NonNull
  public final LinearLayout improvementList;

  @NonNull
  public final ScrollView improvementListScroll;

  @NonNull
  public final ImageView okImage;

  @NonNull
  public final TextView okText;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Only bind calls this, after every lookup has succeeded.
   */
  private FragmentOkRatingBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout improvementList, @NonNull ScrollView improvementListScroll,
      @NonNull ImageView okImage, @NonNull TextView okText, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.improvementList = improvementList;
    this.improvementListScroll = improvementListScroll;
    this.okImage = okImage;
    this.okText = okText;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOkRatingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOkRatingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation always stays detached; attachment is left to the flag below.
    View root = inflater.inflate(R.layout.fragment_ok_rating, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOkRatingBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      // improvement_list is checked first. If it is missing, the error names it regardless of the
      // other four.
      id = R.id.improvement_list;
      LinearLayout improvementList = ViewBindings.findChildViewById(rootView, id);
      if (improvementList == null) {
        break missingId;
      }

      id = R.id.improvement_list_scroll;
      ScrollView improvementListScroll = ViewBindings.findChildViewById(rootView, id);
      if (improvementListScroll == null) {
        break missingId;
      }

      id = R.id.ok_image;
      ImageView okImage = ViewBindings.findChildViewById(rootView, id);
      if (okImage == null) {
        break missingId;
      }

      id = R.id.ok_text;
      TextView okText = ViewBindings.findChildViewById(rootView, id);
      if (okText == null) {
        break missingId;
      }

      // This is the same R.id.toolbar constant that FragmentIfscSearchBinding uses. Each lookup
      // searches only under the rootView it is given, so the two layouts do not interfere.
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root, or a ClassCastException is thrown.
      return new FragmentOkRatingBinding((LinearLayout) rootView, improvementList,
          improvementListScroll, okImage, okText, toolbar);
    }
    // Turns the failing id into its full resource name so the message identifies the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
