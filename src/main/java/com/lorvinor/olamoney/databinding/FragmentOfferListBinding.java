/*
 * Wraps the inflated fragment_offer_list layout. The root is a RelativeLayout holding a TextView,
 * a ViewStubCompat, a CircularProgressView from another package and a ListView, all required.
 * Inflation runs through the two inflate overloads into bind. bind checks each id in turn and
 * throws naming the first one absent, or else builds the binding through the private constructor.
 */
package com.lorvinor.olamoney.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.ViewStubCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorvinor.olamoney.R;
import com.lorvinor.olamoneyrest.core.widgets.CircularProgressView;

public final class FragmentOfferListBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Found under the framework id android.R.id.empty rather than an app-defined id.
   */
  @NonNull
  public final TextView empty;

  /**
   * Holds the ViewStubCompat object found at bind time; the binding itself never replaces or
   * updates this reference.
   */
  @NonNull
  public final ViewStubCompat failureView;

  @NonNull
  public final CircularProgressView loader;

  @NonNull
  public final ListView offerList;

  private FragmentOfferListBinding(@NonNull RelativeLayout rootView, @NonNull TextView empty,
      @NonNull ViewStubCompat failureView, @NonNull CircularProgressView loader,
      @NonNull ListView offerList) {
    this.rootView = rootView;
    this.empty = empty;
    this.failureView = failureView;
    this.loader = loader;
    this.offerList = offerList;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOfferListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOfferListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_offer_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOfferListBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      // Because this id comes from android.R, a missing view is reported under the android
      // package, as android:id/empty, rather than under the app's package.
      id = android.R.id.empty;
      TextView empty = ViewBindings.findChildViewById(rootView, id);
      if (empty == null) {
        break missingId;
      }

      id = R.id.failure_view;
      ViewStubCompat failureView = ViewBindings.findChildViewById(rootView, id);
      if (failureView == null) {
        break missingId;
      }

      id = R.id.loader;
      // The CircularProgressView class must match the view with this id, or the assignment throws
      // a ClassCastException.
      CircularProgressView loader = ViewBindings.findChildViewById(rootView, id);
      if (loader == null) {
        break missingId;
      }

      id = R.id.offer_list;
      ListView offerList = ViewBindings.findChildViewById(rootView, id);
      if (offerList == null) {
        break missingId;
      }

      // The cast requires a RelativeLayout root.
      return new FragmentOfferListBinding((RelativeLayout) rootView, empty, failureView, loader,
          offerList);
    }
    // Converts the failing id to its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
