/*
 * Binds the offer_row_all layout: a RelativeLayout root with an offer_desc TextView and an
 * offer_image ImageView. inflate creates the tree, may attach it to a parent and finishes through
 * bind. bind finds each child by id in turn and stops at the first one not found.
 */
package com.lorvinor.olamoney.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorvinor.olamoney.R;

public final class OfferRowAllBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView offerDesc;

  @NonNull
  public final ImageView offerImage;

  private OfferRowAllBinding(@NonNull RelativeLayout rootView, @NonNull TextView offerDesc,
      @NonNull ImageView offerImage) {
    this.rootView = rootView;
    this.offerDesc = offerDesc;
    this.offerImage = offerImage;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  public static OfferRowAllBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static OfferRowAllBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only so it can supply layout params; attaching is left to the check below.
    View root = inflater.inflate(R.layout.offer_row_all, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static OfferRowAllBinding bind(@NonNull View rootView) {
    // A missing child view breaks out to the error below with its id.
    int id;
    missingId: {
      // The lookup order decides which id the error names when several children are absent.
      id = R.id.offer_desc;
      TextView offerDesc = ViewBindings.findChildViewById(rootView, id);
      if (offerDesc == null) {
        break missingId;
      }

      id = R.id.offer_image;
      ImageView offerImage = ViewBindings.findChildViewById(rootView, id);
      if (offerImage == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a RelativeLayout.
      return new OfferRowAllBinding((RelativeLayout) rootView, offerDesc, offerImage);
    }
    // Converts the id stored last before the break. For example, if only offer_image returned
    // null, the message names offer_image.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
