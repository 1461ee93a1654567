/*
 * Binds the offer_row_near layout: a RelativeLayout root holding a LinearLayout named offer, three
 * TextViews for address, description and distance, and an ImageView. inflate builds the tree,
 * optionally attaches it and then calls bind, which resolves five children by id in a fixed order.
 * The first lookup that returns null ends the search and its id is reported. The binding is
 * created only if all five are found.
 */
package com.lorvinor.olamoney.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorvinor.olamoney.R;

public final class OfferRowNearBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout offer;

  @NonNull
  public final TextView offerAddress;

  @NonNull
  public final TextView offerDesc;

  @NonNull
  public final TextView offerDistance;

  @NonNull
  public final ImageView offerImage;

  private OfferRowNearBinding(@NonNull RelativeLayout rootView, @NonNull LinearLayout offer,
      @NonNull TextView offerAddress, @NonNull TextView offerDesc, @NonNull TextView offerDistance,
      @NonNull ImageView offerImage) {
    this.rootView = rootView;
    this.offer = offer;
    this.offerAddress = offerAddress;
    this.offerDesc = offerDesc;
    this.offerDistance = offerDistance;
    this.offerImage = offerImage;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  public static OfferRowNearBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static OfferRowNearBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params only; the actual attach happens below when requested.
    View root = inflater.inflate(R.layout.offer_row_near, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if parent is null while attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  public static OfferRowNearBinding bind(@NonNull View rootView) {
    // A missing child view breaks out to the error below with its id.
    int id;
    missingId: {
      // Lookups run in the order offer, offer_address, offer_desc, offer_distance, offer_image.
      // For example, if both offer_address and offer_image are missing, the error names
      // offer_address.
      id = R.id.offer;
      // ViewBindings.findChildViewById searches the root's descendants but not the root itself,
      // and returns null if the root is not a ViewGroup.
      LinearLayout offer = ViewBindings.findChildViewById(rootView, id);
      if (offer == null) {
        break missingId;
      }

      id = R.id.offer_address;
      TextView offerAddress = ViewBindings.findChildViewById(rootView, id);
      if (offerAddress == null) {
        break missingId;
      }

      id = R.id.offer_desc;
      TextView offerDesc = ViewBindings.findChildViewById(rootView, id);
      if (offerDesc == null) {
        break missingId;
      }

      id = R.id.offer_distance;
      TextView offerDistance = ViewBindings.findChildViewById(rootView, id);
      if (offerDistance == null) {
        break missingId;
      }

      id = R.id.offer_image;
      ImageView offerImage = ViewBindings.findChildViewById(rootView, id);
      if (offerImage == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a RelativeLayout.
      return new OfferRowNearBinding((RelativeLayout) rootView, offer, offerAddress, offerDesc,
          offerDistance, offerImage);
    }
    // id holds whichever lookup failed last, which is the first one to return null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
