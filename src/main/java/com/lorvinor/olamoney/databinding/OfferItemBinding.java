/*
 * Binds the offer_item layout, a CardView root with a description TextView and an ImageView
 * inside. inflate creates the tree and optionally adds it to a parent. bind then casts the root
 * and finds both children by id in order, and either builds the binding or throws naming the first
 * missing id. The root is exposed both through getRoot and through the featureContainer field.
 */
package com.lorvinor.olamoney.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorvinor.olamoney.R;

public final class OfferItemBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final CardView featureContainer;

  @NonNull
  public final TextView offersDesc;

  @NonNull
  public final ImageView offersImage;

  private OfferItemBinding(@NonNull CardView rootView, @NonNull CardView featureContainer,
      @NonNull TextView offersDesc, @NonNull ImageView offersImage) {
    this.rootView = rootView;
    this.featureContainer = featureContainer;
    this.offersDesc = offersDesc;
    this.offersImage = offersImage;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  public static OfferItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static OfferItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.offer_item, parent, false);
    // The item is attached after inflating so that the returned root stays the card itself. A null
    // parent here throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static OfferItemBinding bind(@NonNull View rootView) {
    // A missing child view breaks out to the error below with its id.
    int id;
    missingId: {
      // This cast runs before any lookup, so a root that is not a CardView fails with
      // ClassCastException before any missing child is reported.
      CardView featureContainer = (CardView) rootView;

      // offers_desc is checked before offers_image, so if both are missing the error names
      // offers_desc.
      id = R.id.offers_desc;
      TextView offersDesc = ViewBindings.findChildViewById(rootView, id);
      if (offersDesc == null) {
        break missingId;
      }

      id = R.id.offers_image;
      ImageView offersImage = ViewBindings.findChildViewById(rootView, id);
      if (offersImage == null) {
        break missingId;
      }

      return new OfferItemBinding((CardView) rootView, featureContainer, offersDesc, offersImage);
    }
    // id still holds the id whose lookup returned null when the block was broken out of.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
