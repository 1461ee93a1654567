/*
 * Binds the offers_view_layout layout: a LinearLayout root with a title TextView, an OffersView
 * from the app's widget package and a view_all TextView. inflate makes the tree, may add it to a
 * parent and hands it to bind. bind looks up the three children by id in turn and throws naming
 * the first absent one.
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
import com.lorvinor.olamoney.widget.OffersView;

public final class OffersViewLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView offersLayoutTitle;

  @NonNull
  public final OffersView offersView;

  @NonNull
  public final TextView viewAll;

  private OffersViewLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull TextView offersLayoutTitle, @NonNull OffersView offersView,
      @NonNull TextView viewAll) {
    this.rootView = rootView;
    this.offersLayoutTitle = offersLayoutTitle;
    this.offersView = offersView;
    this.viewAll = viewAll;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  public static OffersViewLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static OffersViewLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.offers_view_layout, parent, false);
    // The view is attached only on request. A null parent with attachToParent true throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static OffersViewLayoutBinding bind(@NonNull View rootView) {
    // A missing child view breaks out to the error below with its id.
    int id;
    missingId: {
      // The order is offers_layout_title, offers_view, then view_all, which sets the id reported
      // when several are missing.
      id = R.id.offers_layout_title;
      TextView offersLayoutTitle = ViewBindings.findChildViewById(rootView, id);
      if (offersLayoutTitle == null) {
        break missingId;
      }

      id = R.id.offers_view;
      // The generic lookup is cast to OffersView on assignment. A view of another class under
      // offers_view therefore throws ClassCastException rather than the missing-view error.
      OffersView offersView = ViewBindings.findChildViewById(rootView, id);
      if (offersView == null) {
        break missingId;
      }

      id = R.id.view_all;
      TextView viewAll = ViewBindings.findChildViewById(rootView, id);
      if (viewAll == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a LinearLayout.
      return new OffersViewLayoutBinding((LinearLayout) rootView, offersLayoutTitle, offersView,
          viewAll);
    }
    // Turns the id of the failed lookup into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
